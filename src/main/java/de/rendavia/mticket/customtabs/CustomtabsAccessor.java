/*
 * Static entry points for opening a URL in a browser tab. In this build, startBrowser only logs an
 * error and opens nothing, and isAvailable ignores its context.
 */
package de.rendavia.mticket.customtabs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import de.rendavia.mticket.common.LogCat;

public class CustomtabsAccessor {
    public static final int NOT_AVAILABLE_MESSAGE = 0;
    private static final String TAG = "CustomtabsAccessor";


    private CustomtabsAccessor() {
        // Make instantiation impossible.
    }

    public static void startBrowser(Activity activity, Uri url) {
        LogCat.e(TAG, "startBrowser: not available on this build");
    }

    public static int isAvailable(Context context) {
        // Returns 1 for every context. NOT_AVAILABLE_MESSAGE is 0, so callers can tell the two
        // apart.
        return 1;
    }
}
