/*
 * Three calls cover how a MobilePay payment ends: success with the transaction data and the result
 * Intent, cancellation, or failure with status and codes.
 */
package de.rendavia.mticket.model.payment.app;

import android.content.Intent;

import java.math.BigDecimal;

/**
 * Receives the outcome of a MobilePay payment.
 */
public interface MobilePayResultCallback {

    void onMobilePayResultSuccess(String transactionId, String orderId, String signature, BigDecimal price, Intent result);

    void onMobilePayResultCancel();

    void onMobilePayResultFailure(int statusCode, String errorMessage, String errorCode);
}
