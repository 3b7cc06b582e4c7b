package com.obteza.applocker;

import static com.obteza.applocker.AccountBackend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.hjq.http.EasyHttp;
import com.obteza.applocker.ui.activity.VipCenterActivity;
import com.tencent.mm.opensdk.openapi.WXPayApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.locker.core.util.PreferenceUtils;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import server.BackendServer;

import org.robolectric.shadows.ShadowDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** 作业 26：会员中心列出替身的套餐，下单后支付（替身答未支付时弹失败框） */
@RunWith(RobolectricTestRunner.class)
public class VipCenterTest {

    /**
     * As a JUnit rule, this field wraps every test method in this class.
     */
    @Rule
    public final AccountBackend backend = new AccountBackend();


    /**
     * setup runs the whole lifecycle, which sends the package request. waitFor then blocks until
     * the adapter holds all four rows, so callers can index rows 0 to 3.
     */
    private VipCenterActivity startVipCenter() throws InterruptedException {
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        waitFor("套餐", () -> vip.packageAdapter.getItemCount() == 4);
        return vip;
    }

    @Test
    public void job26_vipCentreListsPackagesAndAnUnpaidOrderShowsTheFailure() throws Exception {
        loggedInAs(PLAIN_PHONE);
        VipCenterActivity vip = startVipCenter();
        assertEquals(vip.getString(R.string.vip_center_normal_user), vip.vipTitleText.getText().toString());
        assertEquals("月度会员", vip.packageAdapter.getItem(0).getPackageName());
        // These figures belong to the package that is selected on entry, before any row is
        // clicked; they change once row 1 is chosen.
        assertEquals("18", vip.priceSumText.getText().toString());
        assertEquals("12", vip.priceSavedText.getText().toString());

        clickRow(vip.packageRecyclerView, 1, 0);
        assertEquals("45", vip.priceSumText.getText().toString());
        assertEquals("45", vip.priceSavedText.getText().toString());

        vip.payNowText.performClick();
        waitFor("支付结果", () -> vip.getString(R.string.vip_dialog_pay_fail_title).equals(dialogTitle()));
        // An unpaid order leaves needCheckVipStatus unset; only the successful Alipay payment in
        // the channel test sets it.
        assertFalse(PreferenceUtils.getBoolean(vip, "needCheckVipStatus", false));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void payNowDoesNothingWhileThePackagesArePendingOrTheListIsEmpty() throws Exception {
        loggedInAs(PLAIN_PHONE);
        Field seed = BackendServer.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((Map<String, Object>) seed.get(null)).put("packages", new ArrayList<>());
        // The activity is built directly, not through startVipCenter, because that helper would
        // wait for four packages that never arrive.
        VipCenterActivity vip = Robolectric.buildActivity(VipCenterActivity.class).setup().get();
        // 套餐还没返回
        vip.payNowText.performClick();
        // 后台答 200 与空的套餐列表
        Field client = EasyHttp.class.getDeclaredField("CLIENT");
        // EasyHttp's static OkHttp client is read by reflection so the test can watch its
        // dispatcher and wait until the package call has finished.
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(null)).dispatcher();
        waitFor("请求结束", () -> calls.runningCallsCount() == 0);
        // Once the call is done, idling runs the reply callback that was posted to the main
        // looper, so the empty list is applied before the second click.
        shadowOf(Looper.getMainLooper()).idle();
        vip.payNowText.performClick();
        assertEquals(0, vip.packageAdapter.getItemCount());
        // Neither click, before or after the empty reply, may open a dialog.
        assertNull(dialogTitle());
    }

    @Test
    public void paidAnswersSetByTheTestShowSuccessOnBothChannels() throws Exception {
        loggedInAs(PLAIN_PHONE);
        VipCenterActivity vip = startVipCenter();
        // No channel has been chosen yet and the one selected on entry is WeChat, so this click
        // consumes the preset success.
        WXPayApi.setNextErrCode(WXPayApi.ERR_OK);
        vip.payNowText.performClick();
        waitFor("微信支付成功", () -> vip.getString(R.string.vip_dialog_opened_title).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().dismiss();

        vip.aliPayLayout.performClick();
        // After the Alipay row is clicked, payType is 0.
        assertEquals(0, vip.payType);
        vip.payNowText.performClick();
        waitFor("支付宝未支付", () -> vip.getString(R.string.vip_dialog_pay_fail_title).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().dismiss();
        // The preset applies to one payV2 call only, so it is set just before the click that
        // should succeed.
        PayTask.setNextResultStatus("9000");
        vip.payNowText.performClick();
        waitFor("支付宝支付成功", () -> vip.getString(R.string.vip_dialog_opened_title).equals(dialogTitle()));
        assertTrue(PreferenceUtils.getBoolean(vip, "needCheckVipStatus", false));
    }

    @Test
    public void autoRenewalPackageAsksForTheAgreementAndPaysWithAlipay() throws Exception {
        loggedInAs(PLAIN_PHONE);
        VipCenterActivity vip = startVipCenter();
        // Row 3 is an auto-renewal package. Selecting it hides the WeChat option, so payment can
        // only go through Alipay.
        clickRow(vip.packageRecyclerView, 3, 0);
        assertEquals(View.GONE, vip.wxPayLayout.getVisibility());
        assertEquals("6", vip.priceSumText.getText().toString());

        // For this package, pay now first opens the agreement dialog instead of placing the order;
        // the order is only placed once the dialog is confirmed.
        vip.payNowText.performClick();
        assertEquals(vip.getString(R.string.vip_agreement_title), dialogTitle());
        View agreement = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(text(agreement, R.id.tv_message_message).contains("《自动续费协议》"));
        agreement.findViewById(R.id.tv_ui_confirm).performClick();
        waitFor("支付宝未支付", () -> vip.getString(R.string.vip_dialog_pay_fail_title).equals(dialogTitle()));
    }

    @Test
    public void vipCardShowsTheStateOfUserInfoConfig() throws Exception {
        loggedInAs(VIP_PHONE);
        VipCenterActivity vip = startVipCenter();
        assertTrue(vip.isVip);
        assertEquals(vip.getString(R.string.vip_center_annual), vip.vipTitleText.getText().toString());
        // The VIP account's end date is rendered in dotted form in the validity line.
        assertEquals("会员有效时间：2035.01.01到期", vip.effectiveTimeText.getText().toString());
        assertEquals(vip.getString(R.string.vip_center_renew_now), vip.payNowText.getText().toString());
        // The renewal management entry shows up only after a later reply, so it is awaited rather
        // than asserted at once.
        waitFor("续费管理入口", () -> vip.renewalManageText.getVisibility() == View.VISIBLE);
    }
}
