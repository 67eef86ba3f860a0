/*
 * Gives a long-press vibration as the error signal on a view, and does nothing for a null view.
 */
package de.rendavia.mticket.helper;

import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Haptic feedback of the library's screens.
 */
public final class HapticFeedbackHandler {

    private HapticFeedbackHandler() {
    }

    public static void performErrorFeedback(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
}
