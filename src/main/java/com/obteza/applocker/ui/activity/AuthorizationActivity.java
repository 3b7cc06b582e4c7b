/*
 * Consent screen for the privacy policy and user agreement, where the two links open their pages.
 * Agreeing records consent and moves on to either password setup or the ad splash, while
 * disagreeing closes the app. Back is swallowed, so the screen can only be left through a choice.
 */
package com.obteza.applocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.qq.e.adsa.GDTUtils;

import app.locker.core.util.PreferenceUtils;

/**
 *    desc   : 首次启动的隐私政策与用户协议授权页
 */
public final class AuthorizationActivity extends MyActivity {

    private View policyView;
    private View agreementView;
    private View agreeView;
    private View disagreeView;

    public static void start(Context context) {
        Intent intent = new Intent(context, AuthorizationActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_authorization;
    }

    @Override
    public void initView() {
        policyView = findViewById(R.id.tv_authorization_policy);
        agreementView = findViewById(R.id.tv_authorization_agreement);
        agreeView = findViewById(R.id.btn_authorization_agree);
        disagreeView = findViewById(R.id.btn_authorization_disagree);
        setOnClickListener(policyView, agreementView, agreeView, disagreeView);
    }

    @Override
    public void initData() {}

    @Override
    public void onClick(View view) {
        if (view == policyView) {
            GDTUtils.openPolicyURL(getContext());
        } else if (view == agreementView) {
            GDTUtils.openServiceURL(getContext());
        } else if (view == agreeView) {
            // 同意后保存标记，以后启动不再展示
            PreferenceUtils.putBoolean(getContext(), "agreeToPrivacyAndUserAgreement", true);
            // An empty number_password means no master password exists yet, so setup comes first.
            if (TextUtils.isEmpty(PreferenceUtils.getString(getContext(), "number_password", ""))) {
                // 还没有主密码：先设置数字密码，保存后再打开开屏广告
                UnlockByPasswordActivity.startPasswordSetup(getActivity());
            } else {
                SplashActivity.startAdSplash(getActivity());
            }
            // Finished right after starting the next screen so Back cannot return to the consent
            // page.
            finish();
        } else if (view == disagreeView) {
            // 不同意则退出应用
            finishAffinity();
        }
    }

    @Override
    public void onBackPressed() {
        /*未同意前屏蔽返回键*/
    }
}
