/*
 * Runs the login step that confirms a purchase: the user re-enters a password or passes a
 * biometric prompt, and only then is the stored buy request sent to the backend. The constructor
 * stores the buy request and a quick-buy cart context in the arguments, onCreate reads them back,
 * and onCreateView picks the purchase button to match the chosen payment method. onResume decides
 * between the biometric and the password phase. onLoginSuccessful then either starts payment
 * initialisation or sends the BuyRequest through a RequestHandler, whose cleanup and failure hooks
 * unlock the screen again. A request still running when state is saved is cancelled, and
 * onViewCreated replays it after recreation.
 */
package de.rendavia.mticket.fragment.login.purchase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.FeatureChecker;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.biometric.BiometricConfirmationAccessor;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.FormatUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.PurchaseErrorHandler;
import de.rendavia.mticket.fragment.context.CartContextProvider;
import de.rendavia.mticket.fragment.context.QuickBuyCartContext;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.googlepay.GooglePayAccessor;
import de.rendavia.mticket.helper.JWTHelper;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.buy.BuyResponse;
import de.rendavia.mticket.model.cartprice.Cart;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.buy.BuyRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiButtonPayPal;

import java.math.BigDecimal;

/**
 * Also serves as a dialog cancel listener; a cancel moves the screen to the password phase, so
 * onResume no longer offers the biometric prompt.
 */
public class PurchaseConfirmationLoginFragment extends BaseLoginFragment implements DialogInterface.OnCancelListener {

    public static final String TAG = PurchaseConfirmationLoginFragment.class.getSimpleName();

    /**
     * Argument key for the buy request body; keys are prefixed with the full class name so they
     * cannot clash with keys the base classes put in the same bundles.
     */
    private static final String ARG_REQUEST = PurchaseConfirmationLoginFragment.class.getName() + ".REQUEST";
    /**
     * The following keys are saved-state keys written in onSaveInstanceState and read in onCreate
     * and onViewCreated.
     */
    private static final String KEY_REMEMBER_LOGIN = PurchaseConfirmationLoginFragment.class.getName() + ".REMEMBER_LOGIN";
    private static final String KEY_PHASE = PurchaseConfirmationLoginFragment.class.getName() + ".PHASE";
    private static final String KEY_REQUEST_PENDING = PurchaseConfirmationLoginFragment.class.getName() + ".REQUEST_PENDING";

    /**
     * Phases of the confirmation: NONE until onResume first decides, FINGERPRINT once the
     * biometric prompt has been shown, PASSWORD once the screen falls back to typed credentials.
     */
    private static final int PHASE_NONE = 0;
    private static final int PHASE_FINGERPRINT = 1;
    /**
     * Public so callers of setPhase can force the password phase.
     */
    public static final int PHASE_PASSWORD = 2;

    private PurchaseErrorHandler mErrorHandler;
    private boolean mRememberLogin;
    private BuyRequestBody mRequestBody;
    private RequestHandler<BuyResponse> mRequestHandler;

    /**
     * Persisted across recreation under KEY_PHASE; PASSWORD is sticky, because onResume only
     * re-checks biometrics in the NONE and FINGERPRINT phases.
     */
    private int mPhase = PHASE_NONE;

    /**
     * Not saved in state; onCreate rebuilds it when the restored phase is FINGERPRINT.
     */
    private BiometricConfirmationAccessor mBiometricAccessor = null;

    public PurchaseConfirmationLoginFragment() {
    }

    /**
     * The cart context is stored only when it is a non-global QuickBuyCartContext; for a global
     * context nothing is put under ARG_CART_CONTEXT.
     */
    public PurchaseConfirmationLoginFragment(final CartContextProvider contextProvider, final BuyRequestBody requestBody) {
        this();
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        if (!contextProvider.isGlobal() && contextProvider instanceof QuickBuyCartContext) {
            getArguments().putParcelable(BaseCartFragment.ARG_CART_CONTEXT, (QuickBuyCartContext) contextProvider);
        }
        getArguments().putParcelable(ARG_REQUEST, requestBody);
    }

    @Override
    protected void doAnonymousPurchase() {
        // Anonymous buying is not offered on this screen; onCreateView switches it off with
        // setBuyAnonEnabled(false) before the base view is built.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void fireOrRefireBuyRequest(final CartContextProvider contextProvider, final BuyRequestBody requestBody) {
        LogCat.i(TAG, "fireOrRefireBuyRequest() ");
        requestBody.setBuyRequestStarted();
        final BuyRequest request = new BuyRequest(getActivity(), requestBody);
        mRequestHandler = new RequestHandler<BuyResponse>(
                new RequestResultCallback<BuyResponse>() {

                    @Override
                    public void onSuccess(final BuyResponse result) {
                        handleProductBuyInfo(requestBody, result);
                    }

                    @Override
                    public void onError(final HttpResponseStatus status) {
                    }
                }
        ) {
            @Override
            protected void handleHttpError(final BaseHttpResponse response) {
            }

            // Undoes the lock set in onLoginSuccessful and onPrePurchaseRetry: login state,
            // progress, button spinner and the not-touchable window flags.
            @Override
            protected void doCleanup() {
                LogCat.i(TAG, "doCleanup()");
                onPostLogin();
                updateProgressBar(false, "");
                updateBuyButton(false);
                de.rendavia.mticket.helper.WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
            }

            @Override
            protected void onRequestFailed(final RequestFailureInfo<BuyResponse> failure) {
                final HttpResponseStatus httpResponseStatus = failure.getResponse().getHttpResponseStatus();
                // A 401 means the credentials were rejected, so a fixed dialog is shown and
                // tracked. Any other status goes to the PurchaseErrorHandler built in onCreateView
                // with this fragment as its listener.
                if (httpResponseStatus.getStatusCode() == 401) {
                    final CharSequence title = getActivity().getText(R.string.eos_ms_error_wrong_confirm_auth_title);
                    final CharSequence message = getActivity().getText(R.string.eos_ms_error_wrong_confirm_auth);
                    CustomErrorDialog.build(getActivity())
                            .setTitle(title)
                            .setMessage(message)
                            .show();
                    Tracking.getTracker()
                            .trackErrorEvent("global", message.toString());
                } else {
                    mErrorHandler.onErrorOccured(httpResponseStatus, requestBody);
                }

                // Runs after either branch, so a failed buy always clears the purchase
                // confirmation set in onLoginSuccessful.
                MobileShopSession.revokePurchaseConfirmation(mActivity, true);
            }
        };
        // The name lets the handler be identified by this fragment's tag.
        mRequestHandler.executeWithName(request, TAG);
    }

    /**
     * Click target of the Google Pay button set up in onCreateView; it reads the typed credentials
     * and the stay-logged-in box, then hands them to onLogin.
     */
    public void onLoginClick(final View button) {
        final String name = mEditTextInputUsername.getText().toString();
        final String pass = mEditTextInputPassword.getText().toString();
        final boolean stayLogged = mCheckboxStayLoggedIn.isChecked();
        if (mTrackLoginButton != null) {
            Tracking.getTracker()
                    .trackButtonEvent(mTrackLoginButton);
        }
        onLogin(name, pass, stayLogged);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // For these two request codes with a successful result, the buy request is packed into a
        // bundle under EXTRA_EXTRAS before the base class handles the result.
        if ((requestCode == 28 || requestCode == 29)
                && resultCode == Activity.RESULT_OK) {
            final Bundle buydata = new Bundle();
            putBuyData(mRequestBody, buydata);
            data.putExtra(BaseFragment.EXTRA_EXTRAS, buydata);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Because mPhase is now PASSWORD, the next onResume skips the biometric checks.
        mPhase = PHASE_PASSWORD;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTrackLoginButton(getString(R.string.eos_ms_tickeos_tracking_purchase_confirmation_login_button_buy));
        this.setTrackForgotPasswordButton(getString(R.string.eos_ms_tickeos_tracking_purchase_confirmation_login_button_forgot_password));
        // Without this argument mRequestBody stays null, and onLoginSuccessful needs it to send
        // the purchase.
        if (getArguments() != null && getArguments().containsKey(ARG_REQUEST)) {
            mRequestBody = getArguments().getParcelable(ARG_REQUEST);
            LogCat.v(TAG, "onCreate getArguments().containsKey(ARG_REQUEST)");
        }

        if (savedInstanceState != null) {
            mPhase = savedInstanceState.getInt(KEY_PHASE);
            // The accessor is rebuilt here because the field itself is not saved; it is only
            // needed when recreation happens in the biometric phase.
            if (mPhase == PHASE_FINGERPRINT && mBiometricAccessor == null) {
                mBiometricAccessor = new BiometricConfirmationAccessor(getActivity(), this);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        setBuyAnonEnabled(false);
        // Must run after setBuyAnonEnabled(false), so the base layout is built without the
        // anonymous option.
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);

        setAllowNameChange(false);
        hideRegisterButtons();

        // The button is chosen in order: Google Pay, then PayPal, then a payment with an
        // additional step, then a price label when cart prices exist, else a plain button. Nothing
        // is changed when no payment is set.
        final Payment currentPayment = getCartContextProvider().getCartContext().getPayment();
        final CartPriceResponse cartPriceResponse =
                getCartContextProvider().getCartContext().getCartPriceResponse();
        if (currentPayment != null) {
            if (currentPayment.getId().equalsIgnoreCase("logpay_wallet_google_pay")) {
                // Google Pay replaces the container content only when availability returns 0 and
                // the wallet reports it is ready; otherwise the native button stays.
                if ((GooglePayAccessor.isAvailable(getContext()) == 0) && GooglePayAccessor.getInstance(getContext()).isReadyToPay()) {
                    mButtonContainer.removeAllViews();
                    // Inflating with attachToRoot false returns the button itself, so it is added
                    // to the container by hand here.
                    mButtonPurchase = inflater.inflate(R.layout.buy_with_googlepay_button, mButtonContainer, false);
                    mButtonPurchase.setOnClickListener(this::onLoginClick);
                    mButtonContainer.addView(mButtonPurchase);
                    mButtonContainer.setVisibility(View.VISIBLE);
                    mButtonLoginNative.setVisibility(View.GONE);
                }
            } else if (currentPayment.getType().equalsIgnoreCase("paypal")) {
                if (new FeatureChecker(getContext()).isAvailable(currentPayment.getNeededFeatures()) == 0) {
                    mButtonContainer.removeAllViews();
                    if (currentPayment.isStored()) {
                        // With attachToRoot true, inflate returns the container, so the button has
                        // to be looked up by id. A stored PayPal account gets the buy layout, any
                        // other gets the proceed layout.
                        mButtonPurchase = inflater.inflate(R.layout.eos_ms_tickeos_button_paypal_buy, mButtonContainer, true).findViewById(R.id.btn_paypal_buy);
                    } else {
                        mButtonPurchase = inflater.inflate(R.layout.eos_ms_tickeos_button_paypal_proceed, mButtonContainer, true).findViewById(R.id.btn_paypal_proceed);
                    }
                    mButtonPurchase.setId(4321);
                    mButtonContainer.setVisibility(View.VISIBLE);
                    mButtonPurchase.setOnClickListener(this);
                    mButtonLoginNative.setVisibility(View.GONE);
                }
            } else if (currentPayment.hasAdditionalStep()) {
                mButtonLoginNative.setVisibility(View.VISIBLE);
                mButtonLoginNative.setText(getString(R.string.eos_ms_login_btn_confirm));
            } else if (cartPriceResponse != null && cartPriceResponse.getCart() != null) {
                final Cart cart = cartPriceResponse.getCart();
                final String totalWithPaymentFee;
                // The label uses the fee-inclusive total when the payment fee carries one. For
                // example, a cart of 12.50 with a fee total of 13.00 shows 13.00; without a fee
                // total it shows 12.50.
                if (currentPayment.hasFee()
                        && currentPayment.getFee().hasTotalPrice()) {
                    totalWithPaymentFee =
                            FormatUtils.formatPrice(currentPayment.getFee().getTotalPrice(), cart.getCurrency());
                } else {
                    totalWithPaymentFee = FormatUtils.formatPrice(cart.getTotalPrice(), cart.getCurrency());
                }
                mButtonLoginNative.setVisibility(View.VISIBLE);
                mButtonLoginNative.setClickable(true);
                mButtonLoginNative.setOnClickListener(this);

                if (mButtonLoginNative != null) {
                    // A zero total shows a validate label when the cart holds only credits and a
                    // price-zero label otherwise; any other total is inserted into the "buy for"
                    // format.
                    if (cart.getTotalPrice().compareTo(BigDecimal.ZERO) == 0) {
                        if (getGlobalCartContext().hasOnlyCredits()) {
                            mButtonLoginNative.setText(getString(R.string.eos_ms_login_btn_buy_validate));
                        } else {
                            mButtonLoginNative.setText(getString(R.string.eos_ms_login_btn_buy_price_zero));
                        }
                    } else {
                        mButtonLoginNative
                                .setText(String.format(getString(R.string.eos_ms_login_btn_buy_for), totalWithPaymentFee));
                    }
                }
            } else {
                mButtonLoginNative.setVisibility(View.VISIBLE);
                mButtonPurchase.setClickable(true);
                mButtonPurchase.setOnClickListener(this);
            }
        }

        // Created only once, so a rebuilt view keeps the same error handler.
        if (mErrorHandler == null) {
            mErrorHandler = new PurchaseErrorHandler(getActivity(), getCartContextProvider(), this);
        }

        // custom IME action id, handled in onEditorAction
        mEditTextInputPassword.getEditText().setImeActionLabel(getResources().getString(R.string.eos_ms_login_btn_buy_short),
                101);
        // The password field's IME action is routed to onEditorAction below.
        mEditTextInputPassword.getEditText().setOnEditorActionListener(this);

        // The stay-logged-in box is reused as the confirmation checkbox; its initial state comes
        // from CHECKBOX_CONFIRM_PURCHASE, which defaults to false.
        if (null!= mCheckboxStayLoggedIn) {
            mCheckboxStayLoggedIn.setText(mActivity.getResources().getString(R.string.eos_ms_login_confirm_chk_stay));

            final boolean prefCheckboxValue = SharedPrefs.readBoolean(mActivity, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false);
            mCheckboxStayLoggedIn.setChecked(prefCheckboxValue);
            mCheckboxStayLoggedIn.setVisibility(View.VISIBLE);
        }

        // The divider from the base login layout is hidden on this screen.
        rootView.findViewById(R.id.tickeos_login_divider).setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the reference so the accessor does not outlive the fragment.
        if (mBiometricAccessor != null) {
            mBiometricAccessor = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Only the custom action id set in onCreateView triggers the purchase, and only while the
        // button is enabled. The event is consumed either way; any other action is left to the
        // system.
        if (actionId == 101) {
            if (mButtonPurchase.isEnabled()) {
                onClick(mButtonPurchase);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onExecutePurchaseRetry(final CartContextProvider contextProvider, final BuyRequestBody requestBody) {
        fireOrRefireBuyRequest(contextProvider, requestBody);
    }

    @Override
    public void onLoginSuccessful(final boolean rememberLogin) {
        // Kept so onSaveInstanceState can store it and onViewCreated can replay the login after
        // recreation.
        mRememberLogin = rememberLogin;

        MobileShopSession.setPurchaseConfirmation(mActivity, mRememberLogin);
        if (!isPaymentInitRequired(getCartContextProvider(), mRequestBody)) {

            // check if one or more of the products from the request body is marked as removed
            if (mRequestBody.checkAndRemoveForgottenProducts() > 0) {
                // Forgotten products are also removed from the cart price request. When that
                // removes any, an open summary screen refreshes its cart.
                if (getCartContextProvider().getCartContext()
                        .getCartPriceRequestBody()
                        .checkAndRemoveForgottenProducts() > 0
                        && getEosFragmentManager().getFragment("SummaryFragment") != null) {
                    ((SummaryFragment) getEosFragmentManager().getFragment("SummaryFragment")).refreshCart();
                }
                // The dialog cannot be cancelled, so the user must press its button, which pops
                // the back stack; no buy request is sent in this case.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.eos_ms_dialog_buy_product_was_removed_title)
                        .setMessage(getContext().getResources().getString(R.string.eos_ms_dialog_buy_product_was_removed))
                        .setPositiveButton(R.string.eos_ms_dialog_set, this::dismissDialogAndPopBack)
                        .setCancelable(false).show();
                return;
            }

            // Touches stay blocked until doCleanup or onStartingErrorHandling clears the flags.
            de.rendavia.mticket.helper.WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
            updateProgressBar(true, getString(R.string.eos_ms_dialog_progress_wait_purchase));
            updateBuyButton(true);
            fireOrRefireBuyRequest(getCartContextProvider(), mRequestBody);
        } else {
            // When payment initialisation is required, it runs instead of the buy request.
            initPayment(getCartContextProvider(), mRequestBody);
        }
    }

    @Override
    public void onPrePurchaseRetry() {
        // Locks the screen just as a first purchase does before onPreRequest starts the retry.
        de.rendavia.mticket.helper.WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        updateProgressBar(true, getString(R.string.eos_ms_dialog_progress_wait_purchase));
        updateBuyButton(true);
        onPreRequest();
    }

    @Override
    public void onPurchaseCanceled() {
        // Passes false, unlike the failure path in onRequestFailed, then notifies the library
        // listener, clears the global cart and leaves the purchase flow.
        MobileShopSession.revokePurchaseConfirmation(getActivity(), false);
        TickeosLibraryInternal.notifyListenerPurchaseInterrupted();
        clearGlobalCartContext();
        mActivity.getEosFragmentManager().showFragmentAfterPurchase(true);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onResume() {
        super.onResume();
        boolean fallbackToPassword = false;
        // The biometric prompt is shown only when the permission is granted, the fingerprint
        // preference is on (default true), the backend supports it and the JWT is long-lasting.
        // The accessor must also report success; if any check fails, the phase becomes PASSWORD.
        if (mPhase == PHASE_NONE || mPhase == PHASE_FINGERPRINT) {
            boolean prefCheckboxValue = SharedPrefs.readBoolean(getContext(),
                    MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION,
                    true);
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.USE_FINGERPRINT)
                            == PackageManager.PERMISSION_GRANTED
                    && prefCheckboxValue
                    && BackendManager.getActiveBackend().hasFeatureFingerprint()
                    && JWTHelper.isJWTLongLasting(getContext())) {
                mBiometricAccessor = new BiometricConfirmationAccessor(getActivity(), this);
                if (mBiometricAccessor.isAuthenticationSuccessful()) {
                    mPhase = PHASE_FINGERPRINT;
                    showBiometricPrompt();
                } else {
                    fallbackToPassword = true;
                }
            } else {
                fallbackToPassword = true;
            }
        } else {
            fallbackToPassword = true;
        }

        if (fallbackToPassword) {
            mPhase = PHASE_PASSWORD;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_REMEMBER_LOGIN, mRememberLogin);
        outState.putInt(KEY_PHASE, mPhase);
        if (mRequestHandler != null && mRequestHandler.isRunning()) {
            mRequestHandler.cancel();
            outState.putBoolean(KEY_REQUEST_PENDING, true);
        }
    }

    @Override
    public void onStartingErrorHandling() {
        onPostLogin();
        updateProgressBar(false, "");
        updateBuyButton(false);
        de.rendavia.mticket.helper.WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
    }

    @Override
    public void onUnhandledError(final HttpResponseStatus status) {
        onWrongAuth(status);
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.getBoolean(KEY_REQUEST_PENDING, false)) {
            onLoginSuccessful(savedInstanceState.getBoolean(KEY_REMEMBER_LOGIN));
        }
    }

    @Override
    protected void onWrongAuth(final HttpResponseStatus errorInfo) {
        CustomErrorDialog.build(getActivity(), errorInfo).show();
        Tracking.getTracker()
                .trackErrorEvent("global",
                        CustomErrorDialog.getMessage(getActivity(), errorInfo, null).toString());
    }

    @Override
    protected void saveCheckboxState(boolean isChecked) {
        SharedPrefs.saveBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, isChecked);
        if (isChecked) {
            SharedPrefs.saveBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_FINGERPRINT_CONFIRMATION, false);
        }
    }

    @Override
    protected void setLoginButtonEnabled(final boolean enabled) {
        // The purchase button may be a Google Pay or PayPal replacement outside the base layout,
        // so it is enabled or disabled here too.
        super.setLoginButtonEnabled(enabled);
        if (mButtonPurchase != null) {
            mButtonPurchase.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @SuppressLint("MissingPermission")
    private void showBiometricPrompt() {
        mBiometricAccessor.showBiometricPrompt();
    }

    /**
     * Positive-button listener of the removed-product dialog in onLoginSuccessful.
     */
    public void dismissDialogAndPopBack(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        popBackStackOrFinishActivity();
    }

    public void setPhase(final int phase) {
        mPhase = phase;
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController()
                .setHeadline(mActivity.getResources().getString(R.string.eos_ms_headline_confirm));
    }

    /**
     * Only these two button types show a loading state; any other view set as mButtonPurchase is
     * left unchanged.
     */
    private void updateBuyButton(final boolean isInProgress) {
        if (mButtonPurchase instanceof EosUiButton) {
            ((EosUiButton) mButtonPurchase).setLoading(isInProgress);
        } else if (mButtonPurchase instanceof EosUiButtonPayPal) {
            ((EosUiButtonPayPal) mButtonPurchase).setLoading(isInProgress);
        }
    }
}
