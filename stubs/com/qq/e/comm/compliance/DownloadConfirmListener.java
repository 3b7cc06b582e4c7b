// Stand-in for the GDT (Tencent) ad SDK (not served): the app's own download-confirm dialog hook (the stand-in's ads download nothing).
package com.qq.e.comm.compliance;

public interface DownloadConfirmListener {
}
