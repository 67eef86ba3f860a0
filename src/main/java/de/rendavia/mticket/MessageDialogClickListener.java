/*
 * Turns a dialog button press into a call to one of three MessagesHandler methods. The message,
 * action and context are captured when the listener is built. The dialog and the pressed button
 * index are passed on unchanged.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;

import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.model.manifest.MessageAction;

/**
 * Dialog button listener for a {@code Message}; the {@code selector} decides
 * which {@code MessagesHandler} callback is invoked.
 */
public final class MessageDialogClickListener implements DialogInterface.OnClickListener
{

    public final MessagesHandler handler;
    public final Context context;
    public final Message message;
    public final MessageAction action;

    /**
     * 0 picks the positive handler and 1 the negative one. Every other value, not only 2, goes to
     * the neutral handler.
     */
    public final int selector;

    public MessageDialogClickListener(MessagesHandler handler, Context context, Message message, MessageAction action, int selector)
    {
        this.selector = selector;
        this.handler = handler;
        this.context = context;
        this.message = message;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        switch (selector)
        {
            case 0:
                handler.handlePositiveDialogClick(context, message, action, dialogInterface, i);
                break;
            case 1:
                handler.handleNegativeDialogClick(context, message, action, dialogInterface, i);
                break;
            // The button index i is not checked, so the selector alone decides which handler runs.
            default:
                handler.handleNeutralDialogClick(context, message, action, dialogInterface, i);
                break;
        }
    }
}
