/*
 * Drives a ticket purchase from a cart screen: it shows a cart menu item, routes to login or to
 * the summary, and sends the buy request. executeBuyRequest runs its checks first: confirmation
 * login, payment init, then forgotten products. fireOrRefireBuyRequest sends the request, and
 * handleProductBuyInfo branches on the response into a payment app, a browser step, payment
 * parameters, error screens or the finished purchase. Screens and apps started on the way answer
 * through onActivityResult or the MobilePay callbacks, which recover the buy body from a result
 * bundle or mAppBuyData and re-enter executeBuyRequest via retryBuyRequest. Cart state comes from
 * a CartContext, either passed in the arguments or taken from the shared CartContextStorage.
 */
package de.rendavia.mticket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.basecart.InsertLocationDbTask;
import de.rendavia.mticket.buyticket.basecart.ReplaceCreditsDbTask;
import de.rendavia.mticket.buyticket.payment.PaymentParameterFragment;
import de.rendavia.mticket.buyticket.payment.PaymentStoringManager;
import de.rendavia.mticket.buyticket.payment.PaymentUtil;
import de.rendavia.mticket.buyticket.payment.QuickCheckoutPaymentRepository;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.customtabs.CustomtabsAccessor;
import de.rendavia.mticket.fragment.PurchaseErrorHandler;
import de.rendavia.mticket.fragment.PurchaseErrorHandlerEventListener;
import de.rendavia.mticket.fragment.context.CartContext;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseConfirmationLoginFragment;
import de.rendavia.mticket.fragment.login.purchase.PurchaseLoginFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.googlepay.GooglePayAccessor;
import de.rendavia.mticket.helper.JWTHelper;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.magnes.MagnesAccessor;
import de.rendavia.mticket.mobilepay.MobilePayAccessor;
import de.rendavia.mticket.model.BrowserData;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.credit.CreditInfo;
import de.rendavia.mticket.model.customer.CustomerDataFieldsResponse;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.payment.app.App;
import de.rendavia.mticket.model.payment.app.AppMobilePay;
import de.rendavia.mticket.model.payment.app.GooglePayApp;
import de.rendavia.mticket.model.payment.app.InitParametersGooglePay;
import de.rendavia.mticket.model.payment.app.MobilePayResultCallback;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.session.LoggingLogoutCallback;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.tracking.TrackingCart;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.tickeos.mobile.android.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCartFragment extends BaseFragment implements MobilePayResultCallback, PurchaseErrorHandlerEventListener {

    private static final String TAG = "BaseCartFragment";
    /**
     * Instance-state keys written only when a buy request is still running at save time;
     * onViewCreated reads them to send that body again.
     */
    private static final String KEY_REQUEST_PENDING = BaseCartFragment.class.getName() + ".REQUEST_PENDING";
    private static final String KEY_BUY_REQUEST_BODY = BaseCartFragment.class.getName() + ".BUY_REQUEST_BODY";

    private static final String ARG_PAGE = ProductListFragment.class.getName() + ".PAGE";
    /**
     * When this key is present in the arguments, getCartContextProvider uses the parcelable
     * provider stored under it instead of the shared storage.
     */
    protected static final String ARG_CART_CONTEXT = BaseCartFragment.class.getName() + ".CART_CONTEXT";

    /**
     * Key of the buy body inside the EXTRA_EXTRAS bundle that putBuyData fills and retryBuyRequest
     * reads back.
     */
    private static final String EXTRA_BUY_BODY = BaseCartFragment.class.getName() + ".BUY_BODY";
    private static final String EXTRA_BUY_CONTEXT = BaseCartFragment.class.getName() + ".BUY_CONTEXT";
    /**
     * The buy data kept while a payment app runs: its result does not carry it back.
     */
    private static final String KEY_APP_BUY_DATA = BaseCartFragment.class.getName() + ".APP_BUY_DATA";

    /**
     * Request codes that tell onActivityResult which screen or app answered, so their values must
     * stay distinct from each other.
     */
    private static final int REQUEST_PURCHASE_LOGIN = 23;
    private static final int REQUEST_BROWSER_BUY = 24;
    private static final int REQUEST_BUY_CUSTOMER_DATA_MISSING = 25;
    private static final int REQUEST_PAYMENT_PARAMETER = 26;
    protected static final int REQUEST_BUY_BY_DONE_URL = 27;
    protected static final int REQUEST_MOBILEPAY_PAYMENT = 28;
    public static final int REQUEST_GOOGLE_PAY = 29;
    public static final int REQUEST_FIRST_SUB = 30;

    /**
     * The body last sent or about to be sent; onSaveInstanceState saves it for a pending request
     * and handleAppData stores it as app buy data.
     */
    private BuyRequestBody mBuyRequestBody;
    /**
     * Created once in fireOrRefireBuyRequest and reused for every later request, so it keeps the
     * provider passed on the first call.
     */
    private PurchaseErrorHandler mErrorHandler;
    /**
     * Handler of the most recent buy request; onSaveInstanceState checks it to learn whether a
     * request is still running.
     */
    private RequestHandler<BuyResponse> mRequestHandler;
    /**
     * Restored in onCreate and saved in onSaveInstanceState, so it survives recreation of the
     * fragment while a payment app is in front.
     */
    private Bundle mAppBuyData;

    /**
     * Set to true only in handleBrowserData, when a done URI is registered for the external
     * browser; nothing in this class resets it.
     */
    public boolean mSaveTempCartPriceResponse;

    /**
     * Each holds the last started database task, so that a new one can cancel its predecessor
     * before it starts.
     */
    private AsyncTask<?, ?, ?> mInsertLocationDbTask;
    private AsyncTask<?, ?, ?> mReplaceCreditsDbTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogCat.v(TAG, "onCreate() this=" + this);
        // Brings back the buy data stored before a payment app started, in case the fragment was
        // recreated meanwhile.
        if (savedInstanceState != null) {
            mAppBuyData = savedInstanceState.getBundle(KEY_APP_BUY_DATA);
        }
        // Needed so that onPrepareOptionsMenu is called and can update the cart item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        @SuppressLint("ResourceType") MenuItem cartItem = menu.findItem(R.id.action_cart);
        if (cartItem != null) {
            CartPriceRequestBody requestBody = getGlobalCartContext().getCartPriceRequestBody();

            // The item is hidden when the backend has no cart feature, no one is logged in, there
            // is no cart body, or the cart holds neither products nor a voucher. A cart with only
            // a voucher shows the item but leaves the count untouched.
            if (!BackendManager.getActiveBackend().hasFeatureShoppingCart() ||
                    !MobileShopSession.isAuthenticated(getActivity()) ||
                    requestBody == null ||
                    (requestBody.getCart().getProducts().isEmpty() &&
                    !requestBody.getCart().hasVoucher())) {
                cartItem.setVisible(false);
            } else {

                // The item uses a custom action view, whose clicks do not reach
                // onOptionsItemSelected on their own, hence the listener set below.
                View actionView = cartItem.getActionView();

                TextView ticketNum = actionView.findViewById(R.id.tickeos_menu_item_cart_quantity);
                if (ticketNum != null && !requestBody.getCart().getProducts().isEmpty()) {
                    // The badge shows the number of product entries, so a cart with three products
                    // shows "3", and the same count picks the plural of the spoken description.
                    ticketNum.setText(String.valueOf(requestBody.getCart().getProducts().size()));
                    actionView.setContentDescription(getContext().getResources()
                            .getQuantityString(R.plurals.eos_ms_tickeos_talkback_cart_menu,
                                    requestBody.getCart().getProducts().size(),
                                    requestBody.getCart().getProducts().size()));
                }
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionsItemSelected(cartItem);
                    }
                });
                cartItem.setVisible(true);
            }
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            showSummaryFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The getters return null when there is no provider, while the setters below call through it
     * unchecked and so need one.
     */
    protected CartPriceRequestBody getCartPriceRequestBody() {
        if (getCartContextProvider() == null) {
            return null;
        }
        return getCartContextProvider().getCartContext().getCartPriceRequestBody();
    }

    private CartPriceResponse getCartPriceResponse() {
        if (getCartContextProvider() == null) {
            return null;
        }
        return getCartContextProvider().getCartContext().getCartPriceResponse();
    }

    private void setCartPriceResponse(CartPriceResponse cartPriceResponse) {
        getCartContextProvider().getCartContext().setCartPriceResponse(cartPriceResponse, getContext());
    }

    private void setCartPriceRequestBody(CartPriceRequestBody cartPriceRequestBody) {
        getCartContextProvider().getCartContext().setCartPriceRequestBody(cartPriceRequestBody);
    }

    protected Payment getPayment() {
        if (getCartContextProvider() == null) {
            return null;
        }
        return getCartContextProvider().getCartContext().getPayment();
    }

    private void setPayment(Payment payment) {
        getCartContextProvider().getCartContext().setPayment(payment);
    }

    private MobileShopAuthType getCartAuthType() {
        if (getCartContextProvider() == null) {
            return null;
        }
        return getCartContextProvider().getCartContext().getAuthType();
    }

    private void setCartAuthType(MobileShopAuthType authType) {
        getCartContextProvider().getCartContext().setAuthType(authType);
    }

    /**
     * Arguments holding ARG_CART_CONTEXT select their own provider; every other fragment shares
     * the global storage, which isGlobal later tells apart.
     */
    public CartContextProvider getCartContextProvider() {
        if(getArguments() != null && getArguments().containsKey(ARG_CART_CONTEXT)) {
            return getArguments().getParcelable(ARG_CART_CONTEXT);
        } else {
            return CartContextStorage.getInstance(getContext());
        }
    }

    protected void showSummaryFragment() {
        // The summary needs a login: without one the purchase login comes first and prices the
        // cart for the chosen login (see REQUEST_PURCHASE_LOGIN).
        if (!MobileShopSession.isAuthenticated(getContext())) {
            PurchaseLoginFragment login = new PurchaseLoginFragment(getGlobalCartContext().getCartPriceRequestBody());
            login.setTargetFragment(this, REQUEST_PURCHASE_LOGIN);
            startFragment(login, "PurchaseLoginFragment");
        } else if (getTargetFragment() instanceof SummaryFragment) {
            getEosFragmentManager().popBackStack();
        } else if (mActivity.getEosFragmentManager().getFragment("SummaryFragment") != null) {
            mActivity.getEosFragmentManager().popBackStack("SummaryFragment");
        } else {
            mActivity.getEosFragmentManager().performFragmentTransaction(new SummaryFragment(), "SummaryFragment");
        }
    }

    /**
     * Clears the shared storage even when this fragment works on a provider passed in its
     * arguments.
     */
    public void clearGlobalCartContext() {
        CartContextStorage.getInstance(getContext()).clearCartContext();
    }

    /**
     * The checks run in a fixed order and each one may stop the purchase and start another screen:
     * confirmation login, long-lasting token, payment init, forgotten products. Only when all pass
     * is the request sent. An empty product list throws instead.
     */
    public void executeBuyRequest(CartContextProvider cartContextProvider, final BuyRequestBody requestBody) {
        if (requestBody.getProducts().size() > 0) {
            MobileShopAuthType cartAuthType = cartContextProvider.getCartContext().getAuthType();

            if (cartAuthType == MobileShopAuthType.AUTHORIZATION ||
                    cartAuthType == MobileShopAuthType.USER_PASSWORD) {

                // Password and authorization accounts must confirm each purchase; the confirmation
                // screen gets the provider and body so it can resume the purchase.
                if (!MobileShopSession.hasUserConfirmedPurchase(getContext())) {
                    startFragment(new PurchaseConfirmationLoginFragment(cartContextProvider,
                            requestBody), null);
                    return;
                }
            }

            // Authorization accounts also need a long-lasting token, even after confirming.
            if (cartAuthType == MobileShopAuthType.AUTHORIZATION && !JWTHelper.isJWTLongLasting(getContext())) {
                startFragment(new PurchaseConfirmationLoginFragment(cartContextProvider,
                        requestBody), null);
                return;
            }

            // True only for the Google Pay wallet with unfilled payment fields; its result comes
            // back under REQUEST_GOOGLE_PAY and retries with the stored buy data.
            if (isPaymentInitRequired(cartContextProvider, requestBody)) {
                initPayment(cartContextProvider, requestBody);
                return;
            }
            // Returns how many products were removed from the buy body. If it is one or more,
            // nothing is sent: the dialog explains it and its button leaves this screen.
            int checkAndRemoveForgottenProducts = requestBody.checkAndRemoveForgottenProducts();
            if (checkAndRemoveForgottenProducts > 0) {
                // The left operand always prunes the context's cart body too; the summary is
                // refreshed only if that removed something and a summary exists.
                if (cartContextProvider.getCartContext().getCartPriceRequestBody()
                        .checkAndRemoveForgottenProducts() > 0 &&
                        getEosFragmentManager().getFragment("SummaryFragment") != null) {
                   SummaryFragment sumFrag = (SummaryFragment) getEosFragmentManager()
                           .getFragment("SummaryFragment");
                    sumFrag.refreshCart();
                }
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.eos_ms_dialog_buy_product_was_removed_title)
                        .setMessage(getContext().getResources().
                                getString(R.string.eos_ms_dialog_buy_product_was_removed))
                        .setPositiveButton(R.string.eos_ms_dialog_set, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BaseCartFragment.this.popBackStackOrFinishActivity();
                            }
                        })
                        .setCancelable(false)
                        .show();
                return;
            }

            // Kept so that onSaveInstanceState can save it and handleAppData can store it for a
            // payment app.
            mBuyRequestBody = requestBody;

            // Touches stay blocked until doCleanup or handleProductBuyInfo clears the flags again.
            WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());

            // The progress views are looked up in this fragment's view, so the view must exist
            // when a purchase starts.
            mProgressbarHorizontal = getView().findViewById(R.id.progressbar_horizontal);
            mProgressbarText = getView().findViewById(R.id.progressbar_text);
            updateProgressBar(true, getString(R.string.eos_ms_dialog_progress_wait_purchase));

            fireOrRefireBuyRequest(cartContextProvider, requestBody);

        } else {
            throw new IllegalArgumentException("Missing products in buy request");
        }
    }

    /**
     * Hook for subclasses, called before every send and also by onPrePurchaseRetry.
     */
    protected void onPreRequest() {

    }

    /**
     * Hook for subclasses, called from the request's cleanup.
     */
    protected void onPostRequest() {

    }

    /**
     * Builds and sends the buy request; auto logout is turned off so that the callbacks below
     * decide what happens to the session.
     */
    protected void fireOrRefireBuyRequest(
            final CartContextProvider cartContextProvider,
            final BuyRequestBody requestBody) {
        LogCat.i(TAG, "fireOrRefireBuyRequest() ");
        mBuyRequestBody = requestBody;

        onPreRequest();
        TickeosRequest<BuyResponse> request = new BuyRequest(getActivity(), requestBody);

        request.setAutoLogout(false);

        // The error handler gets this fragment as listener, which is why the listener methods
        // further down exist.
        if (mErrorHandler == null) {
            mErrorHandler = new PurchaseErrorHandler(getActivity(), cartContextProvider,
                    this);
        }

        mRequestHandler = new RequestHandler<BuyResponse>(new RequestResultCallback<BuyResponse>() {
            @Override
            public void onError(HttpResponseStatus httpResponseStatus) {

                // Whatever status arrives, the dialog and the tracked message are built for status
                // 401. Password and authorization accounts lose their purchase confirmation and
                // get a button that reopens the confirmation login; other logged-in accounts are
                // logged out.
                MobileShopAuthType loggedInAuthType = MobileShopSession.getAuthType(getContext());
                if (loggedInAuthType == MobileShopAuthType.USER_PASSWORD ||
                        loggedInAuthType == MobileShopAuthType.AUTHORIZATION) {

                    MobileShopSession.setPurchaseConfirmation(getActivity(), false);

                    AlertDialog.Builder builder = CustomErrorDialog.build(getActivity(),
                            new HttpResponseStatus(401));
                    builder.setNeutralButton(R.string.eos_ms_dialog_set, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PurchaseConfirmationLoginFragment fragment = new PurchaseConfirmationLoginFragment(cartContextProvider,
                                    requestBody);
                            startFragment(fragment, null);
                        }
                    });
                    builder.create().show();
                    Tracking.getTracker().trackErrorEvent("global",
                            CustomErrorDialog.getMessage(getActivity(),
                                    new HttpResponseStatus(401), null).toString());

                } else {
                    if (MobileShopSession.getAuthType(getActivity()) != MobileShopAuthType.ANONYMOUS) {
                        MobileShopSession.logout(getActivity(), true, new LoggingLogoutCallback());
                    }

                    CustomErrorDialog.build(getActivity(), new HttpResponseStatus(401)).show();

                    Tracking.getTracker().trackErrorEvent("global",
                            CustomErrorDialog.getMessage(getActivity(),
                                    new HttpResponseStatus(401), null).toString());

                }
            }

            @Override
            public void onSuccess(final BuyResponse buyResponse) {
                handleProductBuyInfo(requestBody, buyResponse);
            }
        }) {
            @Override
            protected void onRequestFailed(RequestFailureInfo<BuyResponse> failureInfo) {
                HttpResponseStatus status = failureInfo.getResponse().getHttpResponseStatus();
                mErrorHandler.onErrorOccured(status, requestBody);
            }

            @Override
            protected void doAuth() {
                PurchaseConfirmationLoginFragment fragment = new PurchaseConfirmationLoginFragment(cartContextProvider, requestBody);
                startFragment(fragment, null);
            }

            @Override
            protected void doCleanup() {

                WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
                updateProgressBar(false, "");

                BaseCartFragment.this.onPostRequest();
            }
        }.executeWithName(request, TAG);
    }

    /**
     * Branch order decides what is handled: an app call, then a browser step, a payment, general,
     * payment or consent errors, product errors, account errors, and only then success. A response
     * with both general and product errors only shows the general ones.
     */
    public void handleProductBuyInfo(BuyRequestBody requestBody, BuyResponse response) {
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        updateProgressBar(false, "");

        // The confirmation is revoked only when the purchase does not go on in an app or browser,
        // so the retry after that step needs no new confirmation.
        if (!response.requiresBrowserRequest() && !response.requiresAppCall()) {
            MobileShopSession.revokePurchaseConfirmation(getActivity(), false);
        }

        if (response.requiresAppCall()) {
            App app = response.getAppData();
            handleAppData(app, response);
        } else if (response.requiresBrowserRequest()) {
            BrowserData data = response.getBrowserData();
            handleBrowserData(data, requestBody);
        } else if (response.getPayment() != null) {
            addPayment(response.getPayment(), requestBody);
        } else if (response.hasGeneralErrors() || response.hasPaymentErrors() || response.hasCustomerConsentErrors()) {
            ArrayList<ValidationError> giveUpErrors = new ArrayList<>();
            giveUpErrors.addAll(response.getGeneralErrors());
            giveUpErrors.addAll(response.getPaymentErrors());
            giveUpErrors.addAll(response.getCustomerConsentErrors());
            // The global context means a regular cart purchase shown in the summary; any other
            // provider is a quick checkout shown on the product screen.
            if (getCartContextProvider().isGlobal()) {
                handleRegularPurchase(giveUpErrors);
            } else {
                handleQuickCheckout(giveUpErrors);
            }
        } else if (response.hasProductErrors()) {
            handleProductErrors(response);
        } else if (response.hasAccountErrors()) {
            handleAccountErrors(requestBody, response);
        } else {

            // A response that passes every error check but has no tickets and no credits is still
            // treated as an unknown error.
            boolean hasTickets = response.getOrder() != null && response.getOrder().hasTickets();
            boolean hasCredits = response.hasCredits();

            if (!hasTickets && !hasCredits) {
                handleUnknownError();
            } else {
                // The payment is stored before the context is cleared, because storePaymentLocally
                // reads the payment from that context.
                trackPurchaseFinished(requestBody);
                storePaymentLocally();
                saveLocation(requestBody);
                handleAnonymousPurchase(requestBody);
                choseTabToShowFromTicketValidityBegin(response);

                clearGlobalCartContext();
                // false marks a finished purchase; onPurchaseCanceled passes true.
                mActivity.getEosFragmentManager().showFragmentAfterPurchase(false);
                TickeosLibraryInternal.notifyListenerPurchaseFinished(hasTickets, hasCredits);
            }
        }
    }

    private void handleUnknownError() {
        // Status -1 stands for the generic error dialog here.
        CustomErrorDialog.build(getActivity(), new HttpResponseStatus(-1)).show();
        Tracking.getTracker().trackErrorEvent("global",
                CustomErrorDialog.getMessage(getActivity(),
                        new HttpResponseStatus(-1), null).toString());
    }

    /**
     * Any ticket in the order makes the valid tab the one shown next, without looking at validity
     * dates; credits are replaced whenever the activity exists.
     */
    private void choseTabToShowFromTicketValidityBegin(BuyResponse response) {
        if (getActivity() != null) {
            if (response.getOrder() != null && response.getOrder().getAnyTicket() != null) {
                TicketListTabId tabId = TicketListTabId.VALID;
                SharedPrefs.saveInteger(getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, tabId.toInt());
            }
            replaceCredits(response.getCredits());
        }
    }

    /**
     * Runs only for anonymous buyers on a backend with both features and with at least one
     * customer field. The checkbox value is read from those fields under the key's string name,
     * and a missing or non-boolean value leaves it false, which clears any stored prefill data.
     */
    private void handleAnonymousPurchase(BuyRequestBody requestBody) {
        if (BackendManager.getActiveBackend().hasFeatureAnonymousPurchase()
                && BackendManager.getActiveBackend().hasFeaturePrefillCustomerDataAtUnregisteredPurchase()
                && MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.ANONYMOUS
                && requestBody.getCustomerFields().size() >= 1) {

            // org.json's getBoolean also accepts the strings "true" and "false", ignoring case,
            // which matters since the fields arrive as strings.
            JSONObject customerFieldsJson = new JSONObject(requestBody.getCustomerFields());
            boolean prefillCheckBoxValue = false;
            try {
                prefillCheckBoxValue = customerFieldsJson.getBoolean(MobileShopPrefKey.
                        UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (prefillCheckBoxValue) {
                SharedPrefs.saveBoolean(getContext(),
                        MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA,
                        true);
                SharedPrefs.saveString(getContext(),
                        MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL,
                        customerFieldsJson.toString());

            } else {
                SharedPrefs.saveBoolean(getContext(),
                        MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA,
                        false);
                SharedPrefs.saveString(getContext(),
                        MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL,
                        null);
            }
        }
    }

    /**
     * Builds the tracked cart from the buy body; skipped when the fragment has no context.
     */
    private void trackPurchaseFinished(BuyRequestBody requestBody) {
        if (getContext() != null) {

            TrackingCart trackingCart = TrackingCart.getTrackingCartFromCart(requestBody, getContext());
            Tracking.getTracker().trackSaleEvent(
                    getString(R.string.eos_ms_tickeos_tracking_sale_event_purchase_finished),
                    trackingCart);

        }
    }

    /**
     * Keeps the payment used so that quick checkout can offer it next time.
     */
    private void storePaymentLocally() {
        Payment payment = getPayment();
        if (payment != null) {
            new PaymentStoringManager(new QuickCheckoutPaymentRepository(getContext())).
                    storeLastUsedPaymentLocal(payment);
        }
    }

    private void saveLocation(BuyRequestBody requestBody) {
        if (getActivity() != null) {
            // Locations are taken from the body at the current real time.
            insertLocations(requestBody.getBaseLocations(ServiceUtils.getRealTime()));
        }
    }

    /**
     * A running insert is cancelled first; the application context keeps the task from holding on
     * to the activity.
     */
    private void insertLocations(List<BaseLocation> locations) {
        if (mInsertLocationDbTask != null) {
            mInsertLocationDbTask.cancel(true);
        }
        if (getContext() != null) {
            mInsertLocationDbTask = new InsertLocationDbTask(getContext().getApplicationContext(),
                    locations).execute();
        }
    }

    /**
     * Same pattern as insertLocations, for the credits of the finished purchase.
     */
    private void replaceCredits(List<CreditInfo> credits) {
        if (mReplaceCreditsDbTask != null) {
            mReplaceCreditsDbTask.cancel(true);
        }
        if (getContext() != null) {
            mReplaceCreditsDbTask = new ReplaceCreditsDbTask(getContext().getApplicationContext(),
                    credits).execute();
        }
    }

    /**
     * Acts only on the Google Pay wallet payment. It needs a cart price response for the total,
     * init parameters, an availability code of 0, at least one card network and readiness to pay.
     * If any of these is missing, an error dialog is shown instead. The buy data is stored before
     * the payment app starts because its result does not carry it back.
     */
    public void initPayment(CartContextProvider cartContextProvider, BuyRequestBody requestBody) {
        Payment payment = cartContextProvider.getCartContext().getPayment();
        BigDecimal totalPrice = cartContextProvider.getCartContext().getCartPriceResponse().getCart().getTotalPrice();
        if (payment != null && "logpay_wallet_google_pay".equals(payment.getId())) {
            if (payment.getInitParameters() != null) {
                InitParametersGooglePay initParametersGooglePay = (InitParametersGooglePay) payment.getInitParameters();
                if (GooglePayAccessor.isAvailable(getContext()) == 0 &&
                        initParametersGooglePay.getSupportedCardNetworks().size() > 0 &&
                        GooglePayAccessor.getInstance(getContext()).isReadyToPay()){
                    storeAppBuyData(requestBody);
                    GooglePayAccessor.getInstance(getContext()).startPayment(getActivity(),
                            initParametersGooglePay, REQUEST_GOOGLE_PAY, totalPrice);
                } else {
                    String errorMessage = getString(R.string.eos_ms_tickeos_payment_failed_googlepay);
                    CustomErrorDialog.build(getContext(), errorMessage).show();
                    Tracking.getTracker().trackErrorEvent("global", errorMessage);
                }
            } else {
                String errorMessage = getString(R.string.eos_ms_tickeos_payment_failed_googlepay);
                CustomErrorDialog.build(getContext(), errorMessage).show();
                Tracking.getTracker().trackErrorEvent("global", errorMessage);
            }
        }
    }

    /**
     * Example: a wallet payment whose layout has a field "token" makes this true when the payment
     * fields lack "token" or map it to null. Any other payment gives false, and the payment fields
     * map must not be null.
     */
    protected boolean isPaymentInitRequired(CartContextProvider cartContextProvider, BuyRequestBody requestBody) {
        Payment selectedPayment = cartContextProvider.getCartContext().getPayment();
        Map<String, String> filledPaymentFields = requestBody.getPaymentFields();
        LogCat.v(TAG, "isPaymentInitRequired payment=" + selectedPayment + " filledPaymentFields=" + filledPaymentFields);

        if (selectedPayment != null && "logpay_wallet_google_pay".equals(selectedPayment.getId())) {
            for (BaseLayoutBlock baseLayoutBlock : selectedPayment.getLayoutBlocks()) {
                for (BaseLayoutField baseLayoutField : baseLayoutBlock.getFields()) {
                    if (!filledPaymentFields.containsKey(baseLayoutField.getName()) || filledPaymentFields.get(baseLayoutField.getName()) == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Errors reach the product screen only if it is still on the back stack; otherwise they are
     * dropped.
     */
    private void handleProductErrors(BuyResponse response) {
        Fragment foundFragment = mActivity.getEosFragmentManager().
                getFragment("ProductFragment");

        if (foundFragment != null) {
            ProductFragment productFragment = (ProductFragment) foundFragment;

            mActivity.getEosFragmentManager().popBackStack("ProductFragment");
            productFragment.setErrors(response.getProductErrors());

        }
    }

    /**
     * Missing or invalid account data opens the customer data screen with its errors and fields;
     * the buy body travels in its extras and comes back under REQUEST_BUY_CUSTOMER_DATA_MISSING
     * for a retry.
     */
    private void handleAccountErrors(BuyRequestBody requestBody, BuyResponse response) {
        CustomerDataFieldsResponse customerDataFieldsResponse = new CustomerDataFieldsResponse(response.getAccountFields());

        final ArrayList<ValidationError> customerValidationErrors =
                new ArrayList<>(response.getAccountErrors());

        CustomerDataFragment customerDataFragment = new CustomerDataFragment(customerValidationErrors,
                customerDataFieldsResponse);
        customerDataFragment.setTargetFragment(BaseCartFragment.this, REQUEST_BUY_CUSTOMER_DATA_MISSING);


        Bundle customerDataArgs = new Bundle();
        putBuyData(requestBody, customerDataArgs);
        customerDataFragment.initArguments().putParcelable(EXTRA_EXTRAS,
                customerDataArgs);

        startFragment(customerDataFragment, null);
    }

    /**
     * Uses mBuyRequestBody, set when the request was sent, as the data to restore after the app
     * returns. Without the MobilePay app only the install screen opens and no retry follows. When
     * Google Pay is not ready nothing happens at all.
     */
    protected void handleAppData(App app, BuyResponse response) {
        if ("mobile_pay".equals(app.getId())) {
            if (MobilePayAccessor.isAvailable() == 0) {
                if (MobilePayAccessor.isMobilePayAppInstalled(getContext(), (AppMobilePay) app)) {
                    storeAppBuyData(mBuyRequestBody);

                    startActivityForResult(MobilePayAccessor.getStartIntent(getContext(),
                            (AppMobilePay) app, response), REQUEST_MOBILEPAY_PAYMENT);
                } else {
                    startActivity(MobilePayAccessor.getInstallIntent(getContext()));
                }
            }
        } else if ("google_pay".equals(app.getId())) {
            if (GooglePayAccessor.isAvailable(getContext()) == 0) {
                if (GooglePayAccessor.getInstance(getContext()).isReadyToPay()) {
                    InitParametersGooglePay initParameters = ((GooglePayApp) app).
                            getInitParametersGooglePay();
                    BigDecimal totalPrice = getCartPriceResponse().getCart().getTotalPrice();

                    storeAppBuyData(mBuyRequestBody);
                    GooglePayAccessor.getInstance(getContext()).startPayment(getActivity(),
                            initParameters, REQUEST_GOOGLE_PAY, totalPrice);
                }
            }
        }
    }

    /**
     * Errors are put on the product screen; it is popped back to only when it is not already
     * visible.
     */
    private void handleQuickCheckout(ArrayList<ValidationError> giveUpErrors) {
        Fragment quickCheckoutFragment = getEosFragmentManager().getFragment("ProductFragment");
        if (quickCheckoutFragment != null) {
            ProductFragment productFragment = (ProductFragment) quickCheckoutFragment;

            productFragment.setErrors(giveUpErrors);

            if (!productFragment.isVisible()) {
                getEosFragmentManager().popBackStack("ProductFragment");
            }
        }
    }

    /**
     * A visible summary shows the errors at once, and a hidden one is popped back to. When no
     * summary exists, a new one is started carrying the errors.
     */
    private void handleRegularPurchase(ArrayList<ValidationError> giveUpErrors) {
        Fragment foundFragment = mActivity.getEosFragmentManager()
                .getFragment("SummaryFragment");
        if (foundFragment != null) {

            SummaryFragment summaryFragment = (SummaryFragment) foundFragment;

            summaryFragment.setErrors(giveUpErrors);

            if (summaryFragment.isVisible()) {
                summaryFragment.showErrors();
            } else {
                mActivity.getEosFragmentManager().popBackStack("SummaryFragment");
            }
        } else {
            LogCat.w(TAG, "handleProductBuyInfo: summary fragment not found to display errors");

            SummaryFragment summaryFragment = new SummaryFragment();
            summaryFragment.setErrors(giveUpErrors);

            startFragment(summaryFragment, "SummaryFragment");
        }
    }

    /**
     * Type "browser" opens an external custom tab, and the done URI registered with the activity
     * routes its return to REQUEST_BUY_BY_DONE_URL with the buy data. Any other type runs in the
     * in-app browser screen with the same request code.
     */
    protected void handleBrowserData(BrowserData browserData, BuyRequestBody requestBody) {
        Bundle args = new Bundle();
        putBuyData(requestBody, args);
        if ("browser".equals(browserData.getType())) {
            if (browserData.getPaypalToken() != null) {
                // The PayPal token, when present, is handed to the Magnes accessor before the
                // browser opens.
                MagnesAccessor.init(getContext(), browserData.getPaypalToken());
            }
            Uri doneUri = requestBody.getPaymentDoneUri();
            if (doneUri != null) {
                mActivity.putBrowserData(doneUri, this,
                        BaseCartFragment.REQUEST_BUY_BY_DONE_URL, args);
                mSaveTempCartPriceResponse = true;
            }

            CustomtabsAccessor.startBrowser(mActivity, Uri.parse(browserData.getRedirectUrl()));
        } else {
            Uri browserUri = mActivity.generateRedirectUrl(browserData, this, REQUEST_BROWSER_BUY, requestBody);
            String headline = getString(R.string.eos_ms_headline_payment_list);
            BrowserInteractionFragment browserInteractionFragment = new BrowserInteractionFragment(
                    browserUri.toString(),
                    browserData.getDoneUrl(),
                    browserData.getCancelUrl(),
                    headline, true);
            browserInteractionFragment.initArguments().putParcelable(EXTRA_EXTRAS, args);
            browserInteractionFragment.setTargetFragment(this, BaseCartFragment.REQUEST_BUY_BY_DONE_URL);

            mActivity.getEosFragmentManager().performFragmentTransaction(
                    browserInteractionFragment, "BrowserInteractionFragment");
        }
    }

    /**
     * Only a payment not yet stored leads anywhere: one with layout blocks opens the parameter
     * screen, and one without shows the generic error. A stored payment is ignored.
     */
    private void addPayment(Payment modifiedPayment, BuyRequestBody requestBody) {
        if (!modifiedPayment.isStored()) {
            if (modifiedPayment.hasLayoutBlocks()) {
                showPaymentParameterFragment(modifiedPayment, requestBody);
            } else {
                String message = getString(R.string.eos_ms_error_unknown_error_occured);
                CustomErrorDialog.build(getContext(), message).show();
                Tracking.getTracker().trackErrorEvent("global", message);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every retry branch expects a non-null result intent whose EXTRA_EXTRAS bundle holds the
        // buy body; a payment app's result may lack it, and then the buy data stored before the
        // app started is used.
        if (requestCode == REQUEST_PURCHASE_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                getGlobalCartContext().setCartPriceRequestBody(data.getParcelableExtra(PurchaseLoginFragment.RES_REQUEST_BODY));
                getGlobalCartContext().setCartPriceResponse(data.getParcelableExtra(PurchaseLoginFragment.RES_CART_PRICE_RESPONSE), getContext());
                getGlobalCartContext().setAuthType(MobileShopSession.getAuthType(getContext()));
                // The login screen leaves after handing over its result; the summary follows it.
                new Handler(Looper.getMainLooper()).post(this::showSummaryFragment);
            }
        } else if (requestCode == REQUEST_BROWSER_BUY) {

            if (resultCode == Activity.RESULT_OK) {
                // Every bundle read here goes to retryBuyRequest, which needs it non-null.
                Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                retryBuyRequest(b);
            }
        } else if (requestCode == REQUEST_BUY_BY_DONE_URL) {

            // The done URI is removed before the result code is checked, so a cancelled browser
            // step clears it as well.
            mActivity.removeDoneUri(data);

            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                // Data delivered through the activity's EXTRA_DATA takes precedence over the
                // EXTRA_EXTRAS bundle.
                if (data.getBundleExtra(TickeosActivity.EXTRA_DATA) != null) {
                    b = data.getBundleExtra(TickeosActivity.EXTRA_DATA);
                }
                retryBuyRequest(b);
            }
        } else if (requestCode == REQUEST_BUY_CUSTOMER_DATA_MISSING ||
                requestCode == REQUEST_PAYMENT_PARAMETER) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getParcelableExtra(EXTRA_EXTRAS);
                retryBuyRequest(b);
            }
        } else if (requestCode == REQUEST_MOBILEPAY_PAYMENT) {
            if (MobilePayAccessor.isAvailable() == 0) {
                // The accessor gets this fragment as callback, so the onMobilePayResult methods
                // below follow.
                MobilePayAccessor.handleAppResult(requestCode, resultCode, data, this);
            }
        } else if (requestCode == REQUEST_GOOGLE_PAY) {
            if (GooglePayAccessor.isAvailable(getContext()) == 0) {
                if (GooglePayAccessor.getInstance(getContext()).handleAppResult(resultCode, data)) {
                    // Google Pay results normally lack EXTRA_EXTRAS, so the buy data stored before
                    // the app started is used.
                    Bundle b = data.hasExtra(EXTRA_EXTRAS) ? data.getParcelableExtra(EXTRA_EXTRAS) : mAppBuyData;
                    retryBuyRequest(b);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Replaces all payment fields with the hidden fields for the current payment, so values from
     * the previous attempt are dropped. It then re-enters executeBuyRequest, so every check runs
     * again. The extras must hold a buy body.
     */
    private void retryBuyRequest(Bundle extras) {
        BuyRequestBody requestBody = extras.getParcelable(EXTRA_BUY_BODY);

        HashMap<String, String> hiddenPaymentFields = new HashMap<>(3);
        PaymentUtil.fillHiddenFields(mActivity, getCartContextProvider().getCartContext().
                getPayment(), hiddenPaymentFields);
        requestBody.setPaymentFields(hiddenPaymentFields);

        executeBuyRequest(getCartContextProvider(), requestBody);
    }

    /**
     * The body is passed both to the constructor and in the extras; the extras are what come back
     * under REQUEST_PAYMENT_PARAMETER for the retry.
     */
    private void showPaymentParameterFragment(Payment modifiedPayment, BuyRequestBody requestBody) {
        PaymentParameterFragment paymentParameterFragment =
                new PaymentParameterFragment(modifiedPayment, true, requestBody);
        Bundle b = new Bundle();
        b.putParcelable(EXTRA_BUY_BODY, requestBody);
        paymentParameterFragment.initArguments().putParcelable(EXTRA_EXTRAS, b);
        paymentParameterFragment.setTargetFragment(BaseCartFragment.this, REQUEST_PAYMENT_PARAMETER);
        getEosFragmentManager().performFragmentTransaction(
                paymentParameterFragment,
                "PaymentParameterFragment");
    }

    /**
     * Each call replaces the previously stored data with a new bundle.
     */
    private void storeAppBuyData(BuyRequestBody requestBody) {
        mAppBuyData = new Bundle();
        putBuyData(requestBody, mAppBuyData);
    }

    /**
     * retryBuyRequest reads only EXTRA_BUY_BODY from this bundle.
     */
    protected void putBuyData(BuyRequestBody requestBody,
                              Bundle extras) {
        extras.putParcelable(EXTRA_BUY_BODY, requestBody);
    }

    @Override
    public void onPrePurchaseRetry() {
        // Repeats the setup of executeBuyRequest before the error handler resends a body.
        WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        updateProgressBar(true, getString(R.string.eos_ms_dialog_progress_wait_purchase));

        onPreRequest();
    }

    @Override
    public void onExecutePurchaseRetry(
            CartContextProvider cartContextProvider,
            BuyRequestBody requestBody) {
        fireOrRefireBuyRequest(cartContextProvider, requestBody);
    }

    @Override
    public void onUnhandledError(HttpResponseStatus httpResponseStatus) {
        onError(httpResponseStatus);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // A request cancelled in onSaveInstanceState is sent again once the view exists, after
        // passing all the checks of executeBuyRequest once more.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_REQUEST_PENDING, false)) {
            if (savedInstanceState.containsKey(KEY_BUY_REQUEST_BODY)) {
                BuyRequestBody requestBody = savedInstanceState.getParcelable(KEY_BUY_REQUEST_BODY);
                executeBuyRequest(getCartContextProvider(), requestBody);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // A running request is cancelled and marked pending along with its body; the app buy data
        // is saved even when it is null.
        if (mRequestHandler != null && mRequestHandler.isRunning()) {
            mRequestHandler.cancel();
            outState.putBoolean(KEY_REQUEST_PENDING, true);
            outState.putParcelable(KEY_BUY_REQUEST_BODY, mBuyRequestBody);
        }
        outState.putBundle(KEY_APP_BUY_DATA, mAppBuyData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onMobilePayResultSuccess(String TransactionID, String OrderID, String Signature, BigDecimal price, Intent result) {
        // The result intent usually lacks EXTRA_EXTRAS, and then the stored app buy data supplies
        // the body.
        Bundle returnArgs = result.hasExtra(EXTRA_EXTRAS) ? result.getParcelableExtra(EXTRA_EXTRAS) : mAppBuyData;

        retryBuyRequest(returnArgs);
    }

    @Override
    public void onMobilePayResultCancel() {
    }

    @Override
    public void onMobilePayResultFailure(int statusCode, String errorMessage, String errorCode) {
        CustomErrorDialog.build(getContext(), errorMessage).create().show();
        Tracking.getTracker().trackErrorEvent("global", errorMessage);
    }

    @Override
    public void onPause() {
        // Forwards the pause to the shared storage even when this fragment uses a provider from
        // its arguments.
        CartContextStorage.getInstance(getContext()).onPause();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the menu so the cart item matches the current cart body.
        if (getGlobalCartContext().getCartPriceRequestBody() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    public CartContext getGlobalCartContext() {
        return CartContextStorage.getInstance(getContext()).getCartContext();
    }

    @Override
    public void onPurchaseCanceled() {
        // Undoes the purchase setup, reports the interruption, clears the cart and leaves with the
        // canceled flag set.
        updateProgressBar(false, "");
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        TickeosLibraryInternal.notifyListenerPurchaseInterrupted();

        clearGlobalCartContext();
        mActivity.getEosFragmentManager().showFragmentAfterPurchase(true);
    }

    @Override
    public void onStartingErrorHandling() {
        // Re-enables the navigation button and the screen before the error handler takes over.
        getNavigationController().setButtonEnabled(true);
        updateProgressBar(false, "");
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
    }
}
