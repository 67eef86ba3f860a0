/*
 * Editing screen for the customer's login credentials: on start it fetches a field layout from the
 * backend unless the form is already built, inflates the layout blocks into the inflation area and
 * wraps them in a GeneralFieldHandler. The save button sends the field values as JSON; the reply
 * shows a success dialog, attaches field errors, or shows an error dialog, and a server "LOGOUT"
 * next action logs out a registered user and leaves the screen. A user edit sets userMustSave,
 * which makes back press ask to save or leave through CustomerLoginDialogClickListener. Saving
 * needs the fields request to have finished first, since it works only when mFieldHandler is set.
 */
package de.rendavia.mticket.fragment.password;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomDialog;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.CustomInfoDialog;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.model.password.CustomerLoginCredentialsFieldsResponse;
import de.rendavia.mticket.model.password.CustomerLoginCredentialsSaveResponse;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.password.CustomerLoginCredentialsFieldsRequest;
import de.rendavia.mticket.request.password.CustomerLoginCredentialsSaveRequest;
import de.rendavia.mticket.session.LoggingLogoutCallback;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.GeneralFieldHandler;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;
import de.tickeos.mobile.android.R;

import java.util.List;

public class CustomerLoginCredentialsFragment extends BaseFragment implements View.OnClickListener,
        LayoutFieldManager.OnFieldValueChangedListener, TickeosActivity.OnBackPressedListener
{

    /**
     * Used both as the log tag and as the name the requests run under.
     */
    public static final String TAG = "CustomerLoginCredentialsFragment";

    // views
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private LinearLayout mInflationArea;

    // layouts
    private LayoutBlockManager mLayoutBlockManager;
    /**
     * Null until the fields request has built the form; the fetch in onStart, the enabled state of
     * the save button and the save request all depend on it.
     */
    FieldHandler mFieldHandler;

    /**
     * True while blocks are being added, so the change events fired during setup do not count as
     * user edits.
     */
    private boolean layoutFieldsInitializing;
    /**
     * Set by the first real user edit; it drives the bottom hint and the unsaved-changes dialog on
     * back press.
     */
    private boolean userMustSave;

    @Override
    public boolean isAuthenticationRequired()
    {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Takes the info item out of the menu built so far, so this screen does not show it.
        menu.removeItem(R.id.tickeos_main_menu_info);
        return;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle)
    {
        View view = inflater.inflate(R.layout.eos_ms_fragment_passwordchange, container, false);

        // setup, initialize views
        mProgressBar = view.findViewById(R.id.tickeos_progressbar_big_bar);
        mProgressText = view.findViewById(R.id.tickeos_progressbar_big_text);
        mInflationArea = view.findViewById(R.id.tickeos_passwordchange_inflation_area);

        mProgressbarHorizontal = (RelativeLayout)view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = (TextView)view.findViewById(R.id.progressbar_text);

        mLayoutBlockManager = new LayoutBlockManager(this, mInflationArea, false);
        // A new view brings a new, empty layout manager, so the handler is reset and onStart
        // fetches the fields again to rebuild the form.
        mFieldHandler = null;

        return view;
    }

    @Override public void onStart()
    {
        super.onStart();

        // send fields request unless the form is already built
        if (mFieldHandler == null) {
            executeFieldsRequest();
        }

        // From now on, back presses reach onBackPressed here first, so unsaved edits can be
        // caught.
        mActivity.setLocalOnBackPressedListener(this);
    }

    @Override
    protected void setupNavigation() {
        // setup and show navigation
        getNavigationController().show();
        getNavigationController().setHeadline(R.string.eos_ms_headline_passwordchange);
        getNavigationController().updateButton(getString(R.string.eos_ms_button_save), this);

        // disable save button until fields are loaded and ready to be edited by user
        getNavigationController().setButtonEnabled(mFieldHandler != null);
        // The hint text appears only once the user has edited something; otherwise it is cleared.
        getNavigationController().setBottomNavigationHint(userMustSave ? getString(R.string.eos_ms_customer_data_hint_text) : "");
    }

    /**
     * ########### Client - backend request section #############
     */

    private void executeFieldsRequest()
    {
        // The save button stays off while fields load, and the big progress bar hides the
        // inflation area until the reply arrives.
        getNavigationController().setButtonEnabled(false);
        updateProgressBar(true, "");
        getNavigationController().setBottomNavigationHint("");

        // prepare, show and update big progress bar
        showBigProgressBar(R.string.eos_ms_progress_passwordchange_fields);

        // build http request and send to backend
        BaseHttpRequest request = new CustomerLoginCredentialsFieldsRequest(mActivity);
        executeRequest(request, mPasswordChangeFieldsListener);
    }

    private final RequestTask.RequestCallback<CustomerLoginCredentialsFieldsResponse> mPasswordChangeFieldsListener = new RequestTask.RequestCallback<CustomerLoginCredentialsFieldsResponse>()
    {

        @Override
        public void onAuthRequired()
        {
        }

        @Override
        public void onRequestResult(RequestFailureInfo<CustomerLoginCredentialsFieldsResponse> result)
        {
            // A reply that arrives when the fragment is not visible is dropped; mFieldHandler
            // stays null, so the next onStart requests the fields again.
            if (!isVisible()) {
                return;
            }

            // stop progress animation
            hideBigProgressBar();
            updateProgressBar(false, "");

            // reenable save button
            getNavigationController().setButtonEnabled(true);

            if (userMustSave) {
                getNavigationController().setButtonEnabled(true);
                getNavigationController().setBottomNavigationHint(getString(R.string.eos_ms_customer_data_hint_text));
            }


            if (result.getResponse() != null) {
                HttpResponseStatus responseStatus = result.getResponse().getHttpResponseStatus();
                // Only status 200 builds the form; any other status gets an error dialog and a
                // tracked error event, and the form stays unbuilt.
                if (responseStatus.getStatusCode() == 200) {
                    // .. perform device layout creation
                    inflateLayoutBlocks(result.getResult().getLayoutBlocks());
                } else {
                    // .. or handle error
                    CustomErrorDialog.build(mActivity, responseStatus).show();
                    Tracking.getTracker().trackErrorEvent("global", CustomErrorDialog.getMessage(getActivity(), responseStatus, null).toString());
                }
            } else {
                LogCat.e(TAG, "onRequestResult: reponse object is null");
            }
        }
    };

    private void inflateLayoutBlocks(List<BaseLayoutBlock> layoutBlocks)
    {
        layoutFieldsInitializing = true;
        // Any earlier blocks are removed first, so a second load replaces the form instead of
        // adding to it.
        mLayoutBlockManager.clear();
        // On a null block list the area stays empty and mFieldHandler stays null, so pressing save
        // does nothing.
        if (layoutBlocks == null) {
            LogCat.e(TAG, "Server returning invalid response");
            return;
        }

        mLayoutBlockManager.addBlocks(layoutBlocks);
        // The handler is built from the blocks the manager now holds, with this fragment as the
        // listener for field changes.
        mFieldHandler = new GeneralFieldHandler(mActivity, mLayoutBlockManager.getBlocks(), null, this);
        layoutFieldsInitializing = false;
    }

    private void executeSaveRequest()
    {
        if (mFieldHandler != null) {
            // Nothing is sent if the form is not built or if the field check reports local errors.
            if (!mFieldHandler.hasLocalErrors(true)) {
                getNavigationController().setButtonEnabled(false);
                // Touches are blocked while the save runs; the save callback lifts the block.
                WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
                updateProgressBar(true, getString(R.string.eos_ms_dialog_progress_wait_passwordchange_save));
                getNavigationController().setBottomNavigationHint("");
                JsonObject fieldValues = new JsonObject();
                // The current field values are written into the JSON object that becomes the save
                // request body.
                mFieldHandler.putFieldValues(fieldValues, false, false);

                LogCat.v(TAG, "executeSaveRequest()");
                // build http request and send to backend
                BaseHttpRequest request = new CustomerLoginCredentialsSaveRequest(mActivity, fieldValues);
                executeRequest(request, mPasswordChangeSaveListener);
            }
        }
    }

    private final RequestTask.RequestCallback<CustomerLoginCredentialsSaveResponse> mPasswordChangeSaveListener = new RequestTask.RequestCallback<CustomerLoginCredentialsSaveResponse>() {

        private void logoutUser() {
            // The server-requested logout runs only when the current session uses a registered
            // auth type.
            if (MobileShopSession.isCurrentAuthTypeRegistered(getContext())) {
                MobileShopSession.logout(getContext(), true, new LoggingLogoutCallback());
            }
        }

        @Override
        public void onAuthRequired() {
            LogCat.w(TAG, "onAuthRequired");
        }

        @Override
        public void onRequestResult(RequestFailureInfo<CustomerLoginCredentialsSaveResponse> result) {
            // The save is over, so the window takes touches again and progress ends.
            if (getActivity() != null) {
                WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
                getNavigationController().setButtonEnabled(true);
            }
            updateProgressBar(false, "");
            if (result.getResponse() == null)
            {
                LogCat.e(TAG, "onRequestResult: password change reponse is null");
                return;
            }

            HttpResponseStatus responseStatus = result.getResponse().getHttpResponseStatus();
            // A missing parsed result counts as an error whatever the status code, and gets the
            // error dialog and tracking.
            if (result.getResult() == null) {
                // .. or handle error
                CustomErrorDialog.build(mActivity, responseStatus).show();
                Tracking.getTracker().trackErrorEvent("global", CustomErrorDialog.getMessage(getActivity(), responseStatus, null).toString());
            } else {
                // check request result
                CustomerLoginCredentialsSaveResponse response = result.getResult();

                // set when the success dialog is shown, which leaves the screen on its own
                boolean logoutAckByServer = false;
                // Dialogs and field errors are shown only while visible; the logout check below
                // still runs when the fragment is not visible.
                if (isVisible()) {

                    // clear progress animation
                    hideBigProgressBar();

                    // Success needs both status 200 and a response without errors; a server
                    // message, when present, replaces the default success text.
                    if ((responseStatus.getStatusCode() == 200) && (!response.hasErrors())) {

                        String message = getString(R.string.eos_ms_passwordchange_saved_successful_msg);
                        if (response.hasMessage()) {
                            message = response.getMessage();
                        }

                        if (response.hasUsername()) {
                            // The username in the session follows a username returned by the save.
                            MobileShopSession.updateUsername(mActivity, response.getUsername());
                        }

                        AlertDialog.Builder builder = CustomInfoDialog.build(mActivity);
                        builder.setMessage(message);
                        builder.setTitle(null);
                        // Closing the success dialog leaves the screen, which is why
                        // logoutAckByServer stops a second leave below.
                        builder.setOnDismissListener(dialog -> popBackStackOrFinishActivity());
                        // Type 2 falls into the listener's default branch, so the button only
                        // dismisses the dialog and the dismiss listener does the leaving.
                        CustomDialog.setDefaultButton(builder, R.string.eos_ms_dialog_set, new CustomerLoginDialogClickListener(CustomerLoginCredentialsFragment.this, 2)).show();
                        logoutAckByServer = true;
                    } else {

                        // Server field errors are attached to their fields when a form exists;
                        // otherwise the generic error dialog is shown.
                        if ((mFieldHandler != null) && response.hasErrors()) {
                            mFieldHandler.setErrors(response.getErrors());
                        } else {
                            CustomErrorDialog.build(mActivity, responseStatus).show();
                            Tracking.getTracker().trackErrorEvent("global", CustomErrorDialog.getMessage(getActivity(), responseStatus, null).toString());
                        }
                    }
                }

                // check for next action, soft logout, server sends mandatory action to logout user

                if ((response.getNextAction() != null) && "LOGOUT".equalsIgnoreCase(response.getNextAction().getAction())) {

                    LogCat.w(TAG, "Logout requested by server!");
                    logoutUser();

                    if (!logoutAckByServer) {
                        popBackStackOrFinishActivity();
                    }
                }

            }
        }
    };

    /**
     * Each request gets its own RequestTask named after TAG; the task is returned but the calls in
     * this class ignore it.
     */
    private <T> RequestTask<T> executeRequest(BaseHttpRequest<T> request, RequestTask.RequestCallback<T> listener)
    {
        RequestTask<T> task = new RequestTask<>(listener);
        task.executeWithName(request, TAG);
        return task;
    }

    /**
     * ########### UI and utility section #############
     */


    public void showBigProgressBar(int messageId)
    {
        // The big progress bar and the form area take turns on screen: showing one hides the
        // other.
        mInflationArea.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setText(messageId);
        mProgressText.setVisibility(View.VISIBLE);
    }

    public void hideBigProgressBar()
    {
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        mInflationArea.setVisibility(View.VISIBLE);
    }

    @Override // navigation button click event
    public void onClick(View view)
    {
        // Focus is taken off the current field before saving, the same as in the save path of the
        // back dialog.
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }

        executeSaveRequest();
    }

    @Override
    public void onFieldValueChanged(LayoutFieldManager layoutFieldManager) {
        // Changes fired while the form is being built are ignored; any later change marks the form
        // unsaved and turns the save button on.
        if (!layoutFieldsInitializing) {
            userMustSave = true;
            getNavigationController().setButtonEnabled(true);
            getNavigationController().setBottomNavigationHint(getString(R.string.eos_ms_customer_data_hint_text));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed (true) only when visible with unsaved edits; false lets the activity
        // handle it as usual.
        if (isVisible() && userMustSave) {
            AlertDialog.Builder builder =
                    CustomInfoDialog.build(mActivity).setMessage(getString(R.string.eos_ms_customer_data_save_dialog_text)).setTitle(null);
            // Type 0 routes the positive button to saveFromBackDialog, and type 1 routes the
            // negative button to leaveWithoutSaving.
            builder.setPositiveButton(R.string.eos_ms_button_save, new CustomerLoginDialogClickListener(this, 0));
            builder.setNegativeButton(R.string.eos_ms_customer_data_save_dialog_button_dismiss, new CustomerLoginDialogClickListener(this, 1));
            builder.setNeutralButton("", null);
            builder.show();
            return true;
        }
        return false;
    }

    // "save" in the unsaved changes dialog
    private void saveFromBackDialog(DialogInterface dialog, int which) {
        // The dialog is closed first, then the same focus clear and save as the navigation button.
        dialog.dismiss();
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            focusedView.clearFocus();
        }
        executeSaveRequest();
    }

    // "dismiss" in the unsaved changes dialog
    private void leaveWithoutSaving(DialogInterface dialog, int which) {
        popBackStackOrFinishActivity();
    }

    /**
     * Static entry points let CustomerLoginDialogClickListener reach the private save and leave
     * paths.
     */
    public static void onSaveClicked(CustomerLoginCredentialsFragment fragment, DialogInterface dialog, int which) {
        fragment.saveFromBackDialog(dialog, which);
    }

    public static void onDismissClicked(CustomerLoginCredentialsFragment fragment, DialogInterface dialog, int which) {
        fragment.leaveWithoutSaving(dialog, which);
    }

    // button of the dialog shown after a successful save
    public static void onOkClicked(CustomerLoginCredentialsFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
