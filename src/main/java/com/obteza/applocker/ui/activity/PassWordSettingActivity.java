/*
 * Settings screen for the lock. It covers number or pattern ("gesture") unlock, fingerprint,
 * hiding the pattern trace, vibration, and binding an email address. initSetting loads state from
 * the "sp" preferences file and from PreferenceUtils into the views and fields. Every click
 * handled in onClick and every back press then ends in saveSettings, which writes back the mode
 * and the fingerprint and vibration switches. The hide-trace switch and the email are written at
 * the moment they change. One layout holds two views, the settings list and the email form, and
 * inEmailBindMode tracks which one is visible.
 */
package com.obteza.applocker.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatTextView;

import com.hjq.bar.TitleBar;
import com.hjq.widget.view.RegexEditText;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.dialog.MessageDialog;

import lib.app.core.util.EmailUtils;
import app.locker.core.util.FingerprintUtils;
import app.locker.core.util.PreferenceUtils;
import lib.dialog.base.anim.AnimStyle;

public final class PassWordSettingActivity extends MyActivity {

    public static final String TAG = "PassWordSettingActivity";

    public TitleBar titleBar;
    public LinearLayout settingView;
    public AppCompatTextView passwordModeText;
    public AppCompatTextView patternModeText;
    public Switch fingerprintSwitch;
    public FrameLayout changePasswordLayout;
    public FrameLayout bindEmailLayout;
    public Switch hideLineSwitch;
    public Switch vibrationSwitch;
    public LinearLayout emailLayout;
    public RegexEditText emailEdit;
    public AppCompatTextView bindEmailButton;

    /**
     * True while the email form replaces the settings list; onBackPressed then returns to the list
     * instead of closing the screen.
     */
    public boolean inEmailBindMode = false;
    /**
     * True means number unlock and false means pattern; saveSettings stores it as "number" or
     * "gesture" under "lock_method".
     */
    public boolean numberMode = true;

    /**
     * Set to the "sp" file in initSetting; saveSettings dereferences it, so initSetting must have
     * run first.
     */
    public SharedPreferences prefs;
    public boolean pendingFlag = false;
    /**
     * True once an email is stored under "emailStr", either loaded in initSetting or bound in
     * onClick.
     */
    public boolean emailBound = false;
    /**
     * The stored email, or "" when none is stored (the default read in initSetting); onClick
     * compares new input against it.
     */
    public String boundEmail;


    @Override
    public int getLayoutId() {
        return R.layout.activity_password_setting;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.tb_password_setting_title);

        settingView = findViewById(R.id.ll_setting_view);
        passwordModeText = findViewById(R.id.tv_password_mode);
        patternModeText = findViewById(R.id.tv_pattern_mode);
        fingerprintSwitch = findViewById(R.id.sw_btn_fingerprint);
        changePasswordLayout = findViewById(R.id.sb_password_setting_change);
        bindEmailLayout = findViewById(R.id.sb_password_setting_bind_email);
        hideLineSwitch = findViewById(R.id.sw_btn_hide);
        vibrationSwitch = findViewById(R.id.sw_btn_shock);

        emailLayout = findViewById(R.id.ll_email);
        emailEdit = findViewById(R.id.ed_enter_email);
        bindEmailButton = findViewById(R.id.tv_bind);

        // Every click, the vibration switch's included, ends in saveSettings.
        setOnClickListener(this.passwordModeText,
                this.patternModeText,
                this.fingerprintSwitch,
                this.changePasswordLayout,
                this.bindEmailLayout,
                this.hideLineSwitch,
                this.vibrationSwitch,
                this.bindEmailButton);
    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRestart(){
        super.onRestart();
        // Pattern mode is still selected, but "needSetPattern" reads true (or is absent). In that
        // case the selection falls back to number mode, for example on return from the pattern
        // guide launched in onClick. The reverted mode reaches "lock_method" only at the next
        // saveSettings.
        if(!numberMode){
            if(PreferenceUtils.getBoolean(getContext(), "needSetPattern", true)){
                patternModeText.setBackgroundColor(Color.TRANSPARENT);
                patternModeText.setTextColor(getColor(R.color.white));
                passwordModeText.setBackgroundResource(R.drawable.mode_bg);
                passwordModeText.setTextColor(getColor(R.color.common_orange));
                numberMode = true;
            }
        }
    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initData() {
        initSetting();
    }

    @Override
    public void onBackPressed() {
        // Back from the email form discards any unsaved typing: the field is reset to the bound
        // email, or emptied if there is none. Otherwise the screen closes. saveSettings runs in
        // both cases.
        if (inEmailBindMode) {
            titleBar.setTitle(R.string.me_password_setting);
            settingView.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            if (!emailBound) {
                emailEdit.setText("");
            }else{
                emailEdit.setText(boundEmail);
            }
            inEmailBindMode = false;
        } else {
            super.onBackPressed();
        }

        saveSettings();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onClick(View v) {
        // Each branch matches one view by identity. Views without a branch, such as
        // vibrationSwitch, still reach saveSettings at the end, which is the only place their
        // state is stored.
        if (v == this.passwordModeText) {
            //密码模式
            if (!numberMode) {
                patternModeText.setBackgroundColor(Color.TRANSPARENT);
                patternModeText.setTextColor(getColor(R.color.white));
                passwordModeText.setBackgroundResource(R.drawable.mode_bg);
                passwordModeText.setTextColor(getColor(R.color.common_orange));
                numberMode = true;
            }
        } else if (v == this.patternModeText) {
            //图案模式
            if (numberMode) {
                passwordModeText.setBackgroundColor(Color.TRANSPARENT);
                passwordModeText.setTextColor(getColor(R.color.white));
                patternModeText.setBackgroundResource(R.drawable.mode_bg);
                patternModeText.setTextColor(getColor(R.color.common_orange));
                numberMode = false;
                // Picking pattern mode while "needSetPattern" reads true opens the pattern guide.
                // If the trace is hidden, it is turned on first, and "temp_show_line" records that
                // it was switched here.
                if(PreferenceUtils.getBoolean(getContext(),"needSetPattern",true)) {
                    if (PreferenceUtils.getBoolean(getContext(), "lock_is_hide_line", true)) {
                        PreferenceUtils.putBoolean(getContext(), "lock_is_hide_line", false);
                        PreferenceUtils.putBoolean(getContext(), "temp_show_line", true);
                    }
                    GuideToAddGesturePasswordActivity.launch(getContext());
                }
            }
        } else if (v == this.changePasswordLayout) {
            //修改密码
            if (numberMode) {
                // In number mode a new password is set through UnlockByPasswordActivity. In
                // pattern mode the pattern guide runs again, with the same trace handling as when
                // pattern mode is picked.
                UnlockByPasswordActivity.startPasswordSetup(getContext());
            } else {
                if (PreferenceUtils.getBoolean(getContext(),"lock_is_hide_line",true)) {
                    PreferenceUtils.putBoolean(getContext(),"lock_is_hide_line",false);
                    PreferenceUtils.putBoolean(getContext(),"temp_show_line",true);
                }
                GuideToAddGesturePasswordActivity.launch(getContext());
            }
        } else if (v == this.bindEmailLayout) {
            //绑定邮箱
            titleBar.setTitle(R.string.email_bind);
            // Swaps the settings list for the email form; onBackPressed reverses this.
            settingView.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
            inEmailBindMode = true;
        } else if (v == this.bindEmailButton) {
            //绑定/修改邮箱
            if (!EmailUtils.isEmail(emailEdit.getText().toString())) {
                toast(R.string.incorrect_email_format);
            } else if (emailEdit.getText().toString().equals(boundEmail)) {
                toast(R.string.incorrect_email_repeat);
            } else {

                // When an email is already bound, the new address is stored only after the change
                // dialog is confirmed. A first binding is stored at once and sets emailBound.
                if (emailBound) {
                    new MessageDialog.Builder(getContext())
                            .setTitle(R.string.email_change)
                            .setAnimStyle(AnimStyle.DIALOG)
                            .setCancel(R.string.email_think_again)
                            .setMessage(R.string.email_change_inquiry)
                            .setConfirm(R.string.common_confirm)
                            .setListener(dialog -> {
                                new MessageDialog.Builder(getContext())
                                        .setTitle(R.string.email_bind_succeeded)
                                        .setAnimStyle(AnimStyle.DIALOG)
                                        .setCancel(null)
                                        .setMessage(R.string.email_tips_nd)
                                        .setConfirm(R.string.email_understood)
                                        .show();
                                // The field is read when confirm is pressed, so any edits made
                                // while the dialog was open are the ones saved.
                                PreferenceUtils.putString(getContext(),"emailStr",emailEdit.getText().toString());
                                boundEmail = emailEdit.getText().toString();
                            }).show();
                } else {
                    new MessageDialog.Builder(getContext())
                            .setTitle(R.string.email_bind_succeeded)
                            .setAnimStyle(AnimStyle.DIALOG)
                            .setCancel(null)
                            .setMessage(R.string.email_tips_nd)
                            .setConfirm(R.string.email_understood)
                            .show();
                    PreferenceUtils.putString(getContext(),"emailStr",emailEdit.getText().toString());
                    emailBound = true;
                    boundEmail = emailEdit.getText().toString();
                }
            }
        } else if (v == this.hideLineSwitch) {
            //隐藏轨迹开启切换
            PreferenceUtils.putBoolean(getContext(),"lock_is_hide_line",hideLineSwitch.isChecked());
        } else if (v == this.fingerprintSwitch) {
            // Turning the switch on without a usable fingerprint flips it back off; mode 0 also
            // shows a toast explaining why. Turning it off needs no check. saveSettings then
            // stores the resulting state.
            if (!checkFingerprint(0) && fingerprintSwitch.isChecked()) {
                fingerprintSwitch.setChecked(false);
            }
        }

        saveSettings();
    }



    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initSetting() {
        // "lock_method" defaults to "number". A value other than "number" or "gesture" leaves both
        // the highlight and numberMode unchanged.
        prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
        String lockMethod = prefs.getString("lock_method", "number");
        if ("number".equals(lockMethod)){
            patternModeText.setBackgroundColor(Color.TRANSPARENT);
            patternModeText.setTextColor(getColor(R.color.white));
            passwordModeText.setBackgroundResource(R.drawable.mode_bg);
            passwordModeText.setTextColor(getColor(R.color.common_orange));
            numberMode = true;
        }else if ("gesture".equals(lockMethod)){
            passwordModeText.setBackgroundColor(Color.TRANSPARENT);
            passwordModeText.setTextColor(getColor(R.color.white));
            patternModeText.setBackgroundResource(R.drawable.mode_bg);
            patternModeText.setTextColor(getColor(R.color.common_orange));
            numberMode = false;
        }

        // When nothing is stored, fingerprint defaults to on, the trace to hidden and vibration to
        // off.
        fingerprintSwitch.setChecked(PreferenceUtils.getBoolean(getContext(),"openFingerprint",true));
        hideLineSwitch.setChecked(PreferenceUtils.getBoolean(getContext(),"lock_is_hide_line",true));
        Log.i(TAG, "initSetting: " + PreferenceUtils.getBoolean(getContext(),"lock_is_hide_line",true));
        vibrationSwitch.setChecked(PreferenceUtils.getBoolean(getContext(),"openVibration",false));

        boundEmail = PreferenceUtils.getString(getContext(),"emailStr","");
        // An empty string means no email is bound. When one is stored, the field is prefilled and
        // the button shows the change label.
        if(!"".equals(boundEmail)) {
            emailEdit.setText(boundEmail);
            bindEmailButton.setText(R.string.email_change_btn);
            emailBound = true;
        }
    }

    /**
     * 保存设置
     */
    private void saveSettings(){
        Log.i(TAG, "设置已保存 " );

        // commit writes synchronously. Only the mode, fingerprint and vibration are stored here.
        SharedPreferences.Editor editor = prefs.edit();
        String mode = numberMode ? "number" : "gesture";
        editor.putString("lock_method", mode);
        editor.commit();

        PreferenceUtils.putBoolean(getContext(),"openFingerprint",fingerprintSwitch.isChecked());
        PreferenceUtils.putBoolean(getContext(),"openVibration",vibrationSwitch.isChecked());
    }

    /**
     * 检测指纹识别
     */
    private boolean checkFingerprint(int mode) {
        // Returns true only on API 23 or higher when FingerprintUtils.isAvailable is true. Mode 0
        // adds a toast on failure; any other mode, such as 1 from onResume, fails silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isFingerprint = FingerprintUtils.isAvailable(getContext());
            if (isFingerprint) {
                Log.e("checkIsFinger", "有指纹模块");
                return true;
            }else{
                Log.e("checkIsFinger", "没有录入指纹");
                if(mode==0) toast("识别功能不可用,没有指纹识别功能或者未录入指纹~");
                return false;
            }
        }else{
            if(mode==0)toast("设备系统版本太低不支持指纹识别");
            Log.e("checkIsFinger", "设备系统版本太低不支持指纹识别");
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unchecks the switch without a toast when fingerprint is unavailable. This change is
        // stored only at the next saveSettings.
        if(!checkFingerprint(1)){
            fingerprintSwitch.setChecked(false);
        }
    }
}
