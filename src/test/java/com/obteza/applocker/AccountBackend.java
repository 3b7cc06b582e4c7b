/*
 * Before each test this rule starts BackendServer on the local machine, points ServerConfig at it
 * and clears the server log. After each test it stops the server and clears the saved user info.
 * Tests call its static helpers, which all drive Robolectric's main looper. waitFor polls a
 * condition, and request sends an EasyHttp call and parses the raw reply with Gson. loggedInAs
 * chains the verify-code, login and user-info requests, reading the code from the server log
 * through smsCode. The remaining helpers read dialog titles and text, and click list rows.
 */
package com.obteza.applocker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.obteza.applocker.http.ServerConfig;
import com.obteza.applocker.http.api.GetUserInfoApi;
import com.obteza.applocker.http.response.GetUserInfoBean;
import com.obteza.applocker.http.response.UserInfoConfig;

import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.locker.core.http.model.HttpData;
import lib.shared.app.http.request.LoginRequest;
import lib.shared.app.http.request.VerifyCodeRequest;
import lib.shared.app.http.response.LoginResponse;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

/** 账号与会员测试的共用部分：后台替身开在本机（地址设置指向它），等回调、读短信验证码、看对话框 */
public class AccountBackend extends ExternalResource {

    /**
     * Phone numbers the tests log in with; AccountTest expects two renewals for VIP_PHONE and one
     * for PLAIN_PHONE.
     */
    static final String VIP_PHONE = "13800000001";
    static final String PLAIN_PHONE = "13800000002";

    @Override
    protected void before() throws Exception {
        // The port of the configured service URL is reused; URI.getPort gives -1 when the URL has
        // no explicit port, and Math.max turns that into 0 before it reaches start.
        int port = URI.create(ServerConfig.serviceUrl).getPort();
        ServerConfig.setServer("http://127.0.0.1:" + BackendServer.start(Math.max(port, 0)));
        // 上一个测试的短信不算
        BackendServer.log.clear();
    }

    @Override
    protected void after() {
        // UserInfoConfig is a shared instance, so clearing it keeps one test's token and user info
        // out of the next.
        BackendServer.stop();
        UserInfoConfig.getInstance().clearUserInfo();
    }

    /** 跑主线程直到条件成立（请求在 OkHttp 线程上，回调回到主线程） */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes with a 10 ms sleep, about five seconds plus idle time; each pass runs
        // queued main-looper tasks so callbacks posted from the network thread get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so one that turns true on the last
        // pass still passes; the message names what was awaited.
        assertTrue("等不到：" + what, done.getAsBoolean());
    }

    /** 替身日志里最近一条发往该手机的验证码 */
    static String smsCode(String phone) {
        // Scans newest first so the latest code for the phone wins when several were sent; returns
        // null when no line matches.
        for (int i = BackendServer.log.size() - 1; i >= 0; i--) {
            // The phone number is the pattern's prefix, and the digits after the code text are
            // captured as group 1.
            Matcher m = Pattern.compile(phone + ".*验证码是 (\\d+)").matcher(BackendServer.log.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }

    /**
     * Blocks through waitFor until onSucceed stores the raw reply, then parses it into type; a
     * request that never succeeds fails the test at the timeout instead of returning.
     */
    static <T> T request(EasyHttp http, Class<T> type) throws InterruptedException {
        AtomicReference<String> reply = new AtomicReference<>();
        http.request(new HttpCallback<String>(null) {
            @Override
            public void onSucceed(String result) {
                reply.set(result);
            }
        });
        waitFor("回复", () -> reply.get() != null);
        return new Gson().fromJson(reply.get(), type);
    }

    /** 前提：该手机号已登录，令牌和用户信息在 UserInfoConfig 里 */
    static void loggedInAs(String phone) throws InterruptedException {
        // A set-up activity serves only as the owner the EasyHttp requests are created with.
        ComponentActivity owner = Robolectric.buildActivity(ComponentActivity.class).setup().get();
        // This request makes the server log a code message; its reply is parsed as HttpData and
        // otherwise unused.
        request(EasyHttp.post(owner).api(new VerifyCodeRequest().setPhone(phone)), HttpData.class);
        // smsCode reads the message logged by the previous request, so this call must come after
        // it.
        LoginResponse login = request(EasyHttp.post(owner).api(new LoginRequest().setPhone(phone).setCode(smsCode(phone))), LoginResponse.class);
        // The token is stored before the user-info request, and that reply's data is then saved,
        // giving the logged-in state the helper promises.
        UserInfoConfig.getInstance().setToken(login.getToken());
        UserInfoConfig.getInstance().saveUserInfo(request(EasyHttp.get(owner).api(new GetUserInfoApi()), GetUserInfoBean.class).getData());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** 正在显示的最近一个对话框的标题 */
    static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing, so waitFor
        // conditions comparing titles simply stay false.
        return dialog == null || !dialog.isShowing() ? null : text(dialog.getWindow().getDecorView(), R.id.tv_ui_title);
    }

    /** 点列表第 position 项（childId 为 0 时点整项） */
    static void clickRow(RecyclerView list, int position, int childId) {
        // RecyclerView has no view holders until measured and laid out; width is fixed at 1080 and
        // height capped at 1920, so only rows fitting that height can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
    }
}
