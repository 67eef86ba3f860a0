package de.rendavia.mticket.tracking;

import android.app.Activity;

/**
 * Receives the library's analytics events. The library bundles no tracker; a host sets one.
 */
public interface Tracker {

    void trackPageEvent(Activity activity, String page);

    void trackButtonEvent(String button);

    void trackListItemEvent(String list, String item);

    void trackCartEvent(String event, TrackingProduct product);

    void trackSaleEvent(String event, TrackingCart cart);

    void trackErrorEvent(String category, String message);
}
