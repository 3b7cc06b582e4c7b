package com.obteza.applocker.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.obteza.applocker.http.api.GetUserInfoApi;
import com.obteza.applocker.http.api.GetVipPackageListApi;
import com.obteza.applocker.http.model.VipPackageListResponse;
import com.obteza.applocker.http.api.GetRenewalListApi;
import com.obteza.applocker.http.response.CancelAutomaticRenewalBean;
import com.obteza.applocker.http.response.GetAutomaticRenewalListBean;
import com.obteza.applocker.http.response.GetUserInfoBean;
import com.obteza.applocker.http.response.UserInfoConfig;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.app.core.http.request.CancelRenewalApi;
import lib.shared.app.http.request.LoginRequest;
import lib.shared.app.http.request.VerifyCodeRequest;
import lib.shared.app.http.response.LoginResponse;
import lib.shared.app.http.response.SendCodeResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.BackendServer;

/**
 * 应用自己的请求类经 EasyHttp 发到本机的后台替身（stubs/server）
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    /**
     * Lifecycle owner passed to every EasyHttp call; a new ComponentActivity is built for it in
     * each setUp.
     */
    private LifecycleOwner owner;

    @Before
    public void setUp() throws Exception {
        // 构建把地址设置指向 127.0.0.1 的一个空闲端口（pom 的 applocker.server），替身就开在那里
        int port = URI.create(ServerConfig.serviceUrl).getPort();
        ServerConfig.setServer("http://127.0.0.1:" + BackendServer.start(Math.max(port, 0)));
        owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
        // UserInfoConfig is a shared instance, so it is cleared here to keep one test's token and
        // user data out of the next test.
        UserInfoConfig.getInstance().clearUserInfo();
    }

    /** 等主线程收到回调 */
    private static <T> T await(AtomicReference<T> box) throws InterruptedException {
        // Polls at most 500 times, idling the main looper and then sleeping 10 ms each round, for
        // a total wait of roughly 5 seconds. The callback runs on the main looper, so it only
        // fires during these idle calls.
        for (int i = 0; i < 500 && box.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("没有收到回调", box.get());
        return box.get();
    }

    private LoginResponse login(String phone, String code) throws InterruptedException {
        AtomicReference<LoginResponse> reply = new AtomicReference<>();
        EasyHttp.post(owner).api(new LoginRequest().setPhone(phone).setCode(code))
                .request(new HttpCallback<LoginResponse>(null) {
                    @Override
                    public void onSucceed(LoginResponse result) {
                        reply.set(result);
                    }
                });
        return await(reply);
    }

    /** 发验证码，从替身的日志里读出短信中的验证码 */
    private String sendCode(String phone) throws InterruptedException {
        AtomicReference<SendCodeResponse> reply = new AtomicReference<>();
        EasyHttp.post(owner).api(new VerifyCodeRequest().setPhone(phone))
                .request(new HttpCallback<SendCodeResponse>(null) {
                    @Override
                    public void onSucceed(SendCodeResponse result) {
                        reply.set(result);
                    }
                });
        await(reply);
        // The code is taken from the last log entry, so nothing may be logged between the send and
        // this read.
        String sms = BackendServer.log.get(BackendServer.log.size() - 1);
        // Group 1 is the run of digits that follows the marker text on a line that contains this
        // phone number.
        Matcher m = Pattern.compile(phone + ".*验证码是 (\\d+)").matcher(sms);
        assertTrue(sms, m.find());
        return m.group(1);
    }

    private String loginWithCode(String phone) throws InterruptedException {
        // The code must be sent before login, because login is checked against the latest code
        // sent to this phone.
        return login(phone, sendCode(phone)).getToken();
    }

    private GetAutomaticRenewalListBean renewals() throws InterruptedException {
        AtomicReference<GetAutomaticRenewalListBean> reply = new AtomicReference<>();
        EasyHttp.get(owner).api(new GetRenewalListApi())
                .request(new HttpCallback<GetAutomaticRenewalListBean>(null) {
                    @Override
                    public void onSucceed(GetAutomaticRenewalListBean result) {
                        reply.set(result);
                    }
                });
        return await(reply);
    }

    private CancelAutomaticRenewalBean cancel(int autoRenewId) throws InterruptedException {
        AtomicReference<CancelAutomaticRenewalBean> reply = new AtomicReference<>();
        EasyHttp.post(owner).api(new CancelRenewalApi().setAutoRenewId(autoRenewId))
                .request(new HttpCallback<CancelAutomaticRenewalBean>(null) {
                    @Override
                    public void onSucceed(CancelAutomaticRenewalBean result) {
                        reply.set(result);
                    }
                });
        return await(reply);
    }

    @Test
    public void vipPackagesComeFromTheServerThroughEasyHttp() throws Exception {
        AtomicReference<VipPackageListResponse> reply = new AtomicReference<>();
        EasyHttp.get(owner).api(new GetVipPackageListApi())
                .request(new HttpCallback<VipPackageListResponse>(null) {
                    @Override
                    public void onSucceed(VipPackageListResponse result) {
                        // Checks that the callback is delivered on the main looper, which is why
                        // await has to idle that looper.
                        assertEquals(Looper.getMainLooper(), Looper.myLooper());
                        reply.set(result);
                    }
                });
        VipPackageListResponse packages = await(reply);
        assertEquals(200, packages.getCode());
        assertEquals(4, packages.getData().size());
        assertEquals("月度会员", packages.getData().get(0).getPackageName());
        // The platform list arrives as one comma-separated string, not as a list.
        assertEquals("1,2", packages.getData().get(0).getPayPlatformList());
        assertEquals(1, packages.getData().get(3).getAutomaticRenewal());
    }

    @Test
    public void onlyTheLatestCodeLogsInOnceAndTheUserInfoIsCached() throws Exception {
        String phone = "13800000001";
        String oldCode = sendCode(phone);
        String code = sendCode(phone);
        // Sending a second code makes the first one wrong. If both sends happened to give the same
        // code, "x" is used instead, so a rejection is still tested.
        LoginResponse wrong = login(phone, oldCode.equals(code) ? "x" : oldCode);
        assertEquals(400, wrong.getCode());
        assertEquals("验证码错误", wrong.getMessage());

        LoginResponse ok = login(phone, code);
        assertEquals(200, ok.getCode());
        // Logging in again with the same code returns 400, so each code works only once.
        assertEquals(400, login(phone, code).getCode());

        UserInfoConfig.getInstance().setToken(ok.getToken());
        AtomicReference<GetUserInfoBean> reply = new AtomicReference<>();
        EasyHttp.get(owner).api(new GetUserInfoApi())
                .request(new HttpCallback<GetUserInfoBean>(null) {
                    @Override
                    public void onSucceed(GetUserInfoBean result) {
                        reply.set(result);
                    }
                });
        UserInfoConfig.getInstance().saveUserInfo(await(reply).getData());
        UserInfoConfig.getInstance().getUserInfoCache();
        assertEquals(1, UserInfoConfig.getInstance().getIsVip().intValue());
        assertEquals("锁友0001", UserInfoConfig.getInstance().getNickName());
        assertEquals("2035-01-01 00:00:00", UserInfoConfig.getInstance().getEndTime());
    }

    @Test
    public void aRenewalIsCancelledOnlyByItsOwnerWithAKnownToken() throws Exception {
        // The first phone logs in only to get the id of its renewal, which the second user then
        // tries to cancel.
        UserInfoConfig.getInstance().setToken(loginWithCode("13800000001"));
        int others = renewals().getData().get(0).getAutoRenewId();

        UserInfoConfig.getInstance().setToken(loginWithCode("13800000002"));
        GetAutomaticRenewalListBean mine = renewals();
        assertEquals(1, mine.getData().size());
        // Cancelling another user's renewal gives 403. Cancelling one's own gives 200 and leaves
        // the renewal list empty.
        assertEquals(403, cancel(others).getCode());
        assertEquals(200, cancel(mine.getData().get(0).getAutoRenewId()).getCode());
        assertEquals(0, renewals().getData().size());

        UserInfoConfig.getInstance().setToken("unknown");
        // An unknown token is refused with 401 even for a read request.
        assertEquals(401, renewals().getCode());
    }
}
