/*
 * Sets and clears FLAG_NOT_TOUCHABLE on an activity's window and skips a null activity. The flag
 * stays set until clearWindowFlagsNotTouchable is called, so calls must come in pairs.
 */
package de.rendavia.mticket.helper;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Blocks and releases touches on an activity's window (e.g. while a purchase runs).
 */
public final class WindowFlagManagerUtil {

    private WindowFlagManagerUtil() {
    }

    public static void setWindowFlagsNotTouchable(Activity activity) {
        if (activity != null) {
            // Passing the flag as both value and mask changes only this flag and leaves the
            // window's other flags as they are.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public static void clearWindowFlagsNotTouchable(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }
}
