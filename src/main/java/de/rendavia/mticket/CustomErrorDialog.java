/*
 * Builds AlertDialog builders for error dialogs on top of the shared CustomDialog builder, titled
 * with the generic error string by default. For an HttpResponseStatus, setupResponseStatus first
 * has getMessage map the status code to a title, a default message and possibly a Wi-Fi settings
 * button. A server-supplied error dialog, if present, then replaces the message and adds buttons
 * through setupActions, setButton and getButtonListener. The Throwable overload wraps the
 * exception in a fresh HttpResponseStatus and takes the same path.
 */
package de.rendavia.mticket;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.common.DeviceUtils;
import de.rendavia.mticket.dialog.DialogAction;
import de.rendavia.mticket.helper.StringUtils;
import de.rendavia.mticket.model.error.DialogActionInfo;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.tickeos.mobile.android.R;

import java.util.List;

public class CustomErrorDialog extends CustomDialog {

    private static final String TAG = "CustomErrorDialog";

    /**
     * Row n lists the button slots used for n server actions, filled in list order. For example,
     * two actions put the first on the neutral button and the second on the positive button; more
     * than three actions use the last row, so only the first three appear.
     */
    private static final int[][] BUTTON_INDICES = {
            {},
            {DialogInterface.BUTTON_NEUTRAL},
            {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE},
            {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE},
    };

    /**
     * @param context Context
     * @param title   Title
     * @param message Message
     */
    @Deprecated
    public CustomErrorDialog(Context context, String title, String message) {
        super(context, title, message);
    }

    public static AlertDialog.Builder build(Context context) {
        return CustomDialog.build(context).setTitle(R.string.eos_ms_error);
    }

    /**
     * Only "action" entries get a listener, built from the "identifier" value in their content
     * map; "cancel" and every other type give the button no listener of its own.
     */
    private static DialogInterface.OnClickListener getButtonListener(Context context, DialogActionInfo dialog) {
        if ("action".equals(dialog.getType())) {
            return DialogAction.createFromIdentifier(context, (String) dialog.getContent().get("identifier"));
        } else if ("cancel".equals(dialog.getType())) {
            return null;
        }
        return null;
    }

    /**
     * Starts from the app-version-outdated title and the no-internet message, and each case
     * overrides one or both. A null builder skips the title and settings button, so only the text
     * is computed. A server message that StringUtils.isGraphic accepts replaces the localized
     * text.
     */
    public static CharSequence getMessage(final Context context, HttpResponseStatus responseStatus,
                                          @Nullable AlertDialog.Builder builder) {
        int title = R.string.eos_ms_error_app_version_outdated_title;
        int message = R.string.eos_ms_error_network_no_internet;
        int buttonTitle = 0;
        switch (responseStatus.getStatusCode()) {
            case 0:
                // Status 0 with a connection shows "unreachable"; without one it keeps the
                // no-internet message and offers the settings button, the only case that sets
                // buttonTitle.
                if (DeviceUtils.isConnectedToInternet(context)) {
                    message = R.string.eos_ms_error_network_unreachable;
                    title = R.string.eos_ms_error_network_unreachable_title;
                } else {
                    title = R.string.eos_ms_error_network_unreachable_title;
                    buttonTitle = R.string.eos_ms_dialog_settings;
                }
                break;

            case 1:
                message = R.string.eos_ms_error_network_no_http_response;
                buttonTitle = 0;
                title = R.string.eos_ms_error_network_unreachable_title;
                break;

            case 2:
                message = R.string.eos_ms_error_network_connection_timeout;
                buttonTitle = 0;
                title = R.string.eos_ms_error_network_unreachable_title;
                break;

            case 3:
                message = R.string.eos_ms_error_network_socket_timeout;
                buttonTitle = 0;
                title = R.string.eos_ms_error_network_unreachable_title;
                break;

            // Keeps the default no-internet message and changes only the title.
            case 4:
                buttonTitle = 0;
                title = R.string.eos_ms_error_network_unreachable_title;
                break;

            case 5:
                message = R.string.eos_ms_error_invalid_signature;
                buttonTitle = 0;
                title = R.string.eos_ms_error_network_unreachable_title;
                break;

            case 400:
                message = R.string.eos_ms_error_request_structure_wrong;
                buttonTitle = 0;
                title = R.string.eos_ms_error_unknown_error_occured_title;
                break;

            case 401:
                message = R.string.eos_ms_error_wrong_auth;
                buttonTitle = 0;
                title = R.string.eos_ms_error_wrong_auth_title;
                break;

            case 404:
                message = R.string.eos_ms_error_not_found;
                buttonTitle = 0;
                title = R.string.eos_ms_error_network_unreachable_title;
                break;

            case 500:
                message = R.string.eos_ms_error_internal_server_error;
                buttonTitle = 0;
                title = R.string.eos_ms_error_internal_server_error_title;
                break;

            case 503:
                message = R.string.eos_ms_error_system_maintenance;
                buttonTitle = 0;
                title = R.string.eos_ms_error_system_maintenance_title;
                break;

            // Statuses 409 and 410 leave the title at its app-version-outdated default.
            case 409:
                message = R.string.eos_ms_error_app_version_outdated;
                buttonTitle = 0;
                break;

            case 410:
                message = R.string.eos_ms_error_os_version_outdated;
                buttonTitle = 0;
                break;

            default:
                message = R.string.eos_ms_error_unknown_error_occured;
                buttonTitle = 0;
                title = R.string.eos_ms_error_unknown_error_occured_title;
                break;
        }

        // Only the title and the optional button go on the builder here; the caller sets the
        // returned message.
        if (builder != null) {
            builder.setTitle(title);
            if (buttonTitle != 0) {
                if (buttonTitle == R.string.eos_ms_dialog_settings) {
                    builder.setPositiveButton(R.string.eos_ms_dialog_settings,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system Wi-Fi settings through the captured context
                                    // when the button is tapped.
                                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                    context.startActivity(i);
                                }
                            });
                }
            }
        }

        CharSequence text = context.getText(message);
        CharSequence serverMessage = responseStatus.getServerMessage();
        return StringUtils.isGraphic(serverMessage) //
                ? responseStatus.getServerMessage() //
                : text;
    }

    /**
     * An index outside the three button constants sets nothing.
     */
    private static void setButton(AlertDialog.Builder builder, int index, CharSequence title, DialogInterface.OnClickListener listener) {
        switch (index) {
            case DialogInterface.BUTTON_NEUTRAL:
                builder.setNeutralButton(title, listener);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                builder.setNegativeButton(title, listener);
                break;
            case DialogInterface.BUTTON_POSITIVE:
                builder.setPositiveButton(title, listener);
                break;
        }
    }

    /**
     * Math.min clamps the row, so five actions use row 3 and zero actions set no buttons; i walks
     * the action list in step with the slots.
     */
    private static void setupActions(AlertDialog.Builder builder, Context context, List<DialogActionInfo> actions) {
        // select button layout
        int[] indices = BUTTON_INDICES[Math.min(actions.size(), BUTTON_INDICES.length - 1)];

        // assign button functions
        int i = 0;
        for (int index : indices) {
            DialogActionInfo dialogAction = actions.get(i++);
            CharSequence buttonLabel = dialogAction.getLabel();
            DialogInterface.OnClickListener listener = getButtonListener(context, dialogAction);
            setButton(builder, index, buttonLabel, listener);
        }
    }

    private static AlertDialog.Builder setupResponseStatus(AlertDialog.Builder builder, Context context,
                                                           HttpResponseStatus responseStatus) {
        // getMessage runs first, so a positive button from a server action set afterwards replaces
        // the Wi-Fi settings button on the same slot.
        CharSequence message = getMessage(context, responseStatus, builder);
        if (responseStatus.getErrorDialog() != null) {
            ErrorDialogInfo dialog = responseStatus.getErrorDialog();
            // A non-null message from the error dialog overrides the status-derived text,
            // including any server message chosen by getMessage.
            message = dialog.getMessage() != null //
                    ? dialog.getMessage() : message;

            // set buttons
            setupActions(builder, context, dialog.getActions());
        }
        // The message is set only here, after every override has been applied.
        builder.setMessage(message);
        return builder;
    }

    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The new status object carries only the exception, so the dialog comes from whatever status
     * HttpResponseStatus derives from it.
     */
    public static AlertDialog.Builder build(Context context, Throwable t) {
        HttpResponseStatus responseStatus = new HttpResponseStatus();
        responseStatus.setException(t);
        return build(context, responseStatus);
    }

    public static AlertDialog.Builder build(Context context, HttpResponseStatus responseStatus) {
        AlertDialog.Builder builder = build(context);
        setupResponseStatus(builder, context, responseStatus);

        return builder;
    }

    /**
     * Gives a plain error dialog with the default error title and no buttons.
     */
    public static AlertDialog.Builder build(Context context, CharSequence message) {
        return build(context).setMessage(message);
    }

    public static AlertDialog.Builder build(Context context, @StringRes int messageResId) {
        return build(context).setMessage(messageResId);
    }

}
