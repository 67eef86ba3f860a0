/*
 * Keeps one tracker per backend key and hands out the one for whichever backend is active at the
 * time of the call. When no tracker is set for that backend it falls back to one whose methods do
 * nothing, so callers never need a null check.
 */
package de.rendavia.mticket.tracking;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import de.rendavia.mticket.backend.BackendManager;

/**
 * The tracker of the active backend: the one a host set for it, else one that records nothing.
 */
public final class Tracking {

    /**
     * Keyed by backend key. It is a ConcurrentHashMap, so it can be set and read from different
     * threads, but it takes no null key.
     */
    private static final Map<String, Tracker> sTrackers = new ConcurrentHashMap<>();

    private static final Tracker NONE = new Tracker() {
        @Override
        public void trackPageEvent(Activity activity, String page) {
        }

        @Override
        public void trackButtonEvent(String button) {
        }

        @Override
        public void trackListItemEvent(String list, String item) {
        }

        @Override
        public void trackCartEvent(String event, TrackingProduct product) {
        }

        @Override
        public void trackSaleEvent(String event, TrackingCart cart) {
        }

        @Override
        public void trackErrorEvent(String category, String message) {
        }
    };

    private Tracking() {
    }

    public static void setTracker(String backendKey, Tracker tracker) {
        if (tracker == null) {
            sTrackers.remove(backendKey);
        } else {
            sTrackers.put(backendKey, tracker);
        }
    }

    /**
     * The tracker is looked up on each call, so a switch of the active backend takes effect at
     * once.
     */
    public static Tracker getTracker() {
        Tracker tracker = sTrackers.get(BackendManager.getActiveBackend().getKey());
        return tracker != null ? tracker : NONE;
    }
}
