/*
 * Handles the server's reply to a cancel-renewal request sent by CancelRenewalConfirmListener. On
 * code 200 it shows a success dialog with the cancelled row's next date, then asks
 * RenewalManagementActivity to reload its list, and may set "getRenewListFlag". Any other code
 * shows the server message as a toast. The activity and row position come from the listener, so
 * the adapter must still hold that row when the reply arrives.
 */
package com.obteza.applocker.ui.activity;

import android.util.Log;

import com.obteza.applocker.http.response.CancelAutomaticRenewalBean;
import com.obteza.applocker.ui.dialog.RenewCancelDialog;

import com.obteza.applocker.util.RenewalPreferenceUtils;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;

public class CancelRenewalCallback extends HttpCallback<CancelAutomaticRenewalBean> {

    /**
     * Gives the activity and the adapter position that the cancel was requested for.
     */
    private final CancelRenewalConfirmListener listener;

    public CancelRenewalCallback(CancelRenewalConfirmListener listener, OnHttpListener lifecycle) {
        super(lifecycle);
        this.listener = listener;
    }

    @Override
    public void onSucceed(CancelAutomaticRenewalBean responseBean) {
        super.onSucceed(responseBean);
        if (responseBean.getCode() == 200) {
            // The next date is read before reloadRenewalList is called, while the row at
            // listener.position is still the cancelled one.
            RenewCancelDialog.Builder cancelBuilder = new RenewCancelDialog.Builder(listener.activity.getContext(),
                    RenewalManagementActivity.getRenewAdapter(listener.activity).getItem(listener.position).getNextDate());
            cancelBuilder
                    .setCancelSucceeded()
                    .show();

            RenewalManagementActivity.reloadRenewalList(listener.activity);

            // The reload has not answered yet: the cancelled row is still listed, so one row means
            // none is left, and "getRenewListFlag" is set.
            if (RenewalManagementActivity.getRenewAdapter(listener.activity).getData().size() <= 1) {
                RenewalPreferenceUtils.getInstance().putBoolean("getRenewListFlag", true);
            }
            Log.i("RenewalManagement", "当前续费套餐列表数量 " + RenewalManagementActivity.getRenewAdapter(listener.activity).getData().size());
        } else {
            listener.activity.toast(responseBean.getMsg());
        }
    }

    @Override
    public void onFail(Exception e) {
        super.onFail(e);
        // A failed request is only logged, and the list is left as it is.
        Log.i("onFail", " " + e.getMessage());
    }
}
