package de.rendavia.mticket.buyticket.payment;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the id of the payment last used on this device, for the next quick checkout.
 */
public class QuickCheckoutPaymentRepository {

    private static final String PREFS = "de.rendavia.mticket.quick_checkout";
    private static final String KEY_LAST_PAYMENT_ID = "last_payment_id";

    private final SharedPreferences mPrefs;

    public QuickCheckoutPaymentRepository(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveLastUsedPaymentId(String paymentId) {
        mPrefs.edit().putString(KEY_LAST_PAYMENT_ID, paymentId).apply();
    }

    public String loadLastUsedPaymentId() {
        return mPrefs.getString(KEY_LAST_PAYMENT_ID, null);
    }
}
