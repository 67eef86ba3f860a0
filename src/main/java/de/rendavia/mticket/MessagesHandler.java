/*
 * Shows manifest messages in three forms: an AlertDialog, a fullscreen layout with an HTML
 * WebView, or an inline card. It wires each action button to a click handler and records each
 * message's display history. An action's type string ("web", "store", "cancel",
 * "never-show-again") decides whether the registered listener is told to open a link or close the
 * view, and whether a cancel or never-show-again entry is written. History changes start from
 * getHistory and are persisted by background AsyncTasks: shown and never-show-again entries go
 * through the save task, cancellations through the update task. The public setListener must be
 * called before a message is built, because no click handlers are attached while the listener is
 * null.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.model.manifest.MessageAction;
import de.rendavia.mticket.model.manifest.MessageHistory;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;

import java.util.Date;

public class MessagesHandler
{

    public static final String TAG = "MessagesHandler";

    /**
     * Latest history save task, started for shown and never-show-again entries; a newer save
     * cancels it if it is still running.
     */
    private AsyncTask<?, ?, ?> mMessageHistorySaveDBTask;
    /**
     * Latest history update task, started only for cancellations; it is tracked apart from the
     * save task, so a cancel does not abort a pending save.
     */
    private AsyncTask<?, ?, ?> mMessageHistoryUpdateDBTask;
    private AlertDialog.Builder builder;
    /**
     * Dialog from the last createDialogMessage call, dismissed before the next dialog is built so
     * that only one is open at a time.
     */
    private AlertDialog mDialog;
    /**
     * Receiver of link and close notifications; while it is null, buttons get no handlers and
     * dialog clicks do nothing beyond the dialog's own dismissal.
     */
    private MessagesHandlerInterface listener;

    /**
     * Maps an action's position to a dialog button slot: 0 is positive, 1 is negative and 2 is
     * neutral, so any other index adds no button. Each button's click goes through the private
     * setListener dispatcher.
     */
    private void createActionItemStandardDialog(Context context, AlertDialog.Builder builder, MessageAction action,
            Message message, int itemCur)
    {
        String title = action.getTitle();
        if( itemCur == 0 )
        {
            builder.setPositiveButton(title, (dialog, which) -> handlePositiveDialogClick(context, message, action, dialog, which));
        }
        else if( itemCur == 1 )
        {
            builder.setNegativeButton(title, (dialog, which) -> handleNegativeDialogClick(context, message, action, dialog, which));
        }
        // Slot 2 is checked with its own if rather than an else-if, but the values are exclusive,
        // so at most one button is set per call.
        if( itemCur == 2 )
        {
            builder.setNeutralButton(title, (dialog, which) -> handleNeutralDialogClick(context, message, action, dialog, which));
        }
    }

    /**
     * Attaches a click handler to a fullscreen or inline button according to the action type; an
     * unknown type leaves the button without a handler.
     */
    private void createActionItems(Context context, final EosUiButton button, final MessageAction action,
            final Message message)
    {
        // The handlers below call listener methods directly, so no handlers are attached until a
        // listener is registered.
        if( listener == null )
        {
            return;
        }

        switch( action.getType() )
        {
            case "web" :
                button.setOnClickListener(v -> handleOpenWebLinkClick(action, message, context, v));
                break;
            case "cancel" :
                button.setOnClickListener(v -> handleCancelClick(context, message, v));
                break;
            case "store" :
                button.setOnClickListener(v -> handleOpenStoreLinkClick(action, message, context, v));
                break;
            case "never-show-again" :
                button.setOnClickListener(v -> handleNeverShowAgainClick(context, message, v));
                break;
            default :
                break;
        }
    }

    /**
     * Returns the message's own history when it has one, otherwise a new empty MessageHistory, so
     * callers can always set fields on the result.
     */
    private MessageHistory getHistory(Message message)
    {
        if( message.getHistory() != null )
        {
            return message.getHistory();
        }
        else
        {
            return new MessageHistory();
        }
    }

    /**
     * All three dialog button handlers ignore which button was pressed and delegate to the
     * action-type dispatch in setListener.
     */
    void handlePositiveDialogClick(Context context, Message message, MessageAction action, DialogInterface dialog, int which)
    {
        setListener(context, message, action, dialog);
    }

    void handleNegativeDialogClick(Context context, Message message, MessageAction action, DialogInterface dialog, int which)
    {
        setListener(context, message, action, dialog);
    }

    void handleNeutralDialogClick(Context context, Message message, MessageAction action, DialogInterface dialog, int which)
    {
        setListener(context, message, action, dialog);
    }

    /**
     * Passes the link to the listener; a fullscreen_launch message is also closed and recorded as
     * canceled, while inline messages stay visible.
     */
    void handleOpenWebLinkClick(MessageAction action, Message message, Context context, View v)
    {
        listener.notifyMessageOpenWebLinkClicked(action.getLink());
        if( message.getType().equals("fullscreen_launch") )
        {
            listener.notifyMessageFullscreenDialogCancelClick();
            messageCanceled(context, message);
        }
    }

    void handleOpenStoreLinkClick(MessageAction action, Message message, Context context, View v)
    {

        listener.notifyMessageOpenStoreLinkClicked(action.getLink());
        if( message.getType().equals("fullscreen_launch") )
        {
            listener.notifyMessageFullscreenDialogCancelClick();
            messageCanceled(context, message);
        }
    }

    /**
     * Persists never-show-again first, then tells the listener to close the view that matches the
     * message type; any other type is persisted but no view is closed.
     */
    void handleNeverShowAgainClick(Context context, Message message, View v)
    {
        messageNeverShowAgain(context, message);
        if( message.getType().equals("inline_dashboard") || message.getType().equals(
                "inline_cart") )
        {
            listener.notifyMessageInlineDialogCancelClick();
        }
        if( message.getType().equals("fullscreen_launch") )
        {
            listener.notifyMessageFullscreenDialogCancelClick();
        }
    }

    /**
     * Same flow as never-show-again, but it records a cancellation through the update task
     * instead.
     */
    void handleCancelClick(Context context, Message message, View v)
    {
        messageCanceled(context, message);
        if( message.getType().equals("inline_dashboard") || message.getType().equals(
                "inline_cart") )
        {
            listener.notifyMessageInlineDialogCancelClick();
        }
        if( message.getType().equals("fullscreen_launch") )
        {
            listener.notifyMessageFullscreenDialogCancelClick();
        }
    }

    /**
     * Stamps the history with the message id, the current session id from MessagesChecker and the
     * current time, then hands it to the update task.
     */
    private void messageCanceled(Context ctx, Message msg)
    {
        // ServiceUtils.getRealTime is read as milliseconds for the Date constructor.
        long msBla              = ServiceUtils.getRealTime();
        Date date               = new java.util.Date(msBla);
        String curSeddionId     = MessagesChecker.getInstance()
                                                 .getCurrentSessionId(ctx);
        MessageHistory history  = getHistory(msg);

        history.setId(msg.getId());
        history.setLastCancelSessionId(curSeddionId);
        history.setLastCancelDate(date);

        updateMessageHistoryFromDB(ctx, history);
    }

    /**
     * Sets only the id and the never-show-again flag; the other history fields keep whatever
     * getHistory returned.
     */
    private void messageNeverShowAgain(Context ctx, Message msg)
    {
        MessageHistory history = getHistory(msg);
        history.setId(msg.getId());
        history.setNeverShowAgain(true);

        saveMessageHistoryFromDB(ctx, history);
    }

    /**
     * Stamps the shown date and session, then saves. A never-show-again click that follows soon
     * after cancels this save if it is still running.
     */
    private void messageShown(Context ctx, Message msg)
    {
        long msBla              = ServiceUtils.getRealTime();
        Date date               = new java.util.Date(msBla);
        String curSeddionId     = MessagesChecker.getInstance()
                                                 .getCurrentSessionId(ctx);
        MessageHistory history  = getHistory(msg);

        history.setId(msg.getId());
        history.setLastShownDate(date);
        history.setLastShownSessionId(curSeddionId);

        saveMessageHistoryFromDB(ctx, history);
    }

    /**
     * The previous save is canceled even when ctx is null, in which case no new task replaces it
     * and the field keeps the canceled task.
     */
    private void saveMessageHistoryFromDB(Context ctx, MessageHistory history)
    {
        if( mMessageHistorySaveDBTask != null )
        {
            mMessageHistorySaveDBTask.cancel(true);
        }

        // do not start new AsyncTask if context is null
        if( ctx == null )
        {
            return;
        }

        // The task gets the application context rather than the caller's context.
        mMessageHistorySaveDBTask = new MessageHistorySaveDBTask( ctx.getApplicationContext(), history )
                                            .execute();
    }

    /**
     * Button i shows the title of the i-th non-cancel action and gets that action's click handler,
     * so i must be below that list's size.
     */
    private void showButton(Context context, int i, EosUiButton button, Message message)
    {
        button.setVisibility(View.VISIBLE);
        button.setText(message.getActionButtonsWithoutCancel()
                              .get(i)
                              .getTitle());
        createActionItems(context, button, message.getActionButtonsWithoutCancel()
                                                  .get(i), message);
    }

    /**
     * Mirrors saveMessageHistoryFromDB but tracks its task in the update field.
     */
    private void updateMessageHistoryFromDB(Context ctx, MessageHistory history)
    {
        if( mMessageHistoryUpdateDBTask != null )
        {
            mMessageHistoryUpdateDBTask.cancel(true);
        }

        // do not start new AsyncTask if context is null
        if( ctx == null )
        {
            return;
        }

        mMessageHistoryUpdateDBTask = new MessageHistoryUpdateDBTask( ctx.getApplicationContext(), history )
                                              .execute();
    }

    /**
     * Builds a fresh builder each call. Title and content are set only when non-null, and up to
     * three actions are mapped to button slots, so with five actions only the first three appear.
     */
    public void createDialogMessage(Context context, Message message)
    {
        builder = new AlertDialog.Builder(context);

        // Only the dialog tracked by this handler is dismissed.
        if( mDialog != null )
        {
            mDialog.dismiss();
        }

        String title = message.getTitle();
        if( title != null )
        {
            builder.setTitle(title);
        }

        String content = message.getContent();
        if( content != null )
        {
            builder.setMessage(content);
        }

        if( message.getActions() != null )
        {
            if( message.getActions()
                       .size() > 0 )
            {
                createActionItemStandardDialog(context, builder, message.getActions()
                                                                        .get(0), message, 0);
            }
            if( message.getActions()
                       .size() > 1 )
            {
                createActionItemStandardDialog(context, builder, message.getActions()
                                                                        .get(1), message, 1);
            }
            if( message.getActions()
                       .size() > 2 )
            {
                createActionItemStandardDialog(context, builder, message.getActions()
                                                                        .get(2), message, 2);
            }
        }

        // With no actions, a cancel action titled with the localized cancel string fills the
        // positive slot, so the dialog always has at least one button.
        if( message.getActions() == null || message.getActions()
                                                   .size() == 0 )
        {
            MessageAction action = new MessageAction();
            action.setType("cancel");
            action.setTitle(context.getResources()
                                   .getString(R.string.eos_ms_dialog_cancel));

            createActionItemStandardDialog(context, builder, action, message, 0);
        }
        builder.setCancelable(true);
        // Back press or an outside tap (cancelable is true) records a cancellation just like a
        // cancel button.
        builder.setOnCancelListener(dialog -> messageCanceled(context, message));
        // The shown entry is saved before the dialog is displayed.
        messageShown(context, message);
        mDialog = builder.show();
    }

    /**
     * Renders HTML content in the layout's WebView and shows up to three non-cancel action buttons
     * plus an optional cancel button.
     */
    public void createFullscreenDialogMessage(Context context, Message message, RelativeLayout content)
    {
        WebView view = content.findViewById(R.id.webview);
        EosUiButton button_1                    = content.findViewById(R.id.message_fullscreen_button_1);
        EosUiButton button_2                    = content.findViewById(R.id.message_fullscreen_button_2);
        EosUiButton button_3                    = content.findViewById(R.id.message_fullscreen_button_3);
        EosUiButton button_cancel               = content.findViewById(R.id.message_fullscreen_button_cancel);

        // HTML is loaded with an empty base URL and no history URL.
        view.loadDataWithBaseURL("", message.getContent(), "text/html", "UTF-8", "");

        // All buttons are hidden first, so buttons left over from an earlier message with more
        // actions do not stay visible.
        button_1.setVisibility(View.GONE);
        button_2.setVisibility(View.GONE);
        button_3.setVisibility(View.GONE);
        button_cancel.setVisibility(View.GONE);

        if( message.getActionButtonsWithoutCancel() != null )
        {
            if( message.getActionButtonsWithoutCancel()
                       .size() > 0 )
            {
                showButton(context, 0, button_1, message);
            }
            if( message.getActionButtonsWithoutCancel()
                       .size() > 1 )
            {
                showButton(context, 1, button_2, message);
            }
            if( message.getActionButtonsWithoutCancel()
                       .size() > 2 )
            {
                showButton(context, 2, button_3, message);
            }
        }

        // The cancel button takes its label from the cancel action's title and is shown only when
        // that action exists.
        if( message.getActionCancel() != null )
        {
            button_cancel.setText(message.getActionCancel()
                                         .getTitle());
            createActionItems(context, button_cancel, message.getActionCancel(), message);
            button_cancel.setVisibility(View.VISIBLE);
        }
        messageShown(context, message);
    }

    /**
     * Fills the inline card's headline and subtitle from title and content, each hidden when null,
     * then lays out the buttons as in the fullscreen form.
     */
    public void createInlineMessage(Context context, Message message, ViewGroup content)
    {
        TextView message_inline_headline    = content.findViewById(R.id.message_inline_headline);
        TextView message_inline_subtitle    = content.findViewById(R.id.message_inline_subtitle);
        EosUiButton button_1                = content.findViewById(R.id.message_inline_button_1);
        EosUiButton button_2                = content.findViewById(R.id.message_inline_button_2);
        EosUiButton button_3                = content.findViewById(R.id.message_inline_button_3);
        EosUiButton button_cancel           = content.findViewById(R.id.message_inline_button_cancel);

        message_inline_headline.setVisibility(View.GONE);
        message_inline_subtitle.setVisibility(View.GONE);
        button_1.setVisibility(View.GONE);
        button_2.setVisibility(View.GONE);
        button_3.setVisibility(View.GONE);
        button_cancel.setVisibility(View.GONE);

        String title = message.getTitle();
        if( title != null )
        {
            message_inline_headline.setText(title);
            message_inline_headline.setVisibility(View.VISIBLE);
        }

        String content_msg = message.getContent();
        if( content_msg != null )
        {
            message_inline_subtitle.setText(content_msg);
            message_inline_subtitle.setVisibility(View.VISIBLE);
        }

        if( message.getActionButtonsWithoutCancel() != null )
        {
            if( message.getActionButtonsWithoutCancel()
                       .size() > 0 )
            {
                showButton(context, 0, button_1, message);
            }
            if( message.getActionButtonsWithoutCancel()
                       .size() > 1 )
            {
                showButton(context, 1, button_2, message);
            }
            if( message.getActionButtonsWithoutCancel()
                       .size() > 2 )
            {
                showButton(context, 2, button_3, message);
            }
        }

        // The cancel button gets its handler and becomes visible; its label is not taken from the
        // action here.
        if( message.getActionCancel() != null )
        {
            createActionItems(context, button_cancel, message.getActionCancel(), message);
            button_cancel.setVisibility(View.VISIBLE);
        }

        messageShown(context, message);
    }

    /**
     * Must be called before any create method for fullscreen and inline buttons to react.
     */
    public void setListener(final MessagesHandlerInterface listener)
    {
        this.listener = listener;
    }

    /**
     * Handles dialog buttons: link actions only notify the listener, while cancel and
     * never-show-again record history and dismiss the dialog.
     */
    private void setListener(Context context, Message message, MessageAction action, DialogInterface dialog)
    {
        if( listener == null )
        {
            return;
        }

        switch( action.getType() )
        {
            case "store" :
                listener.notifyMessageOpenStoreLinkClicked(action.getLink());
                break;
            case "web" :
                listener.notifyMessageOpenWebLinkClicked(action.getLink());
                break;
            case "cancel" :
                messageCanceled(context, message);
                dialog.dismiss();
                break;
            case "never-show-again" :
                messageNeverShowAgain(context, message);
                dialog.dismiss();
                break;
            default :
                break;
        }
    }
}
