/*
 * Shows a top-aligned message that closes itself. show schedules the builder, which is a Runnable,
 * on the message view, and run dismisses the dialog once the delay has passed.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 顶部说明提示框，展示一段时间后自动关闭
 */
public final class HintDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> implements Runnable {

        private final TextView messageView;
        /**
         * The delay is in milliseconds, 2000 by default. show reads it once, so setDuration must
         * be called before show.
         */
        private int duration = 2000;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_hint);
            setGravity(Gravity.TOP);
            setCanceledOnTouchOutside(false);
            messageView = findViewById(R.id.tv_hint_message);
        }

        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        @Override
        public BaseDialog show() {
            BaseDialog dialog = super.show();
            // Each call to show posts another delayed dismiss, so showing twice schedules two
            // dismisses.
            messageView.postDelayed(this, duration);
            return dialog;
        }

        @Override
        public void run() {
            dismiss();
        }
    }
}
