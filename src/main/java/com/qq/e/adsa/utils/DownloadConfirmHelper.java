/*
 * Holds the switch for a custom download confirmation dialog, which is off, and a
 * DownloadConfirmListener that overrides none of its methods.
 */
package com.qq.e.adsa.utils;

import com.qq.e.comm.compliance.DownloadConfirmListener;

/**
 * 下载类广告的二次确认：不使用自定义弹框时交给 SDK 自己处理。
 */
public class DownloadConfirmHelper {

    /** 是否使用自定义的下载确认弹框 */
    public static final boolean USE_CUSTOM_DIALOG = false;

    public static final DownloadConfirmListener DOWNLOAD_CONFIRM_LISTENER = new DownloadConfirmListener() {
    };
}
