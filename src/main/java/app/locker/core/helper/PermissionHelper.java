/*
 * Requests the notification-posting permission for the given activity on Android 13 or later.
 * Nothing is requested when the permission is already granted, and a grant is only logged.
 */
package app.locker.core.helper;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import com.permission.request.PermissionCallback;
import com.permission.request.PermissionUtils;

import java.util.List;

import app.locker.core.util.LogUtils;

/**
 *    desc   : 开启锁服务时申请前台通知所需的权限
 */
public final class PermissionHelper {

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void request() {
        // TIRAMISU is API 33. Below it, POST_NOTIFICATIONS is not a runtime permission, so the
        // method returns without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || PermissionUtils.isGranted(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            return;
        }
        PermissionUtils.with(activity).newRequest().permission(Manifest.permission.POST_NOTIFICATIONS)
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        LogUtils.log("PermissionHelper", "通知权限已授予");
                    }
                });
    }
}
