package de.rendavia.mticket.ticket.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;

/**
 * The header of a ticket (written out by the tickets area; stand-in of the shell's build).
 */
public class TicketHeaderView extends FrameLayout {

    public TicketHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(BaseTicketMeta meta, BaseTicketTemplate template) {
    }

    public void destroy() {
    }
}
