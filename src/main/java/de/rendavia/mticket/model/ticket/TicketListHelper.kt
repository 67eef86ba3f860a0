package de.rendavia.mticket.model.ticket

import android.content.Context
import de.rendavia.mticket.common.ServiceUtils
import java.util.Date

object TicketListHelper {

    /**
     * The earliest moment after now at which one of the tickets changes its state, or the fallback
     * when that comes later or no ticket changes any more.
     */
    fun getNextStateChangeDate(context: Context, tickets: List<BaseTicketMeta>, fallback: Date): Date {
        val now = ServiceUtils.getRealTime()
        return tickets.mapNotNull { it.getTicketState(context, 0).end }
            .filter { it.time > now }
            .plus(fallback)
            .minOrNull() ?: fallback
    }
}
