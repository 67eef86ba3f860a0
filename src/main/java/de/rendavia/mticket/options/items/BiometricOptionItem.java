/*
 * Checkbox option whose state is the stored fingerprint-confirmation preference. Unchecking clears
 * the preference here; checking is passed to the fragment's enableFingerprint.
 */
package de.rendavia.mticket.options.items;

import de.rendavia.mticket.options.BaseOptionFragment;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

/**
 * Toggle for confirming purchases by fingerprint: turning it on asks for the password first.
 */
public class BiometricOptionItem extends BaseOptionItem {

    @Override
    public boolean getCheckboxState() {
        // Relies on mContext, which is set by resolveTexts during deserialization.
        return SharedPrefs.readBoolean(mContext, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false);
    }

    @Override
    public void onAction(BaseOptionFragment fragment) {
        if (getCheckboxState()) {
            SharedPrefs.saveBoolean(mContext, MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false);
        } else {
            fragment.enableFingerprint();
        }
    }
}
