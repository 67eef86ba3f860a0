package de.rendavia.ticketkauf.helper;

/** Its name prefixes the keys under which form fields keep their state in a Bundle. */
public final class StateTagHelper {
    private StateTagHelper() {
    }
}
