/*
 * Shows a loading message in a dialog the user cannot cancel, so the caller must dismiss it when
 * the work ends.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 等待加载对话框
 */
public final class WaitDialog {

    public static final class Builder extends BaseDialog.Builder<Builder> {

        private final TextView messageView;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.dialog_wait);
            // Non-cancelable: neither the back key nor a touch outside closes the dialog.
            setCancelable(false);
            messageView = findViewById(R.id.tv_wait_message);
        }

        public Builder setMessage(int id) {
            return setMessage(getString(id));
        }

        public Builder setMessage(CharSequence text) {
            messageView.setText(text);
            return this;
        }
    }
}
