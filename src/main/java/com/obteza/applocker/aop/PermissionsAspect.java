/*
 * Runs a method carrying PermissionRequest only after its permissions are granted. aroundJoinPoint
 * wraps the call. When the intercepted object is an Activity, it requests permissions.value() and
 * proceeds from onGranted only if allGranted is true. Calls on other objects proceed at once
 * without any request. On denial a toast is shown, PermissionUtils.openSettings is called first
 * when the denial is permanent, and the wrapped method is not run.
 */
package com.obteza.applocker.aop;

import android.app.Activity;

import com.hjq.toast.ToastUtils;
import com.permission.request.PermissionCallback;
import com.permission.request.PermissionUtils;

import org.aspectj.lang.ProceedingJoinPoint;

import java.util.List;

import app.locker.core.annotation.PermissionRequest;
import app.locker.core.util.LogUtils;

/**
 * 权限切面：执行带 {@link PermissionRequest} 的方法前先申请其中的权限，全部授予后才执行
 */
public class PermissionsAspect {

    /**
     * The single shared instance handed out by aspectOf, the accessor AspectJ looks up for
     * singleton aspects.
     */
    private static final PermissionsAspect INSTANCE = new PermissionsAspect();

    public static PermissionsAspect aspectOf() {
        return INSTANCE;
    }

    public void aroundJoinPoint(final ProceedingJoinPoint joinPoint, PermissionRequest permissions) {
        Object target = joinPoint.getThis();
        if (!(target instanceof Activity)) {
            proceed(joinPoint);
            return;
        }
        final Activity activity = (Activity) target;
        PermissionUtils.with(activity)
                .newRequest()
                .permission(permissions.value())
                .request(new PermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean allGranted) {
                        // A partial grant also arrives here with allGranted false, and then the
                        // method is skipped.
                        if (allGranted) {
                            proceed(joinPoint);
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                        if (never) {
                            PermissionUtils.openSettings(activity);
                        }
                        ToastUtils.show("权限获取失败");
                    }
                });
    }

    private static void proceed(ProceedingJoinPoint joinPoint) {
        // Any Throwable from the wrapped method, checked or not, is logged and swallowed, so
        // callers see a normal return.
        try {
            joinPoint.proceed();
        } catch (Throwable e) {
            LogUtils.log("PermissionsAspect", e.toString());
        }
    }
}
