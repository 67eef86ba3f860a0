package de.rendavia.mticket;

/**
 * Host tracker registered per backend with {@link TickeosLibrary#setExternalTrackerForBackend}.
 */
public interface TickeosLibraryExternalTracker {
}
