package com.obteza.applocker;

import static com.obteza.applocker.AccountBackend.*;
import static org.junit.Assert.assertEquals;

import androidx.activity.ComponentActivity;

import com.hjq.http.EasyHttp;
import com.obteza.applocker.http.api.GetUserInfoApi;
import com.obteza.applocker.ui.activity.RenewalManagementActivity;

import app.locker.core.http.api.LogoutApi;
import app.locker.core.http.model.HttpData;
import lib.shared.app.http.request.VerifyCodeRequest;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 作业 27、28：续费管理取消一项后重新加载；注销账号 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public final AccountBackend backend = new AccountBackend();

    // ---- 作业 27：续费管理 ----

    @Test
    public void job27_cancelledRenewalIsGoneAfterTheReload() throws Exception {
        loggedInAs(VIP_PHONE);
        RenewalManagementActivity renew = Robolectric.buildActivity(RenewalManagementActivity.class).setup().get();
        waitFor("续费列表", () -> renew.renewAdapter.getItemCount() == 2);
        assertEquals("锁友0001", renew.nameText.getText().toString());
        assertEquals("连续包月", renew.renewAdapter.getItem(0).getName());
        assertEquals("15", renew.renewAdapter.getItem(0).getNextPrice());
        assertEquals("支付宝", renew.renewAdapter.getItem(0).getPayWay());

        clickRow(renew.recyclerView, 0, R.id.tv_renew_cancel);
        assertEquals(renew.getString(R.string.vip_renew_cancel_title), dialogTitle());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        waitFor("取消成功", () -> renew.getString(R.string.vip_renew_cancel_success).equals(dialogTitle()));
        waitFor("重新加载", () -> renew.renewAdapter.getItemCount() == 1);
        assertEquals("连续包季", renew.renewAdapter.getItem(0).getName());
    }

    @Test
    public void cancellingTheLastRenewalEmptiesTheList() throws Exception {
        loggedInAs(PLAIN_PHONE);
        RenewalManagementActivity renew = Robolectric.buildActivity(RenewalManagementActivity.class).setup().get();
        waitFor("续费列表", () -> renew.renewAdapter.getItemCount() == 1);
        clickRow(renew.recyclerView, 0, R.id.tv_renew_cancel);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ui_confirm).performClick();
        waitFor("列表清空", () -> renew.renewAdapter.getItemCount() == 0);
        assertEquals(renew.getString(R.string.vip_center_renew_text_null), renew.tipsText.getText().toString());
    }

    // ---- 作业 28：注销账号（LogoutApi 经 EasyHttp；MeFragment 的部分见 issue 7） ----

    @Test
    public void job28_logoutWithTheCodeDeletesTheAccount() throws Exception {
        loggedInAs(PLAIN_PHONE);
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        assertEquals(400, request(EasyHttp.post(owner).api(new LogoutApi().setCode("x")), HttpData.class).getCode());
        request(EasyHttp.post(owner).api(new VerifyCodeRequest().setPhone(PLAIN_PHONE)), HttpData.class);
        assertEquals(200, request(EasyHttp.post(owner).api(new LogoutApi().setCode(smsCode(PLAIN_PHONE))), HttpData.class).getCode());
        assertEquals(401, request(EasyHttp.get(owner).api(new GetUserInfoApi()), HttpData.class).getCode());
    }
}
