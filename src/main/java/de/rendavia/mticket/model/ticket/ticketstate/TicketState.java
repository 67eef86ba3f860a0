package de.rendavia.mticket.model.ticket.ticketstate;

import androidx.annotation.Nullable;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.Date;

/**
 * Where a ticket stands in its validity window at a moment, and when that state ends: UPCOMING
 * until the begin, VALID until warn time (seconds) before the end, then EXPIRING, then EXPIRED.
 */
public class TicketState {
    public enum Type {
        UPCOMING,
        VALID,
        EXPIRING,
        EXPIRED
    }

    private final Type mType;
    @Nullable
    private final Date mEnd;

    private TicketState(Type type, @Nullable Date end) {
        mType = type;
        mEnd = end;
    }

    public static TicketState of(BaseTicketMeta meta, long warnTime, long now) {
        final long warnFrom = meta.getValidityEnd() - warnTime * 1000L;
        if (now < meta.getValidityBegin()) {
            return new TicketState(Type.UPCOMING, new Date(meta.getValidityBegin()));
        } else if (now < warnFrom) {
            return new TicketState(Type.VALID, new Date(warnFrom));
        } else if (now < meta.getValidityEnd()) {
            return new TicketState(Type.EXPIRING, new Date(meta.getValidityEnd()));
        }
        return new TicketState(Type.EXPIRED, null);
    }

    public Type getType() {
        return mType;
    }

    @Nullable
    public Date getEnd() {
        return mEnd;
    }

    /**
     * A return trip can be activated once, while the ticket is valid or expiring.
     */
    public boolean isActivationPossible(@Nullable BaseTicketMeta meta) {
        return meta != null && meta.getActivation() != null && meta.getActivation().getReturnTrip() != null
                && !meta.getActivation().getReturnTrip().isActivated()
                && (mType == Type.VALID || mType == Type.EXPIRING);
    }
}
