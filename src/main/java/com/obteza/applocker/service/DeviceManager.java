/*
 * Device-administrator receiver whose callbacks print to standard output on enable, on disable and
 * on any received broadcast, and then hand over to DeviceAdminReceiver's own handling.
 */
package com.obteza.applocker.service;

import android.annotation.SuppressLint;
import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

public class DeviceManager extends DeviceAdminReceiver {

    @Override
    public void onDisabled(@NonNull Context context,@NonNull Intent intent)
    {
        System.out.println("取消激活");
        super.onDisabled(context, intent);
    }

    @Override
    public void onEnabled(@NonNull Context context,@NonNull Intent intent)
    {
        System.out.println("激活使用");
        super.onEnabled(context, intent);
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context,Intent intent)
    {
        // The base onReceive dispatches admin broadcasts to onEnabled or onDisabled, so their
        // prints come before this one.
        super.onReceive(context, intent);
        System.out.println("接收器");
    }

}
