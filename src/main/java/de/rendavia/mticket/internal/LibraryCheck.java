/*
 * Reports which optional third-party libraries are present at runtime by trying to load one marker
 * class per library, and builds a text listing each library with a check mark and version or with
 * a cross. The display-name-to-class-name table drives the report, and getVersion maps those same
 * display names to accessor calls.
 */
package de.rendavia.mticket.internal;

import android.content.Context;

import de.rendavia.mticket.magnes.MagnesAccessor;
import de.rendavia.mticket.matomo.MatomoAccessor;
import de.rendavia.mticket.mobilepay.MobilePayAccessor;
import de.rendavia.mticket.secureticketing.SecureTicketingAccessor;

import java.util.LinkedHashMap;
import java.util.Map;

public class LibraryCheck {

    public static final String PAYPAL_MAGNES = "Paypal Magnes";
    public static final String PAYPAL_MAGNES_CLASS = "lib.android.paypal.com.magnessdk.MagnesSDK";

    public static final String MATOMO = "Matomo";
    public static final String MATOMO_CLASS = "org.matomo.sdk.Matomo";

    public static final String MOBILE_PAY = "MobilePay";
    public static final String MOBILE_PAY_CLASS = "dk.mobilepay.sdk.MobilePay";

    public static final String BARCODE_SCANNER = "Barcode Scanner";
    public static final String BARCODE_SCANNER_CLASS = "com.journeyapps.barcodescanner.CameraPreview";

    public static final String SECURE_TICKETING = "Secure Ticketing";
    public static final String SECURE_TICKETING_CLASS = "com.gide.android.smt.SmtController";

    public static final String GOOGLE_PAY = "Google Pay";
    public static final String GOOGLE_PAY_CLASS = "com.google.android.gms.wallet.PaymentDataRequest";

    private LibraryCheck() {
    }

    /**
     * Insertion order is kept, so the report lists libraries in the order they are put below,
     * Matomo first.
     */
    public static final Map<String, String> LIBRARIES = new LinkedHashMap<>();

    static {
        LIBRARIES.put(MATOMO, MATOMO_CLASS);
        LIBRARIES.put(PAYPAL_MAGNES, PAYPAL_MAGNES_CLASS);
        LIBRARIES.put(MOBILE_PAY, MOBILE_PAY_CLASS);
        LIBRARIES.put(BARCODE_SCANNER, BARCODE_SCANNER_CLASS);
        LIBRARIES.put(SECURE_TICKETING, SECURE_TICKETING_CLASS);
        LIBRARIES.put(GOOGLE_PAY, GOOGLE_PAY_CLASS);
    }

    /**
     * Loading the class also runs its static initialiser; a missing class, or a native library
     * that fails to link, counts as not enabled rather than crashing.
     */
    public static boolean isEnabled(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException | UnsatisfiedLinkError | NoClassDefFoundError e) {
            return false;
        }
    }

    public static String getLibraryInfo(Context context) {

        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, String> entry : LIBRARIES.entrySet()) {

            // Each entry starts a new line, so the result begins with a newline; a present Matomo
            // gives "\nMatomo ✔ " followed by its version.
            builder.append("\n").append(entry.getKey()).append(" ");

            if (isEnabled(entry.getValue())) {
                builder.append("✔").append(" ").append(getVersion(context, entry.getKey()));
            } else {
                builder.append("❌");
            }
        }

        return builder.toString();
    }

    /**
     * Matches on the display names from LIBRARIES; Barcode Scanner, Google Pay and any unknown
     * name fall through to an empty string.
     */
    public static String getVersion(Context context, String lib) {
        if (MATOMO.equals(lib)) {
            return MatomoAccessor.getLibVersion();
        } else if (PAYPAL_MAGNES.equals(lib)) {
            return MagnesAccessor.getLibVersion(context);
        } else if (MOBILE_PAY.equals(lib)) {
            return MobilePayAccessor.getLibVersion();
        } else if (SECURE_TICKETING.equals(lib)) {
            return SecureTicketingAccessor.getInstance(context).getLibVersion();
        }

        return "";
    }
}
