/*
 * Shows a splash ad inside splash_container and chooses what happens when it ends from the
 * needStartNext extra, which defaults to true. When the extra is true, no error callback is passed
 * and dismissal is handed to the SplashADListener's own onADDismissed. When it is false, both a
 * load error and a dismissal just finish this activity, so the user drops back to the screen
 * underneath.
 */
package com.qq.e.adsa;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.obteza.applocker.R;

import ads.util.BannerListener;

/**
 * 开屏广告页：needStartNext 为 true 时广告结束后进入 GDTUtils.targetClass，否则回到原来的页面
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_splash);
        final boolean needStartNext = getIntent().getBooleanExtra("needStartNext", true);
        ViewGroup container = findViewById(R.id.splash_container);
        BannerListener callback = needStartNext ? null : new BannerListener() {
            @Override
            public void onError(int code) {
                finish();
            }
        };
        GDTUtils.getInstance(this).loadSplash(this, container, new SplashADListener(this, container, callback) {
            @Override
            public void onADDismissed() {
                if (needStartNext) {
                    super.onADDismissed();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        /*开屏广告页屏蔽返回键*/
    }
}
