// Stand-in for the com.hjq.bar library (not served): a title bar with a back (left) view, a title and a right view.
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obteza.applocker.R;

public class TitleBar extends FrameLayout implements View.OnClickListener {

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        leftView = newText(context, Gravity.START | Gravity.CENTER_VERTICAL, 16);
        titleView = newText(context, Gravity.CENTER, 18);
        rightView = newText(context, Gravity.END | Gravity.CENTER_VERTICAL, 15);
        // Only the three title attributes are read here; the library's other attributes, such as
        // icons and colours, have no effect.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        String left = array.getString(R.styleable.TitleBar_leftTitle);
        // A ‹ character stands in for the back-arrow drawable that the library shows by default.
        leftView.setText(left != null ? left : "‹");
        titleView.setText(array.getString(R.styleable.TitleBar_title));
        setRightTitle(array.getString(R.styleable.TitleBar_rightTitle));
        array.recycle();
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        leftView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    private TextView newText(Context context, int gravity, int sp) {
        TextView view = new TextView(context);
        // Colour and text sizes are fixed here; the library takes them from its bar style.
        view.setTextColor(Color.BLACK);
        view.setTextSize(sp);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, 0, padding, 0);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    public TitleBar setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
        return this;
    }

    public TitleBar setTitle(int id) {
        return setTitle(getResources().getString(id));
    }

    public TitleBar setTitle(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TitleBar setRightTitle(int id) {
        return setRightTitle(getResources().getString(id));
    }

    public TitleBar setRightTitle(CharSequence title) {
        rightView.setText(title);
        rightView.setVisibility(title == null || title.length() == 0 ? GONE : VISIBLE);
        return this;
    }

    public TitleBar setLeftTitle(CharSequence title) {
        leftView.setText(title);
        return this;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(view);
        } else if (view == titleView) {
            listener.onTitleClick(view);
        } else if (view == rightView) {
            listener.onRightClick(view);
        }
    }

    public interface OnTitleBarListener {
        default void onLeftClick(View view) {}

        default void onTitleClick(View view) {}

        default void onRightClick(View view) {}
    }
}
