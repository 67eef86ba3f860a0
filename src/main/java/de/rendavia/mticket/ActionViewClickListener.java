/*
 * Routes a click on a view to one of three actions fixed at construction, so one listener class
 * can serve both message action buttons and the ticket claim button. The first constructor stores
 * a handler, action and message and takes its selector from the caller, while the second stores a
 * ticket, endpoint and callback and always uses selector 2. The three Object fields hold different
 * types depending on the selector, and onClick casts them back.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.fragment.ticketlist.TicketRowHelper;
import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.model.manifest.MessageAction;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.ticket.ClaimTicketCallback;

/**
 * Shared view listener: selectors 0 and 1 hold a message action, selector 2 a ticket claim.
 */
public final class ActionViewClickListener implements View.OnClickListener
{

    /**
     * Holds a MessagesHandler for selectors 0 and 1 and a BaseTicketMeta for selector 2, so its
     * meaning is only known together with selector.
     */
    public final Object target;
    public final Object payload;
    public final Object extra;

    public final Context context;

    public final int selector;

    /**
     * The caller must pass 0 or 1 here: any other value reaches the ticket claim branch, whose
     * casts expect the fields set by the second constructor.
     */
    public ActionViewClickListener(MessagesHandler handler, MessageAction action, Message message, Context context, int selector)
    {
        this.selector = selector;
        this.target = handler;
        this.payload = action;
        this.extra = message;

        this.context = context;
    }

    public ActionViewClickListener(Context context, BaseTicketMeta ticket, String apiEndpoint, ClaimTicketCallback callback)
    {
        this.selector = 2;
        this.context = context;
        this.target = ticket;
        this.payload = apiEndpoint;
        this.extra = callback;
    }

    @Override
    public void onClick(View view)
    {
        switch (selector)
        {
            case 0:
                ((MessagesHandler) target).handleOpenWebLinkClick((MessageAction) payload, (Message) extra, context, view);
                break;
            case 1:
                ((MessagesHandler) target).handleOpenStoreLinkClick((MessageAction) payload, (Message) extra, context, view);
                break;
            // Catches selector 2 and any other value that is not 0 or 1.
            default:
                TicketRowHelper.onClaimTicketClick(context, (BaseTicketMeta) target, (String) payload, (ClaimTicketCallback) extra, view);
                break;
        }
    }

}
