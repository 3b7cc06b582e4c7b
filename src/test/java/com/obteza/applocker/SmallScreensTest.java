/*
 * Robolectric tests for the small screens reached from the Me page. The language test checks that
 * a choice restarts the app at the splash screen with the task cleared and that it changes strings
 * in activities, in toasts shown through the application context, and in a service's overlay. The
 * other test checks what each screen hands off: a clipboard entry, a share chooser, a market link,
 * a mailto chooser, and an agreement page loaded into a WebView and fetched from BackendServer.
 */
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
import com.obteza.applocker.ui.activity.NoteActivity;
import com.obteza.applocker.ui.activity.SplashActivity;
import com.obteza.applocker.service.UnlockByPasswordService;
import com.qq.e.adsa.FeedbackActivityNew;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.http.ServerConfig;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** 作业 24：我的页面打开的小页面（从我的页面打开见 MeTest） */
@RunWith(RobolectricTestRunner.class)
public class SmallScreensTest {

    /**
     * setup() runs the activity through create, start, resume and visible, so its views and click
     * handlers are ready.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String contactTitle() {
        return open(ContactActivity.class).getTitleBar().getTitle().toString();
    }

    /**
     * Picking a radio button must at once start SplashActivity with FLAG_ACTIVITY_CLEAR_TASK and
     * finish the language screen; the choice is kept, as the checked state of the next
     * LanguageActivity shows.
     */
    private static void choose(int button) {
        LanguageActivity language = open(LanguageActivity.class);
        ((RadioButton) language.findViewById(button)).performClick();
        Intent restart = shadowOf(language).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(language.isFinishing());
    }

    /** 空记事保存时的提示（经应用的 Context 显示）和数字锁悬浮窗（服务的 Context）上的文字 */
    private static String noteToastAndOverlay() {
        // The note is saved with an empty label and content to trigger the toast. The service is
        // first started through its start method and then built and given a start command, so that
        // tipsText reflects the service's own context.
        open(NoteActivity.class).findViewById(R.id.tv_note_save).performClick();
        UnlockByPasswordService.start(RuntimeEnvironment.getApplication(), "com.example.locked");
        UnlockByPasswordService overlay = Robolectric.buildService(UnlockByPasswordService.class).create().startCommand(0, 1).get();
        return ShadowToast.getTextOfLatestToast() + "|" + overlay.tipsText.getText();
    }

    @Test
    public void languageChoiceChangesTheShownStringsAndIsKept() {
        assertEquals("联系客服", contactTitle());
        assertTrue(((RadioButton) open(LanguageActivity.class).findViewById(R.id.rb_language_system)).isChecked());
        choose(R.id.rb_language_en);
        assertEquals("Contact us", contactTitle());
        assertEquals("Label and content must not be empty|Enter password", noteToastAndOverlay());
        assertTrue(((RadioButton) open(LanguageActivity.class).findViewById(R.id.rb_language_en)).isChecked());
        choose(R.id.rb_language_system);
        assertEquals("联系客服", contactTitle());
        assertEquals("标签和内容都不能为空|请输入密码", noteToastAndOverlay());

        // 英文系统上选择简体中文
        RuntimeEnvironment.setQualifiers("en-rUS");
        assertEquals("Contact us", contactTitle());
        choose(R.id.rb_language_zh);
        assertEquals("联系客服", contactTitle());
        assertEquals("标签和内容都不能为空|请输入密码", noteToastAndOverlay());
    }

    @Test
    public void eachScreenDoesWhatItsNameSays() throws Exception {
        ContactActivity contact = open(ContactActivity.class);
        contact.findViewById(R.id.tv_contact_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE);
        // 与反馈邮件（MarketUtils.sendFeedback）同一个地址
        assertEquals("feedback@mail.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Activity invite = open(InviteFriendsActivity.class);
        invite.findViewById(R.id.tv_invite_share).performClick();
        // The started intent is a wrapper whose EXTRA_INTENT holds the actual ACTION_SEND intent,
        // as with the feedback mail below.
        Intent share = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(invite.getString(R.string.invite_url)));

        Activity rate = open(FavorableCommentActivity.class);
        rate.findViewById(R.id.tv_favorable_go).performClick();
        // The rating button opens the market details URL for this app's own package name.
        assertEquals("market://details?id=" + rate.getPackageName(), shadowOf(rate).getNextStartedActivity().getDataString());

        Activity feedback = open(FeedbackActivityNew.class);
        feedback.findViewById(R.id.tv_feedback_send).performClick();
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // 隐私政策与用户协议打开网页，页面由地址设置指向的后台替身提供
        GDTUtils.openServiceURL(feedback);
        Intent page = shadowOf(feedback).getNextStartedActivity();
        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, page).setup().get();
        assertEquals("用户协议", rule.getTitleBar().getTitle().toString());
        assertEquals(page.getStringExtra("url"), shadowOf(rule.webView).getLastLoadedUrl());
        // The server listens on the port of ServerConfig.updatesUrl; toASCIIString percent-encodes
        // any non-ASCII characters in the page URL before the connection is opened, and the
        // finally block stops the server even when an assert fails.
        BackendServer.start(URI.create(ServerConfig.updatesUrl).getPort());
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(URI.create(page.getStringExtra("url")).toASCIIString()).openConnection();
            assertEquals(200, http.getResponseCode());
            assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<h1>用户协议</h1>"));
        } finally {
            BackendServer.stop();
        }
    }
}
