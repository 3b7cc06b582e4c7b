/*
 * One-button screen that asks for a rating and sends the user to this app's page in an app market.
 */
package com.obteza.applocker.ui.activity;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.ads.api.MarketUtils;

/**
 * 给个好评：打开应用市场的本应用页面
 */
public final class FavorableCommentActivity extends MyActivity {

    public AppCompatTextView commentButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_favorable_comment;
    }

    @Override
    public void initView() {
        commentButton = findViewById(R.id.tv_favorable_go);
        setOnClickListener(commentButton);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view == commentButton) {
            // Finding and opening the market is left to MarketUtils; this screen only passes its
            // context.
            MarketUtils.openCurrentAppMarket(getContext());
        }
    }
}
