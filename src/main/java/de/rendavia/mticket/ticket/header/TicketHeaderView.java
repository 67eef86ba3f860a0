/*
 * The three TextViews are created once in the constructor and only refilled by configure, so the
 * same view can be configured again for another ticket.
 */
package de.rendavia.mticket.ticket.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import de.rendavia.mticket.model.ticket.BaseTicketHeader;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;

/**
 * The classic ticket header: the template header's title and subtitle (the ticket's title when the
 * template has none) and the validity.
 */
public class TicketHeaderView extends LinearLayout {
    private final TextView mTitle;
    private final TextView mSubtitle;
    private final TextView mValidity;

    /**
     * Only the constructor taking an AttributeSet exists, the one the layout inflater calls for
     * XML.
     */
    public TicketHeaderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mSubtitle = new TextView(context);
        mValidity = new TextView(context);
        addView(mTitle);
        addView(mSubtitle);
        addView(mValidity);
    }

    public void configure(BaseTicketMeta meta, BaseTicketTemplate template) {
        // A template without content is handled like one without a header.
        BaseTicketHeader header = template.getContent() != null ? template.getContent().getHeader() : null;
        // A header whose title is null also falls back to the ticket's title.
        mTitle.setText(header != null && header.getTitle() != null ? header.getTitle() : meta.getTitle());
        // With no header the subtitle is set to null, so a subtitle from an earlier configure does
        // not stay visible.
        mSubtitle.setText(header != null ? header.getSubtitle() : null);
        mValidity.setText(meta.getValidDatetimeString());
    }

    public void destroy() {
        // Detaches the three TextViews from this layout; the fields still refer to them.
        removeAllViews();
    }
}
