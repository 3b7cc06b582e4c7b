/*
 * Lets the user reset the password by entering a code sent to the stored email address. Tapping
 * the countdown view starts the timer, makes a four-digit code and posts the address and code as
 * JSON to the server's send-email endpoint. The reset button compares the typed code with
 * verificationCode and, after the dialog is confirmed, opens password setup. verificationCode is
 * shared by code generation, the countdown-end listener that clears it, and the check.
 */
package com.obteza.applocker.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.alibaba.fastjson.JSON;
import com.hjq.base.BaseDialog;
import com.hjq.widget.view.CountdownView;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.dialog.MessageDialog;

import app.locker.core.util.LogUtils;
import app.locker.core.util.PreferenceUtils;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.obteza.applocker.http.ServerConfig;

public class ForgotPasswordActivity extends MyActivity {
    public CountdownView countdownView;
    public AppCompatTextView emailText;
    public EditText codeInput;
    public AppCompatButton resetButton;
    public String email;
    /**
     * Holds the most recent code; it is set on each countdown tap and reset to empty when the
     * countdown ends.
     */
    public String verificationCode = "";


    /**
     * Builds the code one digit at a time as a string, so leading zeros are kept; for example the
     * digits 0, 7, 3, 9 give "0739", one of 10,000 possible values.
     */
    private String generateCode() {
        SecureRandom random = new SecureRandom();
        String verificationCode = "";
        for (int i = 0; i < 4; i++) {
            verificationCode += random.nextInt(10);
        }
        return verificationCode;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, ForgotPasswordActivity.class));
    }

    /**
     * Reads the code from the verificationCode field rather than from a parameter, so the field
     * must be set before this is called. The request is asynchronous: a network failure shows a
     * failure toast, and a response that is not successful shows nothing.
     */
    private void sendCodeEmail(String email) {
        Map<String, Object> sendEmail = new HashMap<>();
        sendEmail.put("toEmail", email);
        sendEmail.put("code", verificationCode);
        String json = JSON.toJSONString(sendEmail);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient okHttpClient = new OkHttpClient();
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder().url(ServerConfig.serviceUrl + "/open/app/v1/lock/email/sendEmail").post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                toast(R.string.failed_send_verification_code);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The response body can be read only once; here it is read for logging.
                    LogUtils.log("onResponse", response.body().string());
                    toast(R.string.common_code_send_hint);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The address is read from the "emailStr" preference, with an empty string when none is
        // stored.
        email = PreferenceUtils.get(getContext(), "emailStr", "");
        emailText.setText(email);
    }

    @Override
    public void initView() {
        countdownView = findViewById(R.id.btn_sending);
        emailText = findViewById(R.id.tv_forgot_email);
        codeInput = findViewById(R.id.edt_clear_input_email);
        resetButton = findViewById(R.id.btn_reset_password);
        setOnClickListener(countdownView, resetButton);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (v == countdownView) {
            // The code is generated before sendCodeEmail runs, because that method sends whatever
            // verificationCode holds at that moment.
            countdownView.start();
            verificationCode = generateCode();
            // Each tap sets the end listener again.
            countdownView.setOnCountdownEndListener(() -> {
                // 倒计时结束后验证码失效
                verificationCode = "";
                toast(R.string.reset_verification_code);
            });
            // 请求发送验证码接口
            sendCodeEmail(email);
        } else if (v == resetButton) {
            String code = codeInput.getText().toString().trim();
            // Empty input is rejected before the comparison, so an empty field never goes on to be
            // compared with the code.
            if (!TextUtils.isEmpty(code)) {
                if (TextUtils.equals(verificationCode, code)) {
                    // The dialog has no cancel button; password setup opens and this screen
                    // finishes only from onConfirm.
                    new MessageDialog.Builder(getContext())
                            .setTitle(R.string.reset_success_title)
                            .setMessage(R.string.reset_success_tips)
                            .setConfirm(R.string.reset_success_confirm)
                            .setCancel(null)
                            .setListener(new MessageDialog.MessageDialogListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    toast(R.string.code_verified_successfully);

                                    // 跳转到密码设置页面
                                    UnlockByPasswordActivity.startPasswordSetup(getContext());
                                    finish();
                                }
                            })
                            .show();
                } else {
                    toast(R.string.code_verification_failed);
                }
            } else {
                toast(R.string.enter_confirmation_code);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_forgot_password;
    }
}
