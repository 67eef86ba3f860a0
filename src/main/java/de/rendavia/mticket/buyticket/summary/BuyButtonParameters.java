/*
 * Works out the confirm button's label and tracking identifier for the purchase summary. A caller
 * runs invokeLoggedIn or invokeUnregistered, which fill the two fields, and then reads them
 * through getButtonText and getButtonIdent. setButtonText can overwrite the label afterwards. The
 * logged-in path offers a fingerprint label only when permission, a long-lasting JWT, the stored
 * preference, the backend feature and enrolled hardware all allow it; otherwise it falls back to
 * setDefaultValues. The unregistered path chooses a proceed label, a price label or a zero-price
 * label from the payment and the cart price.
 */
package de.rendavia.mticket.buyticket.summary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.FormatUtils;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.helper.JWTHelper;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.tickeos.mobile.android.R;

import java.math.BigDecimal;

class BuyButtonParameters {
    /**
     * Both fields stay null until one of the invoke methods has run.
     */
    private String buttonIdent;
    private String buttonText;

    /**
     * All four conditions must hold, or the plain confirm label and ident are used. compareTo
     * ignores scale, so a total of 0.00 counts as zero. A null total takes the non-zero branch and
     * gets the fingerprint-plus-payment label. The fingerprint ident is set for each of the three
     * fingerprint labels.
     */
    private void handleFingerPrint(boolean checkboxConfirmationEnabled, Activity activity, BigDecimal totalPrice, boolean hasOnlyCredits) {
        FingerprintManagerCompat managerCompat = FingerprintManagerCompat.from(activity);
        if (checkboxConfirmationEnabled
                && BackendManager.getActiveBackend().hasFeatureFingerprint()
                && managerCompat.isHardwareDetected() && managerCompat.hasEnrolledFingerprints()) {
            if (totalPrice != null && totalPrice.compareTo(BigDecimal.ZERO) == 0) {
                if (hasOnlyCredits) {
                    // fingerprint only
                    buttonText = activity.getString(R.string.eos_ms_tickeos_btn_summary_confirm_fingerprint_validate);
                } else {
                    // fingerprint only
                    buttonText = activity.getString(R.string.eos_ms_tickeos_btn_summary_confirm_fingerprint_price_zero);
                }
            } else {
                // fingerprint and credit card or similar
                buttonText = activity.getString(R.string.eos_ms_tickeos_btn_summary_confirm_fingerprint);
            }
            buttonIdent = activity.getString(R.string.eos_ms_tickeos_tracking_summary_button_confirm_by_fingerprint);
        } else {
            setDefaultValues(activity);
        }
    }

    private void setDefaultValues(Context context) {
        //fallback: credit card or similar
        this.buttonText = context.getString(R.string.eos_ms_tickeos_btn_summary_confirm);
        this.buttonIdent = context.getString(R.string.eos_ms_tickeos_tracking_summary_button_confirm);
    }

    String getButtonIdent() {
        return buttonIdent;
    }

    String getButtonText() {
        return buttonText;
    }

    void invokeLoggedIn(Activity activity, BigDecimal totalPrice, boolean hasOnlyCredits) {
        // An unset preference reads as true, so fingerprint confirmation is on by default.
        boolean checkboxConfirmationEnabled = SharedPrefs.readBoolean(activity, MobileShopPrefKey
                .CHECKBOX_FINGERPRINT_CONFIRMATION, true);

        // activates the buttons according to the preferences and the user privileges
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) ==
                PackageManager.PERMISSION_GRANTED && JWTHelper.isJWTLongLasting(activity)) {
            handleFingerPrint(checkboxConfirmationEnabled, activity, totalPrice, hasOnlyCredits);
        } else {
            setDefaultValues(activity);
        }
    }

    void invokeUnregistered(Payment payment, Activity activity, CartContextProvider cart, CartContext cartCtx) {
        // The buy ident is set on every path through this method, whatever label follows.
        buttonIdent = activity.getString(R.string.eos_ms_tickeos_tracking_summary_button_buy);
        if (payment.hasAdditionalStep()) {
            buttonText = activity.getString(R.string.eos_ms_button_proceed_payment);
        } else {
            // The price comes from the provider's cart context, while the credits check further
            // down uses the cartCtx argument.
            CartPriceResponse price = cart.getCartContext().getCartPriceResponse();
            // A payment fee with its own total takes precedence over the cart total. This applies
            // only when a cart price response exists, since the currency is read from it.
            if (price != null && payment.hasFee() && payment.getFee().hasTotalPrice()) {
                BigDecimal totalPrice = payment.getFee().getTotalPrice();
                String currency = price.getCart().getCurrency();
                buttonText = String.format(
                        activity.getString(R.string.eos_ms_button_buy),
                        FormatUtils.formatPrice(totalPrice, currency)
                );
            } else if (price != null) {
                BigDecimal totalPrice = price.getCart().getTotalPrice();
                String currency = price.getCart().getCurrency();
                // A zero cart total shows a validate label when the cart holds only credits and a
                // price-zero label otherwise. Any other total, null included, is formatted into
                // the buy label.
                if (totalPrice != null && totalPrice.compareTo(BigDecimal.ZERO) == 0) {
                    if (cartCtx.hasOnlyCredits()) {
                        buttonText = activity.getString(R.string.eos_ms_button_buy_validate);
                    } else {
                        buttonText = activity.getString(R.string.eos_ms_button_buy_price_zero);
                    }
                } else {
                    buttonText = String.format(
                            activity.getString(R.string.eos_ms_button_buy),
                            FormatUtils.formatPrice(totalPrice, currency)
                    );
                }
            } else {
                // Used when no cart price is available.
                buttonText = activity.getString(R.string.eos_ms_button_buy_without_price);
            }
        }
    }

    /**
     * Overwrites whatever label an invoke method chose and leaves the ident unchanged.
     */
    void setButtonText(String string) {
        buttonText = string;
    }
}
