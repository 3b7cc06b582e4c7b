/*
 * Shows a plain text prompt and, each time it resumes, starts a fingerprint scan bound to the
 * cipher passed to setCipher. setCipher and setListener must be called before the dialog is shown,
 * because onResume uses both. A match reports success and closes the dialog. A non-matching finger
 * updates the prompt and reports failure. Pausing cancels the current scan, and the next resume
 * starts a new one with a fresh cancellation signal.
 */
package com.obteza.applocker.ui.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.obteza.applocker.R;

import javax.crypto.Cipher;

/**
 * 指纹验证对话框：用传入的 Cipher 做指纹认证
 */
public class FingerprintDialogFragment extends DialogFragment {

    public interface Listener {
        void onSuccess();

        void onFailed();
    }

    private Cipher cipher;
    private Listener listener;
    private CancellationSignal cancellationSignal;
    private TextView tipView;

    public void setCipher(Cipher cipher) {
        this.cipher = cipher;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tipView = new TextView(getActivity());
        // Padding is given in raw pixels, not dp.
        tipView.setPadding(48, 48, 48, 48);
        tipView.setText(R.string.please_verify_fingerprint);
        return tipView;
    }

    @Override
    public void onResume() {
        super.onResume();
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(getActivity()).authenticate(new FingerprintManagerCompat.CryptoObject(cipher), 0,
                cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        listener.onSuccess();
                        dismiss();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // This callback is for a finger that was read but did not match; it does
                        // not end the scan, so the user can retry while the dialog stays open.
                        tipView.setText(R.string.fingerprints_do_not_match);
                        listener.onFailed();
                    }
                }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
