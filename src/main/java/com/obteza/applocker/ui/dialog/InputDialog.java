/*
 * Shows a single text field inside the shared UIDialog frame, with cancel and confirm buttons. On
 * confirm it passes the typed text to an optional listener; on cancel it sends a cancel event.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

/**
 *    desc   : 输入对话框
 */
public final class InputDialog {

    public static final class Builder extends UIDialog.Builder<Builder> {

        private final EditText inputView;
        private OnListener listener;

        /**
         * @param inputMode 输入类型：-1 邮箱，0 数字，其他为文本
         */
        public Builder(Context context, int inputMode) {
            super(context);
            setCustomView(R.layout.dialog_input);
            inputView = findViewById(R.id.et_input_message);
            // -1 gives an email keyboard and 0 a number-only keyboard; any other value keeps the
            // input type set in the layout.
            if (inputMode == -1) {
                inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            } else if (inputMode == 0) {
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            setCancel(R.string.common_cancel);
            setConfirm(R.string.common_confirm);
        }

        public Builder setHint(int id) {
            return setHint(getString(id));
        }

        public Builder setHint(CharSequence text) {
            inputView.setHint(text);
            return this;
        }

        /**
         * The cursor moves to the end of the content: text "abc" puts it at 3. A null text skips
         * the selection call, so length is never read from null.
         */
        public Builder setContent(CharSequence text) {
            inputView.setText(text);
            if (text != null) {
                inputView.setSelection(text.length());
            }
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        protected void onConfirm(BaseDialog dialog) {
            if (listener != null) {
                // The current text is converted to a String, so an empty field still yields a
                // non-null value.
                listener.onConfirm(dialog, inputView.getText().toString());
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            // The default onCancel does nothing, so a listener may implement only onConfirm.
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    public interface OnListener {

        /** 点击确定时回调，content 为输入的内容 */
        void onConfirm(BaseDialog dialog, String content);

        /** 点击取消时回调 */
        default void onCancel(BaseDialog dialog) {}
    }
}
