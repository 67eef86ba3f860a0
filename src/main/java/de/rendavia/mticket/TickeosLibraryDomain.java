package de.rendavia.mticket;

/**
 * Domain passed (as ordinal) to the navigation drawer handler.
 */
public enum TickeosLibraryDomain {
    TICKETING
}
