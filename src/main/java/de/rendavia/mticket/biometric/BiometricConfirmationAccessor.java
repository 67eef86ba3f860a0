package de.rendavia.mticket.biometric;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Access to the optional biometric prompt. No biometric library is part of this build, so the
 * accessor reports that no fingerprint confirmation is available and the callers take the
 * password path.
 */
public class BiometricConfirmationAccessor {

    private final DialogInterface.OnCancelListener mListener;

    public BiometricConfirmationAccessor(Activity activity, DialogInterface.OnCancelListener listener) {
        mListener = listener;
    }

    public boolean isAuthenticationSuccessful() {
        return false;
    }

    /**
     * Without a biometric library the prompt is cancelled at once.
     */
    public void showBiometricPrompt() {
        mListener.onCancel(null);
    }
}
