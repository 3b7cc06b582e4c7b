package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.locker.activity.RuleActivity;
import com.obteza.applocker.ui.activity.ContactActivity;
import com.obteza.applocker.ui.activity.FavorableCommentActivity;
import com.obteza.applocker.ui.activity.InviteFriendsActivity;
import com.obteza.applocker.ui.activity.LanguageActivity;
import com.obteza.applocker.ui.activity.SplashActivity;
import com.qq.e.adsa.FeedbackActivityNew;
import com.qq.e.adsa.GDTUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 作业 24：我的页面打开的小页面（从我的页面打开见 MeTest） */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String contactTitle() {
        return open(ContactActivity.class).getTitleBar().getTitle().toString();
    }

    private static void choose(int button) {
        LanguageActivity language = open(LanguageActivity.class);
        ((RadioButton) language.findViewById(button)).performClick();
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(language.isFinishing());
    }

    @Test
    public void languageChoiceChangesTheShownStringsAndIsKept() {
        assertEquals("联系客服", contactTitle());
        assertTrue(((RadioButton) open(LanguageActivity.class).findViewById(R.id.rb_language_system)).isChecked());
        choose(R.id.rb_language_en);
        assertEquals("Contact us", contactTitle());
        assertTrue(((RadioButton) open(LanguageActivity.class).findViewById(R.id.rb_language_en)).isChecked());
        choose(R.id.rb_language_system);
        assertEquals("联系客服", contactTitle());
    }

    @Test
    public void eachScreenDoesWhatItsNameSays() {
        ContactActivity contact = open(ContactActivity.class);
        contact.findViewById(R.id.tv_contact_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(contact.getString(R.string.contact_email), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Activity invite = open(InviteFriendsActivity.class);
        invite.findViewById(R.id.tv_invite_share).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(invite.getString(R.string.invite_url)));

        Activity rate = open(FavorableCommentActivity.class);
        rate.findViewById(R.id.tv_favorable_go).performClick();
        assertEquals("market://details?id=" + rate.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());

        Activity feedback = open(FeedbackActivityNew.class);
        feedback.findViewById(R.id.tv_feedback_send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // 隐私政策与用户协议打开网页
        GDTUtils.openServiceURL(feedback);
        Intent page = shadowOf(feedback).getNextStartedActivity();
        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, page).setup().get();
        assertEquals("用户协议", rule.getTitleBar().getTitle().toString());
        assertEquals(page.getStringExtra("url"), shadowOf(rule.webView).getLastLoadedUrl());
    }
}
