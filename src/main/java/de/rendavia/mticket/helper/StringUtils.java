package de.rendavia.mticket.helper;

import android.content.Context;

import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The initials of the logged-in customer (from the Tickeos Connect name or the user name, e.g.
     * "anna.berg@..." gives "AB"), or "" when there is none.
     */
    public static String getInitials(Context context) {
        String name = MobileShopSession.getTconnectUsername(context);
        if (name == null) {
            try {
                name = MobileShopSession.getUsername(context).split("@")[0];
            } catch (NoUsernameException e) {
                return "";
            }
        }
        StringBuilder initials = new StringBuilder();
        for (String part : name.split("[^\\p{L}]+")) {
            if (!part.isEmpty() && initials.length() < 2) {
                initials.append(Character.toUpperCase(part.charAt(0)));
            }
        }
        return initials.toString();
    }

    /**
     * @return whether the text has at least one visible (non-whitespace) character
     */
    public static boolean isGraphic(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i)) && !Character.isISOControl(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
