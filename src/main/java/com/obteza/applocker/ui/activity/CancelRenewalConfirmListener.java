/*
 * Handles the confirm and dismiss actions of the renewal-cancel dialog. On confirm it posts a
 * cancel request with the autoRenewId of the row at position, and CancelRenewalCallback handles
 * the reply. Dismissing does nothing. The activity and position fields are public so that the
 * callback can read the list and reload it.
 */
package com.obteza.applocker.ui.activity;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.base.BaseDialog;
import com.obteza.applocker.ui.dialog.RenewCancelDialog;

import lib.app.core.http.request.CancelRenewalApi;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;

public class CancelRenewalConfirmListener implements RenewCancelDialog.RenewCancelListener {

    public final RenewalManagementActivity activity;
    /**
     * This is the row's index in the adapter data at the moment its cancel button was tapped.
     */
    public final int position;

    public CancelRenewalConfirmListener(RenewalManagementActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onConfirm(BaseDialog dialog) {
        // The activity's context is cast to both LifecycleOwner and OnHttpListener, so it must
        // implement both or the cast throws ClassCastException.
        EasyHttp.post((LifecycleOwner) activity.getContext())
                .api(new CancelRenewalApi()
                        .setAutoRenewId(RenewalManagementActivity.getRenewAdapter(activity).getData().get(position).getAutoRenewId()))
                .request(new CancelRenewalCallback(this, (OnHttpListener) activity.getContext()));
    }

    @Override
    public void onCancel(BaseDialog dialog) {

    }
}
