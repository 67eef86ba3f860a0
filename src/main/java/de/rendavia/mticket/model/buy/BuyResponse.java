/*
 * Gson fills this from the buy response, and no setters exist, so its state is whatever the JSON
 * carried. Callers branch on the has and requires checks. A response may hold a created order or
 * credits. It may ask for an app or browser step first. It may also report errors sorted into five
 * lists by where they belong: general, payment, consent, product and account.
 */
package de.rendavia.mticket.model.buy;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.BrowserData;
import de.rendavia.mticket.model.credit.CreditInfo;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.app.App;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseLayoutBlock;

/**
 * The backend's answer to a buy request: the created order and credits, or what is still missing
 * (an app or web step, a payment to store, errors by kind, account fields).
 */
public class BuyResponse {

    @SerializedName("order")
    private Order mOrder;
    /**
     * The lists start empty, and a key the JSON leaves out keeps that empty list. An explicit null
     * replaces it, which hasCredits guards against.
     */
    @SerializedName("credits")
    private List<CreditInfo> mCredits = new ArrayList<>();
    @SerializedName("app")
    private App mAppData;
    @SerializedName("browser")
    private BrowserData mBrowserData;
    @SerializedName("payment")
    private Payment mPayment;
    /**
     * Because absent keys keep the empty initial list, the has*Errors checks below are false when
     * the response names no errors of that kind.
     */
    @SerializedName("general_errors")
    private List<ValidationError> mGeneralErrors = new ArrayList<>();
    @SerializedName("payment_errors")
    private List<ValidationError> mPaymentErrors = new ArrayList<>();
    @SerializedName("customer_consent_errors")
    private List<ValidationError> mCustomerConsentErrors = new ArrayList<>();
    @SerializedName("product_errors")
    private List<ValidationError> mProductErrors = new ArrayList<>();
    @SerializedName("account_errors")
    private List<ValidationError> mAccountErrors = new ArrayList<>();
    @SerializedName("account_fields")
    private List<BaseLayoutBlock> mAccountFields = new ArrayList<>();

    public Order getOrder() {
        return mOrder;
    }

    public boolean hasCredits() {
        return mCredits != null && !mCredits.isEmpty();
    }

    public List<CreditInfo> getCredits() {
        return mCredits;
    }

    /**
     * Only presence is tested, and reading the app data is left to the caller.
     */
    public boolean requiresAppCall() {
        return mAppData != null;
    }

    public App getAppData() {
        return mAppData;
    }

    /**
     * As with the app step, a non-null browser block alone decides this.
     */
    public boolean requiresBrowserRequest() {
        return mBrowserData != null;
    }

    public BrowserData getBrowserData() {
        return mBrowserData;
    }

    public Payment getPayment() {
        return mPayment;
    }

    public boolean hasGeneralErrors() {
        return !mGeneralErrors.isEmpty();
    }

    public List<ValidationError> getGeneralErrors() {
        return mGeneralErrors;
    }

    public boolean hasPaymentErrors() {
        return !mPaymentErrors.isEmpty();
    }

    public List<ValidationError> getPaymentErrors() {
        return mPaymentErrors;
    }

    public boolean hasCustomerConsentErrors() {
        return !mCustomerConsentErrors.isEmpty();
    }

    public List<ValidationError> getCustomerConsentErrors() {
        return mCustomerConsentErrors;
    }

    public boolean hasProductErrors() {
        return !mProductErrors.isEmpty();
    }

    public List<ValidationError> getProductErrors() {
        return mProductErrors;
    }

    public boolean hasAccountErrors() {
        return !mAccountErrors.isEmpty();
    }

    public List<ValidationError> getAccountErrors() {
        return mAccountErrors;
    }

    /**
     * Has no matching has-check; an absent key gives an empty list.
     */
    public List<BaseLayoutBlock> getAccountFields() {
        return mAccountFields;
    }
}
