/*
 * Lists the payment methods the user can pick or manage, grouped into categories and shown through
 * PaymentListAdapter. Inside the purchase flow the list comes from the cart price response; when
 * called standalone it is loaded from the server in onStart, and pull-to-refresh reloads it.
 * Responses to adding, removing or setting a default payment, and results from the payment
 * parameter screen, all feed refreshPaymentList, which regroups the payments, rebinds the adapter
 * and updates the cart context. A tap is routed to the parameter screen, an add request or the
 * summary screen, depending on standalone mode and whether the payment is stored. The grouped
 * categories are kept in mCategories and saved in the instance state so they survive recreation.
 */
package de.rendavia.mticket.buyticket.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.FeatureChecker;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.cache.UrlDrawableCache;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.PaymentListContainer;
import de.rendavia.mticket.model.payment.PaymentMethodAddRequestBody;
import de.rendavia.mticket.model.payment.PaymentMethodAddResponse;
import de.rendavia.mticket.model.payment.PaymentMethodListResponse;
import de.rendavia.mticket.model.payment.PaymentMethodRemoveResponse;
import de.rendavia.mticket.model.payment.PaymentMethodSetDefaultResponse;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.modelutils.BlockUtils;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.payment.PaymentMethodListRequest;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Payment list screen.
 */
public class PaymentListFragment extends BasePaymentFragment
        implements UrlDrawableCache.Listener, SwipeRefreshLayout.OnRefreshListener, PaymentCallback, DefaultPaymentCallback {

    @NonNull
    public static final String TAG = "PaymentListFragment";

    /**
     * Request code under which PaymentParameterFragment reports back through onActivityResult.
     */
    private static final int REQUEST_PAYPARAMETER = 31;

    private static final String KEY_CATEGORIES =
            PaymentListFragment.class.getName() + ".CATEGORIES";

    private RecyclerView paymentList;
    private SwipeRefreshLayout paymentRefreshLayout;
    private EosUiText missingPaymentsTextView;
    /**
     * Null means not loaded yet; onStart uses that to decide whether to request the list.
     */
    private ArrayList<PaymentCategory> mCategories = null;
    private PaymentListAdapter paymentListAdapter;
    private FeatureChecker mFeatureChecker;

    /**
     * Default constructor
     */
    public PaymentListFragment() {
        super();
    }

    /**
     * Constructor
     *
     * @param calledStandalone <code>true</code> if fragment was called standalone without appended
     *                         form components
     */
    public PaymentListFragment(boolean calledStandalone) {
        super(calledStandalone);
    }

    /**
     * The payment argument is ignored; after a default is set the whole list is reloaded.
     */
    private static void refreshAfterDefaultSet(PaymentListFragment paymentListFragment, Payment p) {
        paymentListFragment.onRefresh();
    }

    @Override
    protected void cleanupRequest() {
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
    }

    @Override
    public boolean handlePaymentAddInfo(final PaymentMethodAddRequestBody paymentMethodRequestBody,
                                        final PaymentMethodAddResponse paymentMethodResponse) {
        if (paymentMethodResponse != null) {
            // On validation errors, only global errors that carry a message are joined, one per
            // line, shown in a dialog and tracked, and the method returns false.
            if (paymentMethodResponse.hasErrors()) {
                StringBuilder sb = new StringBuilder();

                for (ValidationError validationError : paymentMethodResponse.getErrors()) {
                    if (validationError.isGlobalError() && validationError.hasErrorMessage()) {
                        sb.append(validationError.getErrorMessage());
                        sb.append("\n");
                    }
                }

                CustomErrorDialog.build(mActivity, sb.toString()).show();
                Tracking.getTracker().trackErrorEvent("global", sb.toString());
            } else {
                boolean performed = super.handlePaymentAddInfo(paymentMethodRequestBody, paymentMethodResponse);

                // When the response carries browser data the add continues elsewhere, so the list
                // is not refreshed yet.
                if (!paymentMethodResponse.hasBrowserData()) {
                    refreshPaymentList(paymentMethodResponse.getPaymentList());
                }

                return performed;
            }
        }
        return false;
    }

    /**
     * Handle result and pass to list creator.
     *
     * @param paymentMethodListResponse Used response
     */
    public void handlePaymentList(PaymentMethodListResponse paymentMethodListResponse) {
        if (paymentMethodListResponse != null) {
            refreshPaymentList(paymentMethodListResponse.getPaymentList());
        }
    }

    @Override
    public void handlePaymentRemoveInfo(PaymentMethodRemoveResponse paymentMethodResponse) {
        // Touches were blocked while the request ran and are re-enabled before the response is
        // handled.
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        super.handlePaymentRemoveInfo(paymentMethodResponse);

        if (paymentMethodResponse != null) {
            refreshPaymentList(paymentMethodResponse.getPaymentList());
        }
    }

    @Override
    public void handlePaymentSetDefaultInfo(PaymentMethodSetDefaultResponse paymentMethodResponse, DefaultPaymentCallback defaultPaymentCallback) {
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        super.handlePaymentSetDefaultInfo(paymentMethodResponse, defaultPaymentCallback);
        if (paymentMethodResponse != null) {
            refreshPaymentList(paymentMethodResponse.getPaymentList());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case REQUEST_PAYPARAMETER: {
                if (resultCode == Activity.RESULT_OK) {
                    String action = data.getAction();
                    if (action != null
                            && (action.equals("de.tickeos.mobile.android.payment.added") || action.equals(
                            "de.tickeos.mobile.android.payment.removed") || action.equals(
                            "de.tickeos.mobile.android.payment.setdefault"))) {
                        // The updated payment list arrives in the result intent as a parcelable
                        // container.
                        PaymentListContainer container = data.getParcelableExtra("payment.list");

                        if (container != null && container.getPaymentList() != null) {
                            refreshPaymentList(container.getPaymentList());
                            if (action.equals("de.tickeos.mobile.android.payment.added")) {
                                // Counts stored payments in the new list; when exactly one is
                                // stored, the just-added payment must be it, so in the purchase
                                // flow the summary opens with it right away. With two or more
                                // stored, e.g. after adding a second card, the list stays shown.
                                int amountAddedPayments = 0;
                                Payment lastAddedPayment = null;
                                for (Payment payment : container.getPaymentList()) {
                                    if (payment.isStored()) {
                                        ++amountAddedPayments;
                                        lastAddedPayment = payment;
                                    }
                                }
                                if (amountAddedPayments == 1 && !isCalledStandalone()) {
                                    showSummaryFragment(lastAddedPayment);
                                }
                            }
                        } else {
                            // payment parameter screen was opened while the payment list wasn't completely retrieved
                            // -> action on payment results in a not filled payment container
                            // -> retrigger the payment list loading
                            mCategories = null;
                            // The request is sent only while resumed; otherwise the null
                            // categories make onStart load the list again in standalone mode.
                            if (isResumed()) {
                                paymentRefreshLayout.setRefreshing(true);
                                executePaymentMethodListRequest();
                            }
                        }
                    }
                }
                break;
            }

            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    private void executePaymentMethodListRequest() {
        // The list response goes to handlePaymentList and errors to this fragment's onError, and
        // the request is run as the current request of the base fragment.
        PaymentMethodListRequest paymentMethodListRequest = new PaymentMethodListRequest(mActivity);

        executeAsCurrentRequest(new RequestHandlerExtension<PaymentMethodListResponse>(
                new RequestResultCallback<PaymentMethodListResponse>() {
                    @Override
                    public void onSuccess(PaymentMethodListResponse response) {
                        handlePaymentList(response);
                    }

                    @Override
                    public void onError(HttpResponseStatus status) {
                        PaymentListFragment.this.onError(status);
                    }
                }) {}, paymentMethodListRequest);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(getString(R.string.eos_ms_headline_payment_list));
        // The headline is set before the navigation bar is hidden.
        getNavigationController().hide();
    }

    @Override
    public void onAttach(Context context) {
        // Registers for resource downloads so the list redraws in onResourceDownloadFinished;
        // onDetach unregisters.
        TickeosLibraryInternal.addResourceDownloadListener(this);
        super.onAttach(context);
    }

    @Override
    public void onClick(Payment model) {
        // Availability is checked again at click time; a non-zero result means required features
        // are missing and the tap is ignored.
        if (mFeatureChecker.isAvailable(model.getNeededFeatures())
                !=
                0) {
            return;
        }

        Tracking.getTracker().trackListItemEvent(
                getString(R.string.eos_ms_tickeos_tracking_payment_list_listitem_payment),
                model.getId()
        );
        selectPayment(model);
    }

    /**
     * Standalone: a stored payment opens its parameter screen, a storable one is added, anything
     * else is only logged. In the purchase flow: an unstored but storable payment is added, every
     * other payment goes straight to the summary.
     */
    private void selectPayment(@NonNull Payment model) {
        if (isCalledStandalone()) {
            if (model.isStored()) {
                showPaymentParameterFragment(model);
            } else if (model.isStorableStandalone()) {
                addPayment(model);
            } else {
                LogCat.e(TAG, "selectPayment: no action for payment "+model);
            }
        } else {
            if (!model.isStored() && model.isStorableStandalone()) {
                addPayment(model);
            } else {
                showSummaryFragment(model);
            }
        }
    }

    private void addPayment(Payment model) {
        // Already stored payments are never added again.
        if (model.isStored()) return;

        // Payments with visible input fields need the parameter screen; otherwise the hidden
        // fields are filled automatically and the add request is sent directly.
        if (model.hasLayoutBlocks()
                && BlockUtils.containsVisibleFields(model.getLayoutBlocks())
        ) {
            showPaymentParameterFragment(model);
            return;
        }

        HashMap<String, String> fields = new HashMap<>(3);
        PaymentUtil.fillHiddenFields(mActivity, model, fields);

        // Blocks touches and shows the spinner until a response handler or cleanupRequest clears
        // them.
        WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        paymentRefreshLayout.setRefreshing(true);
        executePaymentAddRequest(
                new PaymentMethodAddRequestBody(model.getId(), fields));
    }

    private void showPaymentParameterFragment(Payment model) {
        PaymentParameterFragment paymentParamFragment = new PaymentParameterFragment(model, isCalledStandalone());
        // Makes the parameter screen return its result to onActivityResult under
        // REQUEST_PAYPARAMETER.
        paymentParamFragment.setTargetFragment(this, REQUEST_PAYPARAMETER);
        getEosFragmentManager().performFragmentTransaction(paymentParamFragment,
                "PaymentParameterFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Saved categories take priority; in the purchase flow they are otherwise derived from the
        // cart price response, and standalone they stay null until onStart loads them.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_CATEGORIES)) {
                mCategories = savedInstanceState.getParcelableArrayList(KEY_CATEGORIES);
            }
        }

        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
        if (mCategories == null && !isCalledStandalone() && cartPriceResponse != null) {
            mCategories = categorizePayments(cartPriceResponse.getPaymentMethods());
        }

        // A new checker is made for each view; onResume clears its cache so availability is
        // rechecked when the screen returns.
        mFeatureChecker = new FeatureChecker(getContext());
        View v = inflater.inflate(R.layout.eos_ms_fragment_paymentlist, container, false);
        paymentList = v.findViewById(R.id.paymentList);
        paymentRefreshLayout = v.findViewById(R.id.paymentRefreshLayout);
        paymentRefreshLayout.setColorSchemeColors(EosViewUtils.getThemeColor(getContext(), R.attr.eosUiColorPrimary));
        missingPaymentsTextView = v.findViewById(R.id.missingPaymentsTextView);
        paymentRefreshLayout.setOnRefreshListener(this);
        paymentListAdapter = new PaymentListAdapter(mFeatureChecker, this, this);


        paymentList.addItemDecoration(new PaymentListDivider((int) getResources().getDimension(R.dimen.eos_ms_eos_payment_list_vertical_element_space)));
        // The adapter gets its rows before it is attached; null categories give an empty list.
        paymentListAdapter.setList(mCategories, getLogoResources());
        paymentList.setAdapter(paymentListAdapter);

        return v;
    }

    @Override
    public void onDefaultPaymentSet(Payment p) {
        // After the server sets the default, the list is reloaded via onRefresh.
        executePaymentSetAsDefaultRequest(p, payment -> refreshAfterDefaultSet(PaymentListFragment.this, payment));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TickeosLibraryInternal.removeResourceDownloadListener(this);
    }

    @Override
    public void onDrawableLoaded(String url, Drawable drawable) {
        if (paymentList != null) {
            // A logo finished downloading, so all rows are rebound to pick it up; the null check
            // skips this before the view exists.
            paymentListAdapter.notifyDataSetChanged();

            paymentList.invalidate();
        }
    }

    @Override
    public void onRefresh() {
        // Hides the empty-list message; refreshPaymentList shows it again if the response has no
        // payments.
        missingPaymentsTextView.setVisibility(View.GONE);
        executePaymentMethodListRequest();
    }

    /**
     * Callback for downloaded data resources
     *
     * @param successful Flag if download was successful
     */
    @Override
    public void onResourceDownloadFinished(boolean successful) {
        super.onResourceDownloadFinished(successful);
        if (paymentList != null) {
            paymentListAdapter.notifyDataSetChanged();

            paymentList.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mFeatureChecker.clearCache();
        Tracking.getTracker().trackPageEvent((Activity) getContext(),
                getString(R.string.eos_ms_tickeos_tracking_view_payment_list)
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(KEY_CATEGORIES, mCategories);
    }


    @Override
    public void onStart() {
        super.onStart();
        UrlDrawableCache.getDefault().addListener(this);
        // Runs after onCreateView, so the refresh layout exists; only standalone mode loads from
        // the server, and only when nothing was restored.
        if (isCalledStandalone() && mCategories == null) {
            paymentRefreshLayout.setRefreshing(true);
            executePaymentMethodListRequest();
        }
    }

    @Override
    public void onStop() {
        // Stops the spinner and the drawable callbacks while the screen is not visible.
        paymentRefreshLayout.setRefreshing(false);
        UrlDrawableCache.getDefault().removeListener(this);
        super.onStop();
    }

    private ArrayList<PaymentCategory> categorizePayments(List<Payment> payments) {
        // The second argument is true in the purchase flow. A null or empty list shows a
        // no-payment-methods error dialog, tracks it and yields an empty category list.
        if (payments != null && payments.size() > 0) {
            return PaymentCategoryCreator.categorizePayments(mActivity, !isCalledStandalone(), payments);
        }

        CustomErrorDialog.build(mActivity, R.string.eos_ms_error_no_payment_methods).show();
        Tracking.getTracker().trackErrorEvent("global", getString(R.string.eos_ms_error_no_payment_methods));

        return new ArrayList<>();
    }

    private void refreshPaymentList(List<Payment> payments) {
        // A null list leaves the old categories in place and shows the missing-payments message
        // instead.
        if (payments != null) {
            mCategories = categorizePayments(payments);
            paymentListAdapter.setList(mCategories, getLogoResources());
            paymentRefreshLayout.setRefreshing(false);

            updatePaymentListInCartContext(payments);
        } else {
            missingPaymentsTextView.setVisibility(View.VISIBLE);
        }
    }

    private void updatePaymentListInCartContext(List<Payment> payments) {
        CartContext cartContext = getCartContextProvider().getCartContext();
        // The cart's payment methods are replaced only when the cart context already holds some.
        if (cartContext != null && cartContext.hasPaymentMethods()) {
            cartContext.setPaymentMethods(payments);
        }
    }

    private void showSummaryFragment(Payment payment) {
        Fragment currentFragment = getEosFragmentManager().getFragment(
                "SummaryFragment");
        // If a summary screen is already on the back stack it gets the payment and the stack pops
        // back to it; otherwise the payment is put in the cart context and a new summary screen is
        // pushed.
        if (currentFragment != null) {
            SummaryFragment summaryFragment = (SummaryFragment) currentFragment;
            summaryFragment.setPayment(payment);
            getEosFragmentManager().popBackStack("SummaryFragment");
        } else {
            getCartContextProvider().getCartContext().setPayment(payment);

            SummaryFragment newlyCreatedSummaryFragment = new SummaryFragment();
            getEosFragmentManager().performFragmentTransaction(newlyCreatedSummaryFragment,
                    "SummaryFragment");
        }
    }
}
