/*
 * Runs the customer data form in two modes, chosen by whether the session is authenticated.
 * onStart shows fields given to the constructor or fetches them, showFields builds the field
 * handler, and the save button validates, posts the values and routes the reply to field errors, a
 * suggestion list or onSaved. Every request goes through execute, which drops results once the
 * fragment is detached. A non-null mFieldHandler marks the form as ready and gates the save
 * button.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.model.customer.CustomerDataFieldsResponse;
import de.rendavia.mticket.model.customer.CustomerDataSaveResponse;
import de.rendavia.mticket.model.customer.Suggestion;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.request.BaseHttpRequest;
import de.rendavia.mticket.request.customer.CustomerDataFieldsRequest;
import de.rendavia.mticket.request.customer.CustomerDataSaveRequest;
import de.rendavia.mticket.request.customer.CustomerRegistrationRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.GeneralFieldHandler;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal data form. Without a login it registers a new customer and returns the user name
 * and password ("customerUsername", "customerPassword") for the automatic login; with a login it
 * saves the customer's changed data and returns the user name and the caller's extras. Values the
 * backend suggests instead of an entry are offered in a list.
 */
public class CustomerDataFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "CustomerDataFragment";

    /**
     * Given by the constructor or fetched in onStart, and kept by the fragment across view
     * recreation.
     */
    private CustomerDataFieldsResponse mFieldsResponse;
    /**
     * Set only by the constructor and marked on the fields once they exist.
     */
    private List<ValidationError> mErrors;
    private LinearLayout mInflationArea;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private LayoutBlockManager mLayoutBlockManager;
    /**
     * Null until showFields runs for the current view; onStart, onClick, setupNavigation and
     * onAuthRequired all test it.
     */
    FieldHandler mFieldHandler;

    public CustomerDataFragment() {
    }

    /**
     * Asks for the account fields a purchase is missing, with the backend's errors shown on them.
     */
    public CustomerDataFragment(ArrayList<ValidationError> errors, CustomerDataFieldsResponse fieldsResponse) {
        mErrors = errors;
        mFieldsResponse = fieldsResponse;
    }

    @Override
    public boolean isAuthenticationRequired() {
        // False because the form also serves registration, which comes before any login.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eos_ms_fragment_customer_data, container, false);
        mProgressBar = view.findViewById(R.id.tickeos_progressbar_big_bar);
        mProgressText = view.findViewById(R.id.tickeos_progressbar_big_text);
        mInflationArea = view.findViewById(R.id.tickeos_customer_data_inflation_area);
        mProgressbarHorizontal = (RelativeLayout) view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = view.findViewById(R.id.progressbar_text);
        mLayoutBlockManager = new LayoutBlockManager(this, mInflationArea, false);
        // A new view holds no fields yet, so the handler is reset and onStart rebuilds the form
        // into it.
        mFieldHandler = null;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // With a layout on hand only a missing handler triggers a rebuild, so a plain stop and
        // start keeps the existing fields and their input.
        if (mFieldsResponse != null) {
            if (mFieldHandler == null) {
                showFields();
            }
        } else {
            showProgress(true);
            // The layout is fetched on each start until one has arrived; on failure the dialog
            // shows the HTTP status and the form stays empty.
            execute(new CustomerDataFieldsRequest(mActivity), result -> {
                showProgress(false);
                if (result.getResponse().isSuccessful()) {
                    mFieldsResponse = result.getResult();
                    showFields();
                } else {
                    CustomErrorDialog.build(mActivity, result.getResponse().getHttpResponseStatus()).show();
                }
            });
        }
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().show();
        getNavigationController().setHeadline(isRegistration() ? R.string.eos_ms_headline_register : R.string.eos_ms_headline_customer_data);
        getNavigationController().updateButton(getString(R.string.eos_ms_button_save), this);
        // Save stays disabled until the fields exist, since onClick needs the handler.
        getNavigationController().setButtonEnabled(mFieldHandler != null);
    }

    private boolean isRegistration() {
        // Evaluated on each call, so the headline and the request type follow the session as it is
        // now.
        return !MobileShopSession.isAuthenticated(getContext());
    }

    private void showFields() {
        mLayoutBlockManager.clear();
        // Cleared first so a second call does not add the blocks twice.
        mLayoutBlockManager.addBlocks(mFieldsResponse.getLayoutBlocks());
        mFieldHandler = new GeneralFieldHandler(mActivity, mLayoutBlockManager.getBlocks(), null, null);
        if (mErrors != null) {
            mFieldHandler.setErrors(mErrors);
        }
        getNavigationController().setButtonEnabled(true);
    }

    /**
     * The navigation bar's save button.
     */
    @Override
    public void onClick(View v) {
        // Local checks run first, and no request is sent while any field is invalid.
        if (mFieldHandler == null || mFieldHandler.hasLocalErrors(true)) {
            return;
        }
        final JsonObject values = new JsonObject();
        mFieldHandler.putFieldValues(values, true, false);
        // Captured now so the reply is handled in the mode the request was sent in, even if the
        // session changes meanwhile.
        final boolean registration = isRegistration();
        BaseHttpRequest<CustomerDataSaveResponse> request = registration
                ? new CustomerRegistrationRequest(mActivity, values)
                : new CustomerDataSaveRequest(mActivity, values);
        // Disabled so a second submit cannot start while the request runs; both outcomes enable it
        // again.
        getNavigationController().setButtonEnabled(false);
        updateProgressBar(true, "");
        execute(request, result -> {
            updateProgressBar(false, "");
            getNavigationController().setButtonEnabled(true);
            CustomerDataSaveResponse response = result.getResult();
            // A null result means the request itself failed, so its HTTP status is shown; field
            // errors come before suggestions, and only the first suggestion is offered, so the
            // user saves again to see any further one.
            if (response == null) {
                CustomErrorDialog.build(mActivity, result.getResponse().getHttpResponseStatus()).show();
            } else if (!response.getErrors().isEmpty()) {
                mFieldHandler.setErrors(response.getErrors());
            } else if (!response.getSuggestions().isEmpty()) {
                showSuggestion(response.getSuggestions().get(0));
            } else {
                onSaved(response, values, registration);
            }
        });
    }

    private void showSuggestion(final Suggestion suggestion) {
        final SuggestionAdapter adapter = new SuggestionAdapter(mActivity, suggestion);
        new AlertDialog.Builder(mActivity)
                .setAdapter(adapter, (dialog, which) -> {
                    // The choice is wrapped as block, then field, then value, e.g. block "address"
                    // and field "zip" give {"address":{"zip":"12345"}}, so fillFields writes only
                    // that one field.
                    JsonObject field = new JsonObject();
                    field.addProperty(suggestion.getField(), adapter.getItem(which).getValue());
                    JsonObject block = new JsonObject();
                    block.add(suggestion.getBlock(), field);
                    mFieldHandler.fillFields(block);
                })
                .setNegativeButton(R.string.eos_ms_dialog_cancel, null)
                .show();
    }

    private void onSaved(CustomerDataSaveResponse response, JsonObject values, boolean registration) {
        Intent data = new Intent();
        data.putExtra("customerUsername", response.getUsername());
        if (registration) {
            // Read back from the submitted values under the "customer" object, so registration
            // needs the password field there.
            data.putExtra("customerPassword", values.getAsJsonObject("customer").get("password").getAsString());
        }
        // Extras given in the arguments are handed back unchanged to the caller.
        if (getArguments() != null && getArguments().containsKey(EXTRA_EXTRAS)) {
            data.putExtra(EXTRA_EXTRAS, (Bundle) getArguments().getParcelable(EXTRA_EXTRAS));
        }
        deliverResult(Activity.RESULT_OK, data);
        popBackStackOrFinishActivity();
    }

    private void showProgress(boolean visible) {
        mInflationArea.setVisibility(visible ? View.GONE : View.VISIBLE);
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressText.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressText.setText(R.string.eos_ms_progress_passwordchange_fields);
    }

    private interface ResultListener<T> {
        void onResult(RequestFailureInfo<T> result);
    }

    private <T> void execute(BaseHttpRequest<T> request, final ResultListener<T> listener) {
        new RequestTask<T>(new RequestTask.RequestCallback<T>() {
            @Override
            public void onRequestResult(RequestFailureInfo<T> result) {
                // Results arriving after detachment are dropped so no view or activity of a
                // removed fragment is touched.
                if (isAdded()) {
                    listener.onResult(result);
                }
            }

            @Override
            public void onAuthRequired() {
                // This callback does not reach the listener, so both progress indicators are reset
                // here and save is enabled again only if the form exists.
                if (isAdded()) {
                    showProgress(false);
                    updateProgressBar(false, "");
                    getNavigationController().setButtonEnabled(mFieldHandler != null);
                }
            }
        }).execute(request, TAG);
    }
}
