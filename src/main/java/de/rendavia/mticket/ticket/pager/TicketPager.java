package de.rendavia.mticket.ticket.pager;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.BaseTicketTemplate;

/**
 * The pages of a ticket (written out by the tickets area; stand-in of the shell's build).
 */
public class TicketPager extends FrameLayout {

    private View.OnClickListener mWebviewClickListener;

    public TicketPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWebviewClickListener(View.OnClickListener listener) {
        mWebviewClickListener = listener;
    }

    public void configure(Activity activity, BaseTicketMeta meta, BaseTicketTemplate template, String barcode,
                          String dynamicColor) {
    }
}
