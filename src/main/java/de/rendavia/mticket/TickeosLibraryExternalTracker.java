package de.rendavia.mticket;

import de.rendavia.mticket.tracking.Tracker;

/**
 * Host tracker registered per backend with {@link TickeosLibrary#setExternalTrackerForBackend}.
 */
public interface TickeosLibraryExternalTracker extends Tracker {
}
