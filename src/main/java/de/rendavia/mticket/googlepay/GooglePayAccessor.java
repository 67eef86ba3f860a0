/*
 * Offers the Google Pay entry points with none of them active: a lazily created singleton whose
 * readiness check and result handling both answer false.
 */
package de.rendavia.mticket.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.math.BigDecimal;

import de.rendavia.mticket.model.payment.app.InitParametersGooglePay;

public class GooglePayAccessor {

    private static GooglePayAccessor sInstance;

    private GooglePayAccessor() {
    }

    public static int isAvailable(Context context) {
        return 3;
    }

    /**
     * The method is synchronized so that concurrent first calls share one instance; the context
     * argument is not read.
     */
    public static synchronized GooglePayAccessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GooglePayAccessor();
        }
        return sInstance;
    }

    /**
     * Always false: no Google Pay on this build.
     */
    public boolean isReadyToPay() {
        return false;
    }

    public void startPayment(Activity activity, InitParametersGooglePay initParameters, int requestCode, BigDecimal totalPrice) {
    }

    /**
     * Never reports a handled payment.
     */
    public boolean handleAppResult(int resultCode, Intent data) {
        return false;
    }
}
