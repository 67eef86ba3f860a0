package de.rendavia.mticket.fragment.web.interaction;

import android.net.Uri;

/**
 * Makes the registration page's done URL absolute.
 */
public class RegistrationDoneUrlParser {

    private RegistrationDoneUrlParser() {
    }

    /**
     * A done URL with a scheme is kept; a path is taken as one on the registration page's server,
     * e.g. "done" with "https://shop.example/register" gives "https://shop.example/done".
     */
    public static String getDoneURLWithPath(String registrationUrl, String doneUrl) {
        if (doneUrl == null || Uri.parse(doneUrl).getScheme() != null || registrationUrl == null) {
            return doneUrl;
        }
        Uri registration = Uri.parse(registrationUrl);
        return registration.getScheme() + "://" + registration.getEncodedAuthority()
                + (doneUrl.startsWith("/") ? doneUrl : "/" + doneUrl);
    }
}
