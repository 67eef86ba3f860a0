package de.rendavia.mticket.matomo;

/**
 * Access to the optional Matomo tracking SDK. This build bundles no such SDK: it reports no
 * version.
 */
public final class MatomoAccessor {

    private MatomoAccessor() {
    }

    public static String getLibVersion() {
        return "";
    }
}
