/*
 * Holds one backend entry, whose fields Gson fills from the configuration JSON read by
 * BackendLoader. After loading, only the URL, client name and API key can be changed. Each
 * web-view flow is switched on by the mere presence of its URL. Licensed features are looked up by
 * exact string in the licence list. Device and app facts (OS, device name, app version) come from
 * Android itself, not from the configuration. Identity is the key alone, which is what equals and
 * hashCode use.
 */
package de.rendavia.mticket.backend.structure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.TimeZone;

/**
 * One shop backend from the backend configuration: where it is, how the app introduces itself,
 * and the licences it grants. Each hasFeature check is true only when the backend's licence list
 * names that feature.
 */
public class Backend {

    private String key;
    private String name;
    private String url;
    private String clientName;
    private String apiKey;
    private boolean isDefault;
    private boolean liveEnvironment;
    private String timezone;
    private String[] licenses;
    private String statusBarFile;
    private String mobileServiceAPIVersion;
    private long delayForPurchaseRetry;
    private long cartProductDeleteOffset;
    private long signatureEnforceDate;
    private String externalProductServiceFallback;
    private String infoOptionsFilename;
    private String serviceOptionsFilename;
    private String ticketUserFilename;
    private boolean webViewExternalPreconfiguration;
    private String webViewProductListUrl;
    private String webviewRegistrationUrl;
    private String webviewRegistrationDoneUrl;
    private String webviewForgotPasswordUrl;
    private String webviewForgotPasswordDoneUrl;

    /**
     * The backend's identifier; together with url, it must be non-empty for isValid.
     */
    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return name;
    }

    /** The base URL every endpoint path is appended to. */
    public String getUrl() {
        return url;
    }

    /**
     * BackendLoader calls this for the system-property override. Because equals ignores the URL, a
     * backend with an overridden URL still matches its configured twin.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Parses the URL each time and returns only its host part, without scheme, port or path.
     */
    public String getHost() {
        return android.net.Uri.parse(url).getHost();
    }

    public boolean isDefault() {
        return isDefault;
    }

    /** A production backend (not a test system); the backend list heads these with their name. */
    public boolean isLiveEnvironment() {
        return liveEnvironment;
    }

    /**
     * The context is not used; only key and url are checked, and empty strings fail just as null
     * does.
     */
    public boolean isValid(Context context) {
        return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(url);
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getAPIKey() {
        return apiKey;
    }

    public void setAPIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public TimeZone getTimeZone() {
        // A missing zone falls back to UTC; an unrecognised zone ID yields GMT, per
        // java.util.TimeZone.
        return TimeZone.getTimeZone(timezone != null ? timezone : "UTC");
    }

    public String[] getLicensesArray() {
        // Returns a clone, so callers can modify the array without changing this backend; a
        // missing list gives an empty array, not null.
        return licenses != null ? licenses.clone() : new String[0];
    }

    public boolean hasLicense(String licence) {
        // The match is exact and case-sensitive. For example, "ticketsync" does not turn on
        // TicketSync. With no licence list, every feature is off.
        return licenses != null && Arrays.asList(licenses).contains(licence);
    }

    public String getStatusBarFile() {
        return statusBarFile;
    }

    public String getMobileServiceAPIVersion() {
        return mobileServiceAPIVersion;
    }

    public long getDelayForPurchaseRetry() {
        return delayForPurchaseRetry;
    }

    public long getCartProductDeleteOffset() {
        return cartProductDeleteOffset;
    }

    public long getSignatureEnforceDate() {
        return signatureEnforceDate;
    }

    public String getExternalProductServiceFallback() {
        return externalProductServiceFallback;
    }

    public String getInfoOptionsFilename() {
        return infoOptionsFilename;
    }

    public String getServiceOptionsFilename() {
        return serviceOptionsFilename;
    }

    public String getTicketUserFilename() {
        return ticketUserFilename;
    }

    public String getAppVersion(Context context) {
        try {
            // Reads versionName from the installed package; on failure, an empty string is
            // returned instead of an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getOS() {
        return "Android";
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDevice() {
        // Joins manufacturer and model with a single space, as reported by android.os.Build.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public boolean usesWebViewExternalPreconfiguration() {
        return webViewExternalPreconfiguration;
    }

    public boolean usesWebViewProductList() {
        // Any non-null URL in the configuration turns the web-view product list on; the URL itself
        // is not checked.
        return webViewProductListUrl != null;
    }

    public String getWebViewProductListUrl(Context context) {
        // The context is ignored; the configured value is returned as it stands.
        return webViewProductListUrl;
    }

    public boolean usesWebviewRegistration() {
        // As with the product list, the registration flow is on exactly when a registration URL is
        // configured.
        return webviewRegistrationUrl != null;
    }

    public String getWebviewRegistrationUrl() {
        return webviewRegistrationUrl;
    }

    public String getWebviewRegistrationDoneUrl() {
        return webviewRegistrationDoneUrl;
    }

    public boolean usesWebviewForgotPassword() {
        // The forgot-password flow is on exactly when its URL is configured; the matching done URL
        // is not checked.
        return webviewForgotPasswordUrl != null;
    }

    public String getWebviewForgotPasswordUrl() {
        return webviewForgotPasswordUrl;
    }

    public String getWebviewForgotPasswordDoneUrl() {
        return webviewForgotPasswordDoneUrl;
    }

    // Licensed features: each is named in the backend's licence list, or it is off.

    public boolean hasFeatureAnonymousPurchase() {
        return hasLicense("AnonymousPurchase");
    }

    public boolean hasFeatureBeaconTicketInspection() {
        return hasLicense("BeaconTicketInspection");
    }

    public boolean hasFeatureBuyAgain() {
        return hasLicense("BuyAgain");
    }

    public boolean hasFeatureChangeCredentials() {
        return hasLicense("ChangeCredentials");
    }

    public boolean hasFeatureCustomLocationPicker() {
        return hasLicense("CustomLocationPicker");
    }

    public boolean hasFeatureCustomerCredit() {
        return hasLicense("CustomerCredit");
    }

    public boolean hasFeatureCustomerData() {
        return hasLicense("CustomerData");
    }

    public boolean hasFeatureDashboard() {
        return hasLicense("Dashboard");
    }

    public boolean hasFeatureDisplaySwitchesInsteadOfCheckboxes() {
        return hasLicense("DisplaySwitchesInsteadOfCheckboxes");
    }

    public boolean hasFeatureFavorites() {
        return hasLicense("Favorites");
    }

    public boolean hasFeatureFillWithContactData() {
        return hasLicense("FillWithContactData");
    }

    public boolean hasFeatureFingerprint() {
        return hasLicense("Fingerprint");
    }

    public boolean hasFeatureForgotPassword() {
        return hasLicense("ForgotPassword");
    }

    public boolean hasFeatureGeolocationStation() {
        return hasLicense("GeolocationStation");
    }

    public boolean hasFeatureHidePurchaseFinishedDialog() {
        return hasLicense("HidePurchaseFinishedDialog");
    }

    public boolean hasFeatureJourneyPlannerButtonOnDashboard() {
        return hasLicense("JourneyPlannerButtonOnDashboard");
    }

    public boolean hasFeatureJumpToJourneyPlanner() {
        return hasLicense("JumpToJourneyPlanner");
    }

    public boolean hasFeatureNativeLogin() {
        return hasLicense("NativeLogin");
    }

    public boolean hasFeaturePrefillCustomerDataAtUnregisteredPurchase() {
        return hasLicense("PrefillCustomerDataAtUnregisteredPurchase");
    }

    public boolean hasFeatureProductDataReverseSearch() {
        return hasLicense("ProductDataReverseSearch");
    }

    public boolean hasFeatureProductList() {
        return hasLicense("ProductList");
    }

    public boolean hasFeatureProductListStartingPrice() {
        return hasLicense("ProductListStartingPrice");
    }

    public boolean hasFeatureProductVoucher() {
        return hasLicense("ProductVoucher");
    }

    public boolean hasFeatureProductVoucherQRCodeScan() {
        return hasLicense("ProductVoucherQRCodeScan");
    }

    public boolean hasFeatureRegistration() {
        return hasLicense("Registration");
    }

    public boolean hasFeatureRequestReceipt() {
        return hasLicense("RequestReceipt");
    }

    public boolean hasFeatureSeasonTicketManagement() {
        return hasLicense("SeasonTicketManagement");
    }

    public boolean hasFeatureSecureTicketingGd() {
        return hasLicense("SecureTicketingGd");
    }

    public boolean hasFeatureShoppingCart() {
        return hasLicense("ShoppingCart");
    }

    public boolean hasFeatureShowCustomerConsentInline() {
        return hasLicense("ShowCustomerConsentInline");
    }

    public boolean hasFeatureSkipPurchaseConfirmation() {
        return hasLicense("SkipPurchaseConfirmation");
    }

    public boolean hasFeatureTickeosConnect() {
        return hasLicense("TickeosConnect");
    }

    public boolean hasFeatureTicketAllwaysFullbrightness() {
        return hasLicense("TicketAllwaysFullbrightness");
    }

    public boolean hasFeatureTicketNotifications() {
        return hasLicense("TicketNotifications");
    }

    public boolean hasFeatureTicketSync() {
        // TicketSync and TicketSync2 are separate licence names, so having one does not imply the
        // other.
        return hasLicense("TicketSync");
    }

    public boolean hasFeatureTicketSync2() {
        return hasLicense("TicketSync2");
    }

    public boolean hasFeatureTracking() {
        return hasLicense("Tracking");
    }

    public boolean hasFeatureWaveHeader() {
        return hasLicense("WaveHeader");
    }

    @Override
    public boolean equals(Object o) {
        // Equality is decided by key alone, regardless of name, URL or licences.
        return o instanceof Backend && key != null && key.equals(((Backend) o).key);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: the hash depends only on the key, and a missing key hashes to 0.
        return key != null ? key.hashCode() : 0;
    }
}
