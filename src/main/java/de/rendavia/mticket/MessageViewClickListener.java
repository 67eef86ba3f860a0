/*
 * Forwards a view click to the message handler, calling the never-show-again method when selector
 * is 0 and the cancel method for any other selector value.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.view.View;

import de.rendavia.mticket.model.manifest.Message;

public final class MessageViewClickListener implements View.OnClickListener
{
    public final MessagesHandler handler;
    public final Context context;
    public final Message message;

    public final int selector;

    public MessageViewClickListener(MessagesHandler handler, Context context, Message message, int selector)
    {
        this.selector = selector;
        this.handler = handler;
        this.message = message;
        this.context = context;
    }

    @Override
    public void onClick(View view)
    {
        switch (selector)
        {
            case 0:
                handler.handleNeverShowAgainClick(context, message, view);
                break;
            // Any selector other than 0, including negative values, is treated as cancel.
            default:
                handler.handleCancelClick(context, message, view);
                break;
        }
    }

}
