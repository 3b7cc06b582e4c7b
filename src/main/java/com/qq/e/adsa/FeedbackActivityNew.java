/*
 * Shows a feedback screen whose send control hands off to MarketUtils.sendFeedback with this
 * activity's context; initData has nothing to load.
 */
package com.qq.e.adsa;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.obteza.applocker.R;
import com.obteza.applocker.common.MyActivity;

import app.ads.api.MarketUtils;

/**
 * 意见反馈：通过邮件发送反馈
 */
public class FeedbackActivityNew extends MyActivity {

    public AppCompatTextView sendButton;

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivityNew.class);
        // Starting an activity from a non-activity context, such as an application or a service,
        // requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback_new;
    }

    @Override
    public void initView() {
        sendButton = findViewById(R.id.tv_feedback_send);
        setOnClickListener(sendButton);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View view) {
        if (view == sendButton) {
            MarketUtils.sendFeedback(getContext());
        }
    }
}
