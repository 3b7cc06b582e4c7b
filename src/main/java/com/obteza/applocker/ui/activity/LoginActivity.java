/*
 * Signs the user in by phone number and SMS code, by WeChat or by QQ. Every action except closing
 * and ticking the checkbox is blocked until the policy checkbox is ticked. The policy text gets
 * two tappable titles that open the privacy and service pages. Phone login posts the number and
 * code through EasyHttp. WeChat and QQ first get a token from AuthManager, which completes through
 * the results forwarded in onActivityResult, then post it as a third-party login. A response with
 * code 200 goes to saveLoginInfo, which stores the token and the logged-in state.
 */
package com.obteza.applocker.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import com.hjq.widget.view.CountdownView;
import com.hjq.widget.view.RegexEditText;
import com.qq.e.adsa.GDTUtils;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.http.response.EnumConstant;
import com.obteza.applocker.http.response.UserInfoConfig;
import com.obteza.applocker.ui.dialog.LoginDialog;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.toast.ToastUtils;
import lib.shared.app.AuthManager;
import lib.shared.app.helper.InputHelper;
import lib.shared.app.http.request.LoginRequest;
import lib.shared.app.http.request.ThirdPartyLoginRequest;
import lib.shared.app.http.request.VerifyCodeRequest;
import lib.shared.app.http.response.LoginResponse;
import lib.shared.app.http.response.SendCodeResponse;
import lib.shared.app.util.AppUtils;

public final class LoginActivity extends MyActivity {

    public static final String TAG = "LoginActivity";
    public AppCompatTextView policyText;
    public AppCompatImageView closeIcon;
    public RegexEditText phoneInput;
    public RegexEditText codeInput;
    public CountdownView countdownView;
    public AppCompatTextView loginButton;
    public AppCompatImageView wechatLoginIcon;
    public AppCompatImageView qqLoginIcon;
    public AppCompatCheckBox policyCheckBox;

    /**
     * Starts false on every launch and is updated only from the checkbox's click, so a fresh
     * screen always needs a new tick.
     */
    public boolean policyAgreed = false;

    public LoginDialog.Listener loginDialogCallback;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        policyText = findViewById(R.id.tv_policy);
        closeIcon = findViewById(R.id.iv_close);
        phoneInput = findViewById(R.id.ret_user_phone);
        codeInput = findViewById(R.id.ret_login_check);
        countdownView = findViewById(R.id.cv_time);
        loginButton = findViewById(R.id.tv_login_now);
        wechatLoginIcon = findViewById(R.id.iv_wx_login);
        qqLoginIcon = findViewById(R.id.iv_qq_login);
        policyCheckBox = findViewById(R.id.cb_agree_policy);
        setOnClickListener(countdownView, closeIcon, loginButton, wechatLoginIcon, qqLoginIcon,policyCheckBox, policyText);
    }

    @Override
    public void initData() {
        this.setupPolicyText();
        // Pre-fills the number stored after an earlier successful phone login.
        if (!TextUtils.isEmpty(UserInfoConfig.getInstance().getPhoneNum())) {
            phoneInput.setText(UserInfoConfig.getInstance().getPhoneNum());
        }
        // Registers both inputs and the login button with InputHelper, with alpha enabled, so the
        // button is tied to what the two fields contain.
        InputHelper.with(getActivity())
                .addInput(phoneInput)
                .addInput(codeInput)
                .setButton(loginButton)
                .setAlphaEnabled(true)
                .build();
    }

    private void setupPolicyText() {

        // These titles must appear in the layout's policy text exactly as written, brackets
        // included, for the spans to land on them.
        String privacy = "《隐私协议》";
        String service = "《用户协议》";

        String protocol = policyText.getText().toString();
        // privacyStart/End mark 《隐私协议》 and serviceStart/End mark 《用户协议》. If
        // either title is missing, indexOf gives -1 and setSpan receives a negative start, so the
        // layout text must contain both.
        int privacyStart = protocol.indexOf(privacy);
        int privacyEnd = privacyStart + privacy.length();
        int serviceStart = protocol.indexOf(service);
        int serviceEnd = serviceStart + service.length();

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(protocol);
        setPolicyLinks(spannableBuilder, privacyStart, privacyEnd, serviceStart, serviceEnd);
        // Without LinkMovementMethod, touches on the text never reach the ClickableSpans' onClick.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        policyText.setText(spannableBuilder);
        // ClickableSpan's default drawing colours its text with this link colour, so both titles
        // take the colour.
        policyText.setLinkTextColor(Color.parseColor("#FFA928"));
        // A transparent highlight hides the background that would otherwise flash when a title is
        // pressed.
        policyText.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * 设置两段协议文字的点击区域
     */
    private SpannableStringBuilder setPolicyLinks(SpannableStringBuilder builder, int policyStart, int policyEnd, int serviceStart, int serviceEnd) {
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openPolicyURL(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super sets the link colour and an underline, so turning the underline off
                // afterwards keeps the colour without the line.
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GDTUtils.openServiceURL(getContext());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps each span to its title's characters and does not stretch it
        // over text inserted at its edges.
        builder.setSpan(policySpan, policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(serviceSpan, serviceStart, serviceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to AuthManager, which is how the WeChat and QQ flows
        // started here get their answer back.
        AuthManager.handleActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Each action checks the policy flag first, so nothing is validated or sent until the box
        // is ticked.
        if (view == countdownView) {
            if (!policyAgreed) {
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            } else if (!requestVerificationCode()) {
                return;
            }
        } else if (view == policyCheckBox) {
            // A checkbox toggles itself before its click listener runs, so isChecked already gives
            // the new state.
            policyAgreed = policyCheckBox.isChecked();
        } else if (view == wechatLoginIcon) {
            if (!policyAgreed) {
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            } else if (!loginWithWeChat()) {
                return;
            }
        } else if (view == loginButton) {
            if (!policyAgreed) {
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                return;
            } else if (!loginWithPhone()) {
                return;
            }
        } else if (view == qqLoginIcon) {
            if (!policyAgreed) {
                ToastUtils.show(R.string.please_read_and_tick_to_agree);
                Log.i(TAG, "whetherToCheck: " + policyAgreed);
                return;
            } else if (!loginWithQQ()) {
                Log.i(TAG, "whetherToCheck: !QQLogin");
                return;
            }
            Log.i(TAG, "whetherToCheck: QQLogin");
        } else if (view == closeIcon) {
            // Closing finishes the screen without setting a result.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * 请求验证码
     */
    private boolean requestVerificationCode() {
        // Only emptiness and a length of exactly 11 are checked here. A 10-character entry is
        // rejected with a toast and no request.
        if (TextUtils.isEmpty(phoneInput.getText().toString()) || phoneInput.getText().toString().length() != 11) {
            ToastUtils.show(R.string.common_phone_input_error);
            return false;
        }
        // The countdown starts before the request is sent, so it runs even if the request later
        // fails.
        countdownView.start();
        // getContext() is cast to both LifecycleOwner and OnHttpListener, so this screen's context must
        // implement both.
        EasyHttp.post((LifecycleOwner) getContext())
                .api(new VerifyCodeRequest().setPhone(phoneInput.getText().toString()))
                .request(new HttpCallback<SendCodeResponse>((OnHttpListener) getContext()) {
                    @Override
                    public void onSucceed(SendCodeResponse sendCodeBean) {
                        ToastUtils.show(R.string.verification_code_has_been_sent);
                    }
                });
        // true only means the request was sent. The "code sent" toast comes later, from onSucceed.
        return true;
    }

    /**
     * 手机验证码登录
     */
    private boolean loginWithPhone() {
        if (TextUtils.isEmpty(phoneInput.getText().toString()) || phoneInput.getText().toString().length() != 11) {
            ToastUtils.show(R.string.common_phone_input_error);
            phoneInput.requestFocus();
            return false;
        }
        // The code is only checked for being non-empty. The server decides whether it is right.
        if (TextUtils.isEmpty(codeInput.getText().toString())) {
            ToastUtils.show(R.string.common_code_error_hint);
            codeInput.requestFocus();
            return false;
        }
        EasyHttp.post((LifecycleOwner) getContext())
                .api(new LoginRequest().setPhone(phoneInput.getText().toString()).setCode(codeInput.getText().toString()))
                .request(new HttpCallback<LoginResponse>((OnHttpListener) getContext()) {
                    @Override
                    public void onSucceed(LoginResponse loginBean) {
                        Log.i("TAG", "onSucceed");
                        // A response that arrives successfully can still carry a code other than
                        // 200, and its message is then shown instead of logging in.
                        if (loginBean.getCode() != 200) {
                            ToastUtils.show(loginBean.getMessage());
                        } else {
                            // The number is stored trimmed, and initData pre-fills it on the next
                            // launch.
                            UserInfoConfig.getInstance().setPhoneNum(phoneInput.getText().toString().trim());
                            saveLoginInfo(loginBean);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        // Calling super keeps the callback's default failure handling before the
                        // extra log line.
                        super.onFail(e);
                        Log.i("onFail", " = " + e);
                    }
                });

        return true;
    }

    /**
     * 微信认证回调
     */
    private boolean loginWithWeChat() {
        Log.d("status", " = " + EnumConstant.AUTH_TYPE.WE_CHAT.getStatus());
        // An empty or null token from AuthManager is ignored, so nothing is posted and no message
        // is shown.
        AuthManager.loginWeChat(getContext(), new AuthManager.AuthListener() {
            @Override
            public void onAuthResult(String data) {
                if (!TextUtils.isEmpty(data)) {
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new ThirdPartyLoginRequest().setAuthType(EnumConstant.AUTH_TYPE.WE_CHAT.getStatus()).setToken(data).setAuthMode(EnumConstant.AuthModeType.ACCESS_TOKEN.getStatus()))
                            .request(new HttpCallback<LoginResponse>((OnHttpListener) getContext()) {
                                @Override
                                public void onSucceed(LoginResponse loginBean) {
                                    Log.i("onSucceed", " = " + loginBean.getMessage());
                                    Log.i("onSucceed", " = " + loginBean.getCode());
                                    if (loginBean.getCode() == 200) {
                                        saveLoginInfo(loginBean);
                                    } else {
                                        ToastUtils.show(loginBean.getMessage());
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                    Log.i("onFail", " = " + e);
                                }
                            });
                }
            }
        });
        // Returns as soon as authorisation has started, before any token or login result exists.
        return true;
    }

    /**
     * QQ认证授权
     */
    private boolean loginWithQQ() {
        AuthManager.loginQQ(getContext(), new AuthManager.AuthListener() {
            @Override
            public void onAuthResult(String data) {
                if (!TextUtils.isEmpty(data)) {
                    EasyHttp.post((LifecycleOwner) getContext())
                            .api(new ThirdPartyLoginRequest()
                                    .setAuthType(EnumConstant.AUTH_TYPE.QQ.getStatus())
                                    .setToken(data)
                                    .setAuthMode(EnumConstant.AuthModeType.ACCESS_TOKEN.getStatus()))
                            .request(new HttpCallback<LoginResponse>((OnHttpListener) getContext()) {
                                @Override
                                public void onSucceed(LoginResponse loginBean) {
                                    Log.i("onSucceed", " = " + loginBean.getMessage());
                                    Log.i("onSucceed", " = " + loginBean.getCode());
                                    if (loginBean.getCode() == 200) {
                                        saveLoginInfo(loginBean);
                                    } else if (loginBean.getMessage() != null) {
                                        ToastUtils.show(loginBean.getMessage());
                                    } else {
                                        ToastUtils.show("Error");
                                    }
                                }

                                @Override
                                public void onFail(Exception e) {
                                    super.onFail(e);
                                    Log.i("onFail", " = " + e);
                                }
                            });
                }
            }
        });
        return true;
    }

    /**
     * 登录结果
     */
    private void saveLoginInfo(LoginResponse loginBean) {
        // Stores the token before marking the session logged in, and both happen before
        // AppUtils.onLogin is told about the login.
        UserInfoConfig.getInstance().setToken(loginBean.getToken());
        UserInfoConfig.getInstance().setIsLoginState(true);
        AppUtils.onLogin(getContext());
        d.h.b.a_2.b("grown_attribution_event_register");
    }
}
