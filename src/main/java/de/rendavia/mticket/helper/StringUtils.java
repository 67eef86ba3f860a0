package de.rendavia.mticket.helper;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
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
