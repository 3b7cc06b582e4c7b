// Stand-in for the runtime-permission library com.permission.request (not served): the result callback.
package com.permission.request;

import java.util.List;

public interface PermissionCallback {

    /** 有权限被授予，allGranted 表示是否全部授予 */
    void onGranted(List<String> permissions, boolean allGranted);

    /** 有权限被拒绝，never 表示被永久拒绝 */
    default void onDenied(List<String> permissions, boolean never) {}
}
