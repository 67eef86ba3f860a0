package de.rendavia.mticket.matomo;

/**
 * Access to the optional Matomo tracking SDK, which this build does not include: no version.
 */
public final class MatomoAccessor {

    private MatomoAccessor() {
    }

    public static String getLibVersion() {
        return "";
    }
}
