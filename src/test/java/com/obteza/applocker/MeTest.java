/*
 * Checks the Me page of HomeActivity: the auto-lock choice and how it reaches a running
 * AppLockerService, which screen each entry opens, and how privacy mode and sign-out change the
 * page. The home helper builds HomeActivity from the intent that HomeActivity.start really sends
 * rather than a hand-built one. LoginTest, NoteTest and PrivacyTest reuse that helper to open
 * other pages. The click helper returns the next intent queued on the Me activity's shadow, so
 * each click is matched to the screen it started.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.locker.activity.RuleActivity;
import com.obteza.applocker.common.MyFragment;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.service.AppLockerService;
import com.obteza.applocker.ui.activity.ContactActivity;
import com.obteza.applocker.ui.activity.FavorableCommentActivity;
import com.obteza.applocker.ui.activity.FileSettingActivity;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.IntruderActivity;
import com.obteza.applocker.ui.activity.InviteFriendsActivity;
import com.obteza.applocker.ui.activity.LanguageActivity;
import com.obteza.applocker.ui.activity.LoginActivity;
import com.obteza.applocker.ui.activity.PassWordSettingActivity;
import com.obteza.applocker.ui.activity.PrivacyActivity;
import com.obteza.applocker.ui.fragment.MeFragment;
import com.qq.e.adsa.FeedbackActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.locker.core.util.AppPreferences;
import app.locker.core.util.PreferenceUtils;

/** 作业 23：我的页面（及作业 24 的小页面从这里打开） */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** 经 HomeActivity.start 打开首页的某一页 */
    static ActivityController<HomeActivity> home(Class<? extends MyFragment<?>> page) {
        // Started from the application context, the intent lands on the application's shadow,
        // where it is picked up to build the activity.
        HomeActivity.start(RuntimeEnvironment.getApplication(), page);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Drains work posted during setup so the chosen page is fully shown before the caller uses
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Each call builds a new HomeActivity on the Me page, which lets a test check what the page
     * reads back from storage.
     */
    private Activity me() {
        return home(MeFragment.class).get();
    }

    /** 点击我的页面中的一项，返回打开的页面 */
    private Intent click(Activity me, int id) {
        me.findViewById(id).performClick();
        // Returns null when the click started nothing.
        return shadowOf(me).getNextStartedActivity();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void autoLockChoiceChangesTheServiceRelockTime() {
        // Created before the choice is made, so the test checks that an already running service
        // picks up the change; it starts at 1000 ms.
        ServiceController<AppLockerService> service = Robolectric.buildService(AppLockerService.class).create();
        assertEquals(1000L, service.get().lockTime);
        Activity me = me();
        me.findViewById(R.id.fl_me_lock_time).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_menu_list)).performItemClick(null, 2, 2);
        assertEquals(60000L, AppPreferences.getInstance().getLong("lock_apart_milliseconds", 0));
        assertEquals(me.getString(R.string.lock_dialog_options_nd), text(me, R.id.tv_lock_option));
        // The service's lockTime only changes after the main looper drains, so the update reaches
        // it through posted work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(60000L, service.get().lockTime);
        service.destroy();
        // 下次打开时停在已选的一项
        assertEquals(me.getString(R.string.lock_dialog_options_nd), text(me(), R.id.tv_lock_option));
    }

    @Test
    public void entriesOpenTheirScreens() {
        Activity me = me();
        // Parallel arrays: ids[i] must open screens[i], so both keep the same length and order;
        // while signed out, the login row and the VIP centre button both lead to LoginActivity.
        int[] ids = {R.id.fl_me_Privacy, R.id.fl_me_password_setting, R.id.fl_me_intruder, R.id.fl_me_file,
                R.id.fl_me_language, R.id.sb_me_customer, R.id.sb_me_Feedback, R.id.iv_invite_friends,
                R.id.iv_favorableComment, R.id.ll_login, R.id.tv_go_vip_center};
        Class<?>[] screens = {PrivacyActivity.class, PassWordSettingActivity.class, IntruderActivity.class,
                FileSettingActivity.class, LanguageActivity.class, ContactActivity.class, FeedbackActivityNew.class,
                InviteFriendsActivity.class, FavorableCommentActivity.class, LoginActivity.class, LoginActivity.class};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(screens[i].getName(), click(me, ids[i]).getComponent().getClassName());
        }
        // The policy entry opens RuleActivity and selects the rule to show through the privateRule
        // flag.
        Intent policy = click(me, R.id.sb_me_Policy);
        assertEquals(RuleActivity.class.getName(), policy.getComponent().getClassName());
        assertTrue(policy.getBooleanExtra("privateRule", false));
        me.findViewById(R.id.sb_me_version).performClick();
        // The version entry opens nothing and only shows a toast made of the me_version label, a
        // colon and the version string.
        assertEquals(me.getString(R.string.me_version) + ":251023.1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacySpaceHidesPasswordEntriesAndSignOutClearsTheUser() {
        // current_mode 1 is the privacy space, which PrivacyTest enters with the privacy PIN.
        PreferenceUtils.putInt(RuntimeEnvironment.getApplication(), "current_mode", 1);
        UserInfoConfig.getInstance().setToken("t1");
        Activity me = me();
        assertEquals(android.view.View.GONE, me.findViewById(R.id.fl_me_Privacy).getVisibility());
        assertEquals(android.view.View.GONE, me.findViewById(R.id.fl_me_password_setting).getVisibility());
        // With a token set, the name row shows the app name.
        assertEquals(me.getString(R.string.app_name), text(me, R.id.tv_user_name));

        // Sign-out clears the token, resets the name row to the not-logged-in text and sets
        // needCheckVipStatus; afterwards the login row opens LoginActivity again.
        me.findViewById(R.id.tv_sign_out).performClick();
        assertEquals(me.getString(R.string.me_not_login), text(me, R.id.tv_user_name));
        assertEquals(null, UserInfoConfig.getInstance().getToken());
        assertTrue(PreferenceUtils.getBoolean(me, "needCheckVipStatus", false));
        assertEquals(LoginActivity.class.getName(), click(me, R.id.ll_login).getComponent().getClassName());
    }
}
