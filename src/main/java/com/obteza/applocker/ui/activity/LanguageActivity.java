/*
 * Lets the user pick the app language and stores the choice under app_language. attachLanguage
 * applies it by wrapping a page's base context, and applyLanguage rewrites the application
 * resources. Changing the radio selection saves the new code, updates the application resources
 * and relaunches the app on a cleared task, so every page is rebuilt with the new language.
 */
package com.obteza.applocker.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.widget.RadioGroup;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.locker.core.util.PreferenceUtils;

import java.util.Locale;

/**
 * 多语言：在应用自带的语言中选择，选择保存在 "app_language"，所有页面创建时按它套用，应用启动和选择后套用到整个应用
 */
public final class LanguageActivity extends MyActivity {

    /** 可选语言（与单选按钮顺序一致）：跟随系统、简体中文、English */
    private static final String[] LANGUAGES = {"", "zh", "en"};
    /**
     * Index i of BUTTONS pairs with index i of LANGUAGES; both lookups in initData depend on that
     * pairing.
     */
    private static final int[] BUTTONS = {R.id.rb_language_system, R.id.rb_language_zh, R.id.rb_language_en};

    public RadioGroup languageGroup;

    /** 按保存的语言包装页面的 Context，未选择时跟随系统 */
    public static Context attachLanguage(Context base) {
        String language = PreferenceUtils.getString(base, "app_language", "");
        if ("".equals(language)) {
            return base;
        }
        // A copy of the current configuration is changed, so only the returned context uses the
        // new locale and the base stays as it was.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(new Locale(language));
        return base.createConfigurationContext(config);
    }

    /** 把保存的语言套用到应用自身的资源（Toast、服务里的悬浮窗都用它），未选择时恢复系统语言 */
    public static void applyLanguage(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        String language = PreferenceUtils.getString(context, "app_language", "");
        // With no stored choice the locales come from Resources.getSystem, which undoes an earlier
        // override on the application resources.
        config.setLocales("".equals(language) ? Resources.getSystem().getConfiguration().getLocales() : new LocaleList(new Locale(language)));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public void initView() {
        languageGroup = findViewById(R.id.rg_language);
    }

    @Override
    public void initData() {
        String language = PreferenceUtils.getString(getContext(), "app_language", "");
        for (int i = 0; i < LANGUAGES.length; i++) {
            // A stored code not listed in LANGUAGES leaves no button checked.
            if (LANGUAGES[i].equals(language)) {
                languageGroup.check(BUTTONS[i]);
            }
        }
        // The listener is attached after the initial check, so restoring the saved choice does not
        // trigger a save and restart.
        languageGroup.setOnCheckedChangeListener((group, checkedId) -> {
            for (int i = 0; i < BUTTONS.length; i++) {
                if (BUTTONS[i] == checkedId) {
                    PreferenceUtils.putString(getContext(), "app_language", LANGUAGES[i]);
                }
            }
            applyLanguage(this);
            //重新启动应用，让所有页面使用新的语言
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            // CLEAR_TASK drops the existing pages, which were created with the old language.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }
}
