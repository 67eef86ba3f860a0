package de.rendavia.mticket.fragment.ticketlist;

import androidx.annotation.Nullable;

/**
 * The tabs of the ticket list; the int form is what SharedPrefs and intent extras keep.
 */
public enum TicketListTabId {
    VALID,
    CREDIT,
    EXPIRED;

    public int toInt() {
        return ordinal();
    }

    @Nullable
    public static TicketListTabId fromInt(int value) {
        final TicketListTabId[] values = values();
        return value >= 0 && value < values.length ? values[value] : null;
    }
}
