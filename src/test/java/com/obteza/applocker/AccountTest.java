/*
 * These are Robolectric tests of renewal management and account deletion, run against the local
 * BackendServer that the AccountBackend rule starts. The renewal tests log in, wait for the list
 * to load from the server, click a row's cancel button, confirm the dialog and wait for the
 * reloaded list. The second of them also checks that VipCenterActivity hides its renewal entry
 * once no renewals remain. The deletion test clicks logout on the Me page and first enters a wrong
 * code, which must leave the user signed in. It then enters the code read from the server log,
 * which must sign the user out.
 */
package com.obteza.applocker;

import static com.obteza.applocker.AccountBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.activity.HomeActivity;
import com.obteza.applocker.ui.activity.RenewalManagementActivity;
import com.obteza.applocker.ui.activity.VipCenterActivity;
import com.obteza.applocker.ui.fragment.MeFragment;
import com.obteza.applocker.util.RenewalPreferenceUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** 作业 27、28：续费管理取消一项后重新加载；“我的”里凭验证码注销账号 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The rule starts and stops the server around each test, so every test must log in again.
     */
    @Rule
    public final AccountBackend backend = new AccountBackend();

    // ---- 作业 27：续费管理 ----

    @Test
    public void job27_cancelledRenewalIsGoneAfterTheReload() throws Exception {
        loggedInAs(VIP_PHONE);
        RenewalManagementActivity renew = Robolectric.buildActivity(RenewalManagementActivity.class).setup().get();
        // The list loads asynchronously from the server, so the test waits for the two renewals
        // expected for the VIP account.
        waitFor("续费列表", () -> renew.renewAdapter.getItemCount() == 2);
        assertEquals("锁友0001", renew.nameText.getText().toString());
        assertEquals("连续包月", renew.renewAdapter.getItem(0).getName());
        assertEquals("15", renew.renewAdapter.getItem(0).getNextPrice());
        assertEquals("支付宝", renew.renewAdapter.getItem(0).getPayWay());

        // Clicks the cancel child of the first row rather than the row itself, which should open
        // the confirmation dialog.
        clickRow(renew.recyclerView, 0, R.id.tv_renew_cancel);
        assertEquals(renew.getString(R.string.vip_renew_cancel_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // The success dialog and the reloaded one-item list are separate asynchronous results, so
        // each gets its own wait.
        waitFor("取消成功", () -> renew.getString(R.string.vip_renew_cancel_success).equals(dialogTitle()));
        waitFor("重新加载", () -> renew.renewAdapter.getItemCount() == 1);
        // The remaining item is the second renewal, showing the first was removed from the
        // reloaded data.
        assertEquals("连续包季", renew.renewAdapter.getItem(0).getName());
    }

    @Test
    public void cancellingTheLastRenewalHidesTheEntryInTheVipCentre() throws Exception {
        loggedInAs(PLAIN_PHONE);
        // The controller is kept so the VIP centre can be paused and later resumed around the
        // renewal screen.
        ActivityController<VipCenterActivity> vipController = Robolectric.buildActivity(VipCenterActivity.class).setup();
        VipCenterActivity vip = vipController.get();
        waitFor("续费管理入口", () -> vip.renewalManageText.getVisibility() == View.VISIBLE);
        vip.renewalManageText.performClick();
        // Pausing here and resuming later is where the test expects the VIP centre to update its
        // entry.
        vipController.pause();
        // The renewal screen is built from the intent the VIP centre actually started, so its
        // extras are used.
        RenewalManagementActivity renew = Robolectric.buildActivity(RenewalManagementActivity.class,
                shadowOf(vip).getNextStartedActivity()).setup().get();
        waitFor("续费列表", () -> renew.renewAdapter.getItemCount() == 1);
        clickRow(renew.recyclerView, 0, R.id.tv_renew_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        // Cancelling the only renewal should empty the list and show the empty-list tip.
        waitFor("列表清空", () -> renew.renewAdapter.getItemCount() == 0);
        assertEquals(renew.getString(R.string.vip_center_renew_text_null), renew.tipsText.getText().toString());

        vipController.resume();
        waitFor("入口隐藏", () -> vip.renewalManageText.getVisibility() == View.GONE);
        // The default passed is true, so a missing key fails the assertion; the flag must have
        // been written as false.
        assertFalse(RenewalPreferenceUtils.getInstance().getBoolean("getRenewListFlag", true));
    }

    // ---- 作业 28：注销账号 ----

    /** 在“我的”里点注销（应用把验证码发到手机），输入验证码确认；code 为 null 时输入收到的验证码 */
    private static void deleteAccount(HomeActivity home, String code) throws InterruptedException {
        // Clearing the log means smsCode can only find a code sent by this click, not the one used
        // at login.
        BackendServer.log.clear();
        home.findViewById(R.id.sb_me_Logout).performClick();
        // Waits for both the logged message and the toast, after which the code dialog is looked
        // up as the latest dialog.
        waitFor("验证码短信", () -> smsCode(PLAIN_PHONE) != null && home.getString(
                R.string.verification_code_has_been_sent).equals(ShadowToast.getTextOfLatestToast()));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_input_message)).setText(code == null ? smsCode(PLAIN_PHONE) : code);
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
    }

    @Test
    public void job28_accountDeletionWithTheCodeSignsTheUserOut() throws Exception {
        loggedInAs(PLAIN_PHONE);
        // The index extra carries the fragment class HomeActivity is asked to open on, here the Me
        // page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("index", MeFragment.class);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Idling runs posted work so the Me page and its logout entry are in place before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View logout = home.findViewById(R.id.sb_me_Logout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        // A wrong code must leave the logout entry visible; the awaited toast is the server's
        // error text.
        deleteAccount(home, "0000");
        waitFor("服务器的提示", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, logout.getVisibility());

        // With the real code the entry hides, the token is cleared and the logged-out toast shows.
        deleteAccount(home, null);
        waitFor("退出登录", () -> logout.getVisibility() == View.GONE);
        assertNull(UserInfoConfig.getInstance().getToken());
        assertEquals(home.getString(R.string.logout_logged_out), ShadowToast.getTextOfLatestToast());
    }
}
