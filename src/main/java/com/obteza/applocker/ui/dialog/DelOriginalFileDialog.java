/*
 * Asks whether to keep the original file when it is added to the vault, and offers a "don't ask
 * again" box. Each button first saves the box state and then calls the matching listener method.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

import app.locker.core.util.PreferenceUtils;

/**
 *    desc   : 加入保险箱前询问是否保留原文件，勾选“不再提示”后不再弹出
 */
public final class DelOriginalFileDialog {

    public static final class Builder extends UIDialog.Builder<Builder> {

        private final TextView messageView;
        private final CheckBox noTipsView;
        private DelOriginalFileListener listener;

        public Builder(Context context) {
            super(context);
            setCustomView(R.layout.dialog_del_original);
            messageView = findViewById(R.id.tv_del_original_message);
            noTipsView = findViewById(R.id.cb_del_original_no_tips);
        }

        public Builder setMessage(int id) {
            messageView.setText(id);
            return this;
        }

        public Builder setListener(DelOriginalFileListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        protected void onConfirm(BaseDialog dialog) {
            // The preference is saved before the callback, so it is written even when no listener
            // is set.
            saveNoTips();
            if (listener != null) {
                listener.onConfirm(dialog);
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            saveNoTips();
            if (listener != null) {
                listener.onDecline(dialog);
            }
        }

        /**
         * Only a ticked box writes the preference, setting tips_original_del_flag to false. An
         * unticked box leaves any earlier value unchanged, so this dialog never turns the prompt
         * back on.
         */
        private void saveNoTips() {
            if (noTipsView.isChecked()) {
                PreferenceUtils.putBoolean(getContext(), "tips_original_del_flag", false);
            }
        }
    }

    public interface DelOriginalFileListener {

        /** 保留原文件 */
        void onConfirm(BaseDialog dialog);

        /** 删除原文件 */
        void onDecline(BaseDialog dialog);
    }
}
