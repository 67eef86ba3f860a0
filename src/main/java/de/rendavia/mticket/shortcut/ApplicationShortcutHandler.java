package de.rendavia.mticket.shortcut;

/**
 * Whether the host's launcher shortcuts to the ticket list and the product list are offered.
 */
public final class ApplicationShortcutHandler {

    private static boolean sProductListShortcutActive;
    private static boolean sMyTicketShortcutActive;

    private ApplicationShortcutHandler() {
    }

    public static void setProductListShortcutActive(boolean active) {
        sProductListShortcutActive = active;
    }

    public static void setMyTicketShortcutActive(boolean active) {
        sMyTicketShortcutActive = active;
    }

    public static boolean isProductListShortcutActive() {
        return sProductListShortcutActive;
    }

    public static boolean isMyTicketShortcutActive() {
        return sMyTicketShortcutActive;
    }
}
