package de.rendavia.mticket;

import android.content.Context;

import de.rendavia.mticket.customtabs.CustomtabsAccessor;
import de.rendavia.mticket.googlepay.GooglePayAccessor;
import de.rendavia.mticket.magnes.MagnesAccessor;
import de.rendavia.mticket.mobilepay.MobilePayAccessor;
import de.tickeos.mobile.android.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks whether payment-related features can be used. Each result is cached per feature name
 * until clearCache.
 */
public class FeatureChecker {

    /**
     * feature is available.
     */
    public static final int AVAILABLE = 0;
    /**
     * feature is not (yet) available due to outdated application.
     */
    public static final int AVAIL_OLD_APP = 1;
    /**
     * feature is not (yet) available due to old android version.
     */
    public static final int AVAIL_OLD_ANDROID = 2;
    /**
     * feature is not (yet) available independent of current app and os version.
     */
    public static final int AVAIL_FEATURE_NOT_AVAILABLE = 3;


    //Feature Custom Tabs
    public static final String FEATURE_CUSTOMTABS = "browser";
    //Feature Magnes
    public static final String FEATURE_PAYPAL_MAGNES = "magnes";
    //Feature MobilePay
    public static final String FEATURE_MOBILE_PAY = "MobilePay-AppSwitch-SDK";

    public static final String FEATURE_GOOGLE_PAY_CARD = "google_pay_card";

    private static String TAG = FeatureChecker.class.getSimpleName();

    private final Context mContext;
    private final Map<String, Integer> mCache = new HashMap<>();
    private int mMessage;

    public FeatureChecker(Context context) {
        mContext = context;
    }

    /**
     * Returns one of the AVAIL_ codes from the accessors. Feature names not listed here count as
     * AVAIL_OLD_APP.
     */
    private int doCheck(String feature) {
        if (FEATURE_CUSTOMTABS.equals(feature)) {
            return CustomtabsAccessor.isAvailable(mContext);
        } else if (FEATURE_PAYPAL_MAGNES.equals(feature)) {
            return MagnesAccessor.isAvailable(mContext);
        } else if (FEATURE_MOBILE_PAY.equals(feature)) {
            return MobilePayAccessor.isAvailable();
        } else if (FEATURE_GOOGLE_PAY_CARD.equals(feature)) {
            // Google Pay must first be available and then ready to pay. The literals 0 and 3 are
            // AVAILABLE and AVAIL_FEATURE_NOT_AVAILABLE.
            if (GooglePayAccessor.isAvailable(mContext) == AVAILABLE) {
                GooglePayAccessor accessor = GooglePayAccessor.getInstance(mContext);
                if (accessor.isReadyToPay()) return 0;
                else return 3;
            } else
                return GooglePayAccessor.isAvailable(mContext);
        }
        return AVAIL_OLD_APP;
    }

    public void clearCache() {
        mCache.clear();
    }

    /**
     * Returns a message, describing the reason why the payment for the containing metaData is not
     * available. Null if {@link #isAvailable(List)} was not triggered before or {@link #AVAILABLE} was returned.
     *
     * @return The message, containing the reason, when payment is not possible (or null)
     */
    public CharSequence getMessage() {
        // mMessage is reset on each list check, so this reflects only the latest call.
        return mMessage == 0 ? null : mContext.getText(mMessage);
    }

    /**
     * A null or empty list counts as available. Otherwise features are checked in list order, and
     * the first unavailable result is returned with its message. So AVAILABLE comes back only when
     * no listed feature reports one of the three unavailable codes.
     */
    public int isAvailable(List<String> tickeosPaymentIDs) {
        mMessage = 0;
        // check availability of feature support
        if (tickeosPaymentIDs == null) {
            return AVAILABLE;
        }

        if (tickeosPaymentIDs.isEmpty()) {
            return AVAILABLE;
        }

        // check if any possible payment is available
        for (String feature : tickeosPaymentIDs) {
            switch (isAvailable(feature)) {
                case AVAILABLE:
                    break;
                case AVAIL_FEATURE_NOT_AVAILABLE:
                    // An unavailable custom tabs feature sets no message, so getMessage returns
                    // null.
                    if(FEATURE_CUSTOMTABS.equals(feature)) {
                        mMessage = 0;
                    } else {
                        mMessage = R.string.eos_ms_tickeos_payment_not_available_feature;
                    }
                    return AVAIL_FEATURE_NOT_AVAILABLE;
                case AVAIL_OLD_APP:
                    mMessage = R.string.eos_ms_tickeos_payment_not_available_old_app;
                    return AVAIL_OLD_APP;
                case AVAIL_OLD_ANDROID:
                    mMessage = R.string.eos_ms_tickeos_payment_not_available_old_android;
                    return AVAIL_OLD_ANDROID;
            }
        }

        return AVAILABLE;
    }

    /**
     * Because results are cached, later changes such as Google Pay readiness are not seen until
     * clearCache.
     */
    private int isAvailable(String feature) {
        Integer available = mCache.get(feature);
        if (available == null) {
            available = doCheck(feature);
            mCache.put(feature, available);
        }

        return available;
    }
}
