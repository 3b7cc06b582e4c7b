/*
 * Runs fingerprint verification through AndroidX BiometricPrompt for the given activity and
 * forwards results to the FingerprintCallback. Each authenticate call builds the prompt info from
 * app string resources and creates a new BiometricPrompt. Errors map to the callback's error
 * method, successes to its success method, and single failed attempts to its failure method.
 * Success always reports the string "success".
 */
package app.locker.core.ui.presenter;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obteza.applocker.R;

/**
 * 指纹识别：通过 BiometricPrompt 验证，并把结果交给回调
 */
public class GesturePresenter {

    public interface FingerprintCallback {
        void onFingerprintSucceeded(String value);

        void onFingerprintFailed();

        void onFingerprintError(int errorCode, CharSequence errString);

        void onFingerprintHelp(int helpCode, CharSequence helpString);
    }

    private final FragmentActivity activity;
    private final FingerprintCallback callback;

    public GesturePresenter(FragmentActivity activity, FingerprintCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** 开始（或重新开始）指纹识别 */
    public void authenticate() {
        // BiometricPrompt requires a negative button text when device credentials are not allowed.
        // Here that button serves as cancel.
        BiometricPrompt.PromptInfo info = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.app_name))
                .setSubtitle(activity.getString(R.string.please_verify_fingerprint))
                .setNegativeButtonText(activity.getString(R.string.common_cancel))
                .build();
        // The main executor delivers every callback on the UI thread. onAuthenticationFailed
        // reports one unrecognised finger while the prompt stays open. onAuthenticationError ends
        // the session, including when the user presses the cancel button.
        new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                callback.onFingerprintError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                callback.onFingerprintSucceeded("success");
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFingerprintFailed();
            }
        }).authenticate(info);
    }
}
