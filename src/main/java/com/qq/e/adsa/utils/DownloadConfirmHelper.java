package com.qq.e.adsa.utils;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.ui.dialog.MessageDialog;
import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * 广告下载应用前的确认弹窗
 */
public class DownloadConfirmHelper {

    /** 是否用自己的确认弹窗 */
    public static boolean USE_CUSTOM_DIALOG = true;

    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = (activity, scenes, infoUrl, callBack) ->
            new MessageDialog.Builder(activity)
                    .setTitle("下载确认")
                    .setMessage("是否下载该应用？\n" + infoUrl)
                    .setConfirm("下载")
                    .setCancel("取消")
                    .setListener(new MessageDialog.MessageDialogListener() {
                        @Override
                        public void onConfirm(BaseDialog dialog) {
                            callBack.onConfirm();
                        }

                        @Override
                        public void onCancel(BaseDialog dialog) {
                            callBack.onCancel();
                        }
                    })
                    .show();
}
