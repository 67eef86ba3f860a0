/*
 * Answers every MobilePay query with a fixed result: availability 3, app not installed, no start
 * or install intent (null), and an empty version.
 */
package de.rendavia.mticket.mobilepay;

import android.content.Context;
import android.content.Intent;

import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.payment.app.AppMobilePay;
import de.rendavia.mticket.model.payment.app.MobilePayResultCallback;

public class MobilePayAccessor {

    public static int isAvailable() {
        return 3;
    }

    public static boolean isMobilePayAppInstalled(Context applicationContext, final AppMobilePay appMobilePay) {
        return false;
    }

    public static Intent getStartIntent(Context applicationContext, final AppMobilePay appMobilePay, final BuyResponse buyResponse) {
        return null;
    }

    public static Intent getInstallIntent(Context applicationContext) {
        return null;
    }

    public static String getLibVersion() {
        return "";
    }

    private static void initMobilePay(String apiKey) {}

    /**
     * Whatever the request code, result or data, the callback is told the payment was cancelled,
     * so callers must pass a non-null callback.
     */
    public static void handleAppResult(int requestCode, int realResult, Intent data, MobilePayResultCallback resultCallback) {
        resultCallback.onMobilePayResultCancel();
    }
}
