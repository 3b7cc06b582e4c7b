/*
 * Shows one switch bound to the boolean preference "original_save_flag": initData loads it, using
 * true when nothing is stored, and onPause writes the switch state back, so any change is saved
 * each time the screen leaves the foreground.
 */
package com.obteza.applocker.ui.activity;

import android.os.Bundle;
import android.widget.Switch;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.locker.core.util.PreferenceUtils;

public final class FileSettingActivity extends MyActivity {

    public Switch switchSaveFile;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_setting;
    }

    @Override
    public void initView() {
        switchSaveFile = findViewById(R.id.sw_btn_save_file);
    }

    @Override
    public void initData() {
        boolean keepOriginal = PreferenceUtils.get(getContext(), "original_save_flag", true);
        switchSaveFile.setChecked(keepOriginal);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        PreferenceUtils.put(getContext(), "original_save_flag",
                switchSaveFile.isChecked());
    }
}
