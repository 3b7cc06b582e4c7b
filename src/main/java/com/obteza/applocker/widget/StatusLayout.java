/*
 * Lays a full-size hint panel, a spinner above a line of text on a white background, over the
 * layout's own children. The panel is built on the first showHint call and reused after that;
 * calling hideHint before any showHint does nothing.
 */
package com.obteza.applocker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obteza.applocker.R;

/**
 *    desc   : 状态布局：在内容之上显示加载中或空数据提示
 */
public final class StatusLayout extends FrameLayout {

    private LinearLayout hintView;
    private ProgressBar progressView;
    private TextView textView;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 显示提示，progress 为是否显示加载圈 */
    public void showHint(boolean progress, int textId) {
        if (hintView == null) {
            hintView = new LinearLayout(getContext());
            hintView.setOrientation(LinearLayout.VERTICAL);
            hintView.setGravity(Gravity.CENTER);
            hintView.setBackgroundResource(R.color.white);
            // Being clickable, the panel consumes taps, so the content beneath cannot be touched
            // while the hint is shown.
            hintView.setClickable(true);
            progressView = new ProgressBar(getContext());
            textView = new TextView(getContext());
            textView.setTextColor(getResources().getColor(R.color.gray));
            hintView.addView(progressView);
            hintView.addView(textView);
            addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        progressView.setVisibility(progress ? VISIBLE : GONE);
        textView.setText(textId);
        hintView.setVisibility(VISIBLE);
        // Keeps the panel above children that were added after it was first created.
        hintView.bringToFront();
    }

    /** 隐藏提示，显示内容 */
    public void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(GONE);
        }
    }
}
