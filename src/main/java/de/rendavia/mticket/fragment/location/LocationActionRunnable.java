/*
 * Defers one of two UI refreshes: action 0 or 1 calls update on the target as a LocationFragment,
 * while any other action passes the target as a View to EosViewUtils.updateView.
 */
package de.rendavia.mticket.fragment.location;

import android.view.View;

import de.rendavia.mticket.helper.EosViewUtils;

public final class LocationActionRunnable implements Runnable {
    public final int action;
    public final Object target;

    public LocationActionRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                ((LocationFragment) target).update();
                return;
            }
            case 1: {
                ((LocationFragment) target).update();
                return;
            }

            // The target's type must match the action code, or run throws ClassCastException.
            default:
                EosViewUtils.updateView((View) target);
        }
    }
}
