/*
 * Shows the state of the two lock permissions, overlay and usage access, together with a granted
 * count. On confirm it opens the settings screen that PermissionUtils chooses and reports to the
 * listener. setGrantedCount feeds both the count text and the finished check in onConfirm, so it
 * should be called before the user can confirm.
 */
package com.obteza.applocker.ui.dialog;

import android.content.Context;
import android.widget.TextView;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.R;

import lib.applock.app.util.PermissionUtils;

/**
 *    desc   : 加锁所需权限（悬浮窗、使用情况访问）的授权对话框
 */
public final class PermissionDialog {

    public static final class Builder extends UIDialog.Builder<Builder> {

        private final TextView countView;
        /**
         * Stays 0 until setGrantedCount is called, and in that case onConfirm reports that
         * granting is not finished.
         */
        private int grantedCount;
        private PermissionDialogListener listener;

        /**
         * @param overlayState      悬浮窗权限：1 已开启，0 未开启
         * @param usageStatsState   使用情况访问权限：1 已开启，0 未开启
         */
        public Builder(Context context, int overlayState, int usageStatsState) {
            super(context);
            setCustomView(R.layout.dialog_permission);
            countView = findViewById(R.id.tv_permission_count);
            setState(findViewById(R.id.tv_permission_overlay_state), overlayState);
            setState(findViewById(R.id.tv_permission_usage_state), usageStatsState);
        }

        private void setState(TextView view, int state) {
            // Only state 1 counts as granted. 0 or any other value shows the not-granted text in
            // orange.
            view.setText(state == 1 ? R.string.permission_granted : R.string.permission_not_granted);
            view.setTextColor(getContext().getResources().getColor(state == 1 ? R.color.permission_granted : R.color.common_orange));
        }

        /** 已开启的权限个数（0-2） */
        public Builder setGrantedCount(int count) {
            grantedCount = count;
            countView.setText(getContext().getString(R.string.permission_count, count));
            return this;
        }

        public Builder setListener(PermissionDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /** 去开启：打开第一项未开启权限的设置页；这是最后一项时授权结束 */
        @Override
        protected void onConfirm(BaseDialog dialog) {
            // The settings screen opens before the callbacks run, and it opens even when no
            // listener is set.
            getContext().startActivity(PermissionUtils.getSettingsIntent(getContext()));
            if (listener != null) {
                listener.onJump(dialog);
                // Granting is finished when one more grant brings the count to two. A count of 1
                // gives 1 + 1 = 2, which is true; a count of 0 gives 1, which is false.
                listener.onGrantFinished(dialog, grantedCount + 1 >= 2);
            }
        }

        @Override
        protected void onCancel(BaseDialog dialog) {
            if (listener != null) {
                listener.onCancel(dialog);
            }
        }
    }

    public interface PermissionDialogListener {

        /** 点击取消时回调 */
        void onCancel(BaseDialog dialog);

        /** 跳转到设置页时回调 */
        void onJump(BaseDialog dialog);

        /** 跳转结束：allGranted 为 true 表示这是最后一项未开启的权限 */
        void onGrantFinished(BaseDialog dialog, boolean allGranted);
    }
}
