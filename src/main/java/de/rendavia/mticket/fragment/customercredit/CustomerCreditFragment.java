/*
 * Shows the signed-in customer's credit as server-supplied layout blocks. Each time the fragment
 * starts, it disables the navigation button, shows the large progress bar and runs a
 * CustomerCreditRequest on a RequestTask. The callback acts only while the fragment is visible.
 * There it hides the progress views, re-enables the button, and on HTTP 200 stores the response
 * and renders its blocks into the inflation area. Any other status shows an error dialog and
 * tracks the message, and a missing response is only logged. The large progress bar and the
 * inflation area are toggled so that only one of them is visible.
 */
package de.rendavia.mticket.fragment.customercredit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.customer.CustomerCreditResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.customer.CustomerCreditRequest;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;
import de.rendavia.ticketkauf.service.RequestTask.RequestCallback;
import de.tickeos.mobile.android.R;

public class CustomerCreditFragment extends BaseFragment {

    public static final String TAG = "CustomerCreditFragment";
    protected LinearLayout mInflationArea;
    protected CustomerCreditResponse mResponse;
    protected ProgressBar mProgressBar;
    protected TextView mProgressText;

    @Override
    public boolean isAuthenticationRequired() {
        // The screen is always marked as needing a signed-in user.
        return true;
    }

    /**
     * Requests the customer credit from the server
     */
    private void executeRequest() {
        // The button stays disabled until the callback re-enables it.
        getNavigationController().setButtonEnabled(false);
        updateProgressBar(true, "");
        showBigProgressBar(R.string.eos_ms_progress_passwordchange_fields);
        CustomerCreditRequest request = new CustomerCreditRequest(mActivity);
        RequestTask<CustomerCreditResponse> task = new RequestTask<>(mCreditsListener);
        // The task is tagged with TAG.
        task.execute(request, TAG);
    }

    /**
     * Inflate the response layout using a LayoutBlocks manager
     */
    private void inflateLayoutBlocks() {
        // Clearing first means a repeat load on the next start replaces the old blocks instead of
        // appending to them; a null response leaves the area empty.
        mInflationArea.removeAllViews();

        if (mResponse == null) {
            LogCat.e(TAG, "Server returning invalid response");
            return;
        }
        LayoutBlockManager mngr = new LayoutBlockManager(this, mInflationArea, false);
        mngr.addBlocks(mResponse.getLayoutBlocks());
    }

    private final RequestCallback<CustomerCreditResponse> mCreditsListener = new RequestCallback<CustomerCreditResponse>() {

        @Override
        public void onRequestResult(RequestFailureInfo<CustomerCreditResponse> result) {
            // A result that arrives while the fragment is not visible is dropped, so the progress
            // bar and the disabled button stay as they are until the next start runs a new
            // request.
            if (isVisible()) {
                hideBigProgressBar();
                updateProgressBar(false, "");
                getNavigationController().setButtonEnabled(true);
                // A null response means no HTTP status is available, so neither the data nor an
                // error dialog is shown.
                if (result.getResponse() != null) {
                    HttpResponseStatus status = result.getResponse().getHttpResponseStatus();
                    if (status.getStatusCode() == 200) {
                        mResponse = result.getData();
                        inflateLayoutBlocks();
                    } else {
                        CustomErrorDialog.build(mActivity, status).show();
                        // The tracked text is the same message the dialog builds from the status,
                        // recorded under the "global" category.
                        Tracking.getTracker().trackErrorEvent("global", CustomErrorDialog.getMessage(getActivity(), status, null).toString());
                    }
                } else {
                    LogCat.e(TAG, "reponse object is NULL!");
                }
            }
        }

        @Override
        public void onAuthRequired() {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eos_ms_fragment_customer_credit, container, false);
        mProgressBar = v.findViewById(R.id.tickeos_progressbar_big_bar);
        mProgressText = v.findViewById(R.id.tickeos_progressbar_big_text);
        mInflationArea = v.findViewById(R.id.tickeos_customer_credit_inflation_area);
        // These two progress fields are not declared in this class, so they come from
        // BaseFragment.
        mProgressbarHorizontal = (RelativeLayout) v.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = v.findViewById(R.id.progressbar_text);
        return v;
    }

    public void hideBigProgressBar() {
        // Hiding the progress views brings back the inflation area, the reverse of
        // showBigProgressBar.
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.GONE);
        mInflationArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running the request in onStart refetches the credit every time the screen becomes
        // started again, for example on returning from the background.
        executeRequest();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(R.string.eos_ms_headline_customer_credit);
        getNavigationController().hideButton();
    }

    public void showBigProgressBar(int textId) {
        // The inflation area is hidden while loading, so stale blocks are not shown next to the
        // progress text.
        mInflationArea.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setText(textId);
        mProgressText.setVisibility(View.VISIBLE);
    }
}
