/*
 * Screen for privacy mode. It offers a switch guarded by its own password, changing that password,
 * clearing privacy records and entering privacy mode. The switch state is kept under
 * "privacy_mode": onResume forces it off while "privacy_mode_password" is empty, and onPause
 * writes it back. Turning the switch off while "current_mode" is 1 swaps the JSON strings in
 * "safe_bean_str" and "noteListStr" with the pair stored in "privacy_mode_temp_str", then sets
 * "current_mode" to 0. Clearing empties the live keys while "current_mode" is 1, and otherwise the
 * stored pair.
 */
package com.obteza.applocker.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.widget.layout.SettingBar;
import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.obteza.applocker.ui.fragment.SafeFragment;

import app.locker.core.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public final class PrivacyActivity extends MyActivity {

    public static final String TAG = "PrivacyActivity";

    public Switch privacySwitch;
    public LinearLayout openPrivacyLayout;
    public FrameLayout changePasswordLayout;
    public SettingBar passwordSettingBar;
    public FrameLayout clearAllLayout;
    public FrameLayout enterPrivacyLayout;

    /**
     * The stored privacy password, or "" when none is set; it is shown as the right text of
     * passwordSettingBar.
     */
    public String privacyPassword;
    /**
     * Created in initData; the clear dialog and exitPrivacyMode both depend on it.
     */
    public Gson gson;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy;
    }

    @Override
    public void initView() {
        privacySwitch = findViewById(R.id.sw_btn_privacy_mode);
        openPrivacyLayout = findViewById(R.id.ll_open_privacy);
        changePasswordLayout = findViewById(R.id.fl_privacy_change);
        passwordSettingBar = findViewById(R.id.sb_password_setting_change);
        clearAllLayout = findViewById(R.id.fl_privacy_clear_all);
        enterPrivacyLayout = findViewById(R.id.fl_enter_privacy);

        setOnClickListener(privacySwitch,changePasswordLayout,clearAllLayout,enterPrivacyLayout);
    }

    @Override
    public void initData() {
        // The switch starts from "privacy_mode", which defaults to off.
        privacySwitch.setChecked(PreferenceUtils.getBoolean(getContext(),"privacy_mode",false));

        //关闭隐私模式时不显示设置密码布局
        refreshPrivacyView();

        gson = new Gson();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read again on each resume so a password just set on the setup screen is picked up. For
        // example, the switch is turned on with no password and onPause stores true. If the user
        // returns without setting one, this branch stores false again.
        privacyPassword = PreferenceUtils.getString(getContext(),"privacy_mode_password","");
        //将开关还原到没有设置密码时的状态
        if(!"".equals(privacyPassword)){
            passwordSettingBar.setRightText(privacyPassword);
        }else{
            PreferenceUtils.putBoolean(getContext(),"privacy_mode",false);
            privacySwitch.setChecked(false);
        }

        refreshPrivacyView();
    }

    @Override
    public void onPause(){
        super.onPause();
        //存储隐私模式开关状态记录
        PreferenceUtils.putBoolean(getContext(),"privacy_mode",privacySwitch.isChecked());
    }

    @Override
    public void onClick(View v){
        if(v == privacySwitch){
            //隐私模式开启切换
            if(privacySwitch.isChecked()){
                enablePrivacyMode();
            }else{
                exitPrivacyMode();
            }
            refreshPrivacyView();
        } else if(v == changePasswordLayout){
            //修改密码，这个的密码为隐私模式进入密码
            UnlockByPasswordActivity.startPrivacyPasswordSetup(getContext());
        } else if(v == clearAllLayout){
            //清空所有隐私记录
            new MessageDialog.Builder(getContext())
                    .setTitle(R.string.privacy_clear_all)
                    .setMessage(R.string.privacy_clear_all_tips)
                    .setConfirm(R.string.Common_del_confirm)
                    .setCancel(R.string.email_think_again)
                    .setListener(dialog -> {

                        // Empty lists serialize to "[]". In mode 1 both live keys become "[]".
                        // Otherwise the stored pair becomes a JSON array of two "[]" strings.
                        if(PreferenceUtils.getInt(getContext(),"current_mode",0) == 1) {
                            List<Object> safeList = new ArrayList<>();
                            List<Object> noteList = new ArrayList<>();
                            PreferenceUtils.putString(getContext(), "safe_bean_str", gson.toJson(safeList));
                            PreferenceUtils.putString(getContext(), "noteListStr", gson.toJson(noteList));
                        }else{
                            List<String> tempStrList = new ArrayList<String>();
                            List<Object> safeList = new ArrayList<>();
                            List<Object> noteList = new ArrayList<>();
                            tempStrList.add(gson.toJson(safeList));
                            tempStrList.add(gson.toJson(noteList));
                            PreferenceUtils.putString(getContext(),"privacy_mode_temp_str",gson.toJson(tempStrList));
                        }
                        toast(R.string.privacy_cleared_all);
                    }).show();
        } else if(v == enterPrivacyLayout){
            //验证密码进入隐私模式
            HomeActivity.start(getContext(), SafeFragment.class);
            // The home screen with SafeFragment is started first, then the privacy password check.
            UnlockByPasswordActivity.startPrivacyEntry(this);
        }
    }

    /**
     * 开启隐私模式
     */
    private void enablePrivacyMode() {
        Log.i(TAG, "隐私设置 开启隐私模式" );
        privacyPassword = PreferenceUtils.getString(getContext(),"privacy_mode_password","");
        if("".equals(privacyPassword)){
            //未设置隐私模式密码时进入设置密码界面
            UnlockByPasswordActivity.startPrivacyPasswordSetup(getContext());
        }
        passwordSettingBar.setRightText(privacyPassword);

        //启用隐私模式时将主密码的样式设为数字模式
        SharedPreferences prefs = getSharedPreferences("sp", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lock_method", "number");
        editor.commit();
    }

    /**
     * 关闭隐私模式
     */
    private void exitPrivacyMode() {
        Log.i(TAG, "隐私设置 关闭隐私模式" );
        // Acts only when "current_mode" is 1; otherwise turning the switch off changes no stored
        // data.
        if(PreferenceUtils.getInt(getContext(),"current_mode",0) == 1){
            String safeBeanStr = PreferenceUtils.getString(getContext(),"safe_bean_str","");
            String noteListStr = PreferenceUtils.getString(getContext(),"noteListStr","");
            String tempJson = PreferenceUtils.getString(getContext(),"privacy_mode_temp_str","");

            List<String> tempStrList;
            String privacySafeBeanStr = "";
            String privacyNoteListStr = "";
            // An empty stored value starts an empty list. In that case there is nothing to
            // restore, so both live keys become "".
            if(!tempJson.equals("")){
                tempStrList = gson.fromJson(tempJson,new TypeToken<List<String>>(){}.getType());
            }else{
                tempStrList = new ArrayList<String>();
            }
            // A stored list holds two strings, safe data first and then notes. Example: live "[A]"
            // and "[N]" with stored ["[a]","[n]"] ends as stored ["[A]","[N]"] and live "[a]" and
            // "[n]".
            if(tempStrList.size()!=0){
                privacySafeBeanStr = tempStrList.get(0);
                privacyNoteListStr = tempStrList.get(1);
                tempStrList.clear();
            }

            tempStrList.add(safeBeanStr);
            tempStrList.add(noteListStr);

            PreferenceUtils.putString(getContext(),"privacy_mode_temp_str",gson.toJson(tempStrList));
            PreferenceUtils.putString(getContext(),"safe_bean_str",privacySafeBeanStr);
            PreferenceUtils.putString(getContext(),"noteListStr",privacyNoteListStr);

            PreferenceUtils.putInt(getContext(),"current_mode",0);

            //以上，两个需要用到的账户列表的临时存储，进行一个简单的交换
        }
    }

    /**
     * 根据开关的选择情况，显示或隐藏整个布局
     */
    private void refreshPrivacyView(){
        // The password area shows only while the switch is on, and its text is refreshed from
        // privacyPassword.
        if(privacySwitch.isChecked()){
            openPrivacyLayout.setVisibility(View.VISIBLE);
            passwordSettingBar.setRightText(privacyPassword);
        }else{
            openPrivacyLayout.setVisibility(View.GONE);
        }
    }
}
