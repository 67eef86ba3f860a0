/*
 * Final login step of a purchase: it takes a cart price request body from its arguments and, once
 * the user either picks an anonymous purchase or logs in, sends a cart price request with that
 * body. A successful response is handed back with the body through deliverResult, and the fragment
 * then leaves the screen. onCreate must fill mCartPriceRequestBody before onCreateView, because
 * the anonymous-purchase check reads it. At most one request is tracked in mCurrentRequest; a new
 * request or onStop cancels the pending one.
 */
package de.rendavia.mticket.fragment.login.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.helper.ProductNotFoundHelper;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.ticketkauf.helper.LoginErrorListener;
import de.tickeos.mobile.android.R;

import java.net.HttpURLConnection;

public class PurchaseLoginFragment extends BaseLoginFragment implements LoginErrorListener
{
    /**
     * RES_REQUEST_BODY and ARG_REQUEST_BODY share one string value, but one keys the result intent
     * and the other the fragment arguments, so they never meet in the same bundle.
     */
    public static final String RES_CART_PRICE_RESPONSE = PurchaseLoginFragment.class.getName() + ".CART_PRICE_RESPONSE";
    public static final String RES_REQUEST_BODY = PurchaseLoginFragment.class.getName() + ".REQUEST_BODY";
    private static final String ARG_REQUEST_BODY = PurchaseLoginFragment.class.getName() + ".REQUEST_BODY";

    private ProductNotFoundHelper mProductNotFoundHelper;

    // state
    private int mAuthType;
    private boolean mRememberLogin;

    // request
    private RequestHandler<?> mCurrentRequest;

    /**
     * Read from the arguments in onCreate; it is both the payload of each cart price request and
     * part of the delivered result.
     */
    private CartPriceRequestBody mCartPriceRequestBody;

    public PurchaseLoginFragment() {
        // Required empty public constructor
    }

    public PurchaseLoginFragment(CartPriceRequestBody requestBody) {
        this();
        // Storing the body in the arguments, not in a field, lets it be read back in onCreate even
        // when the framework re-creates the fragment through the empty constructor.
        initArguments().putParcelable(ARG_REQUEST_BODY, requestBody);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTConnectEnabled(true);

        Bundle arguments = getArguments();
        // Later steps call getCart() on this value, so a fragment created without this argument
        // cannot get through onCreateView.
        mCartPriceRequestBody = arguments.getParcelable(ARG_REQUEST_BODY);

        mProductNotFoundHelper = new ProductNotFoundHelper(getActivity(), getEosFragmentManager(), getCartContextProvider());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the base class builds the view; isAnonPurchasable works here because onCreate
        // has already loaded the request body.
        setBuyAnonEnabled(isAnonPurchasable());

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mButtonLoginNative.setClickable(true);
        mButtonLoginNative.setOnClickListener(this);
        changeRegistrationButton();

        return view;
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().setHeadline(R.string.eos_ms_headline_login);
    }

    @Override
    protected void doAnonymousPurchase() {
            // Anonymous purchase
            MobileShopSession.setAnonymous(getActivity(), true);
            // The confirmation flag goes into the cart of the same body that is sent and later
            // delivered, so the receiver sees it too.
            mCartPriceRequestBody.getCart().setAnonymousConfirmed(true);
            // The anonymous path passes 2 and the login path passes 3 as the auth type for the
            // same request.
            doCartPriceRequest(2);
    }

    /**
     * All three checks must pass: backend feature on, anonymous type not "none", and the cart
     * allows it; for example, with the feature on but the type "none" the result is false.
     */
    private boolean isAnonPurchasable() {
        if (!BackendManager.getActiveBackend().hasFeatureAnonymousPurchase()) {
            return false;
        }

        if ("none".equals(ServiceUtils.getAnonymousType(mActivity))) {
            return false;
        }

        if (!mCartPriceRequestBody.getCart().isAnonPurchaseable()) {
            return false;
        }
        return true;
    }

    @Override
    protected void onLoginSuccessful(boolean rememberLogin) {
        // Kept so the login choice is on hand after the price request is sent.
        mRememberLogin = rememberLogin;
        doCartPriceRequest(3);
    }

    private void doCartPriceRequest(int authType) {
        // The view is disabled and progress shown before any older request is cancelled and the
        // new one starts.
        setViewEnabled(false);
        updateProgressBar(true, "");
        mAuthType = authType;

        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
        }

        // The auth type picks the variant of the request that is built from the shared body.
        CartPriceRequest request = CartPriceRequest.getInstance(mActivity, mCartPriceRequestBody, authType);
        RequestResultCallback<CartPriceResponse> callback = new RequestResultCallback<CartPriceResponse>() {
            @Override
            public void onSuccess(CartPriceResponse resource) {
                PurchaseLoginFragment.this.deliverCartPriceResponse(resource);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                CustomErrorDialog.build(getContext(), status).show();
            }
        };

        mCurrentRequest = new RequestHandler<CartPriceResponse>(callback) {
            @Override
            protected void doCleanup() {
                updateProgressBar(false, "");
                // The identity check stops the cleanup of a cancelled older handler from clearing
                // the field that now holds a newer request.
                if (mCurrentRequest == this) {
                    mCurrentRequest = null;
                }
                super.doCleanup();
            }
        }.executeWithName(request, "BaseLoginFragment");
    }

    @Override
    public void onStop() {
        // Cancelling here keeps the callback from delivering a result or showing a dialog once the
        // fragment has stopped.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
        }

        super.onStop();
    }

    private void deliverCartPriceResponse(CartPriceResponse response) {
        Intent resultData = new Intent();
        resultData.putExtra(RES_CART_PRICE_RESPONSE, response);
        // The body goes back along with the response, so the caller also gets the anonymous flag
        // set in doAnonymousPurchase.
        resultData.putExtra(RES_REQUEST_BODY, mCartPriceRequestBody);

        deliverResult(Activity.RESULT_OK, resultData);
        popBackStackOrFinishActivity();
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus status) {
        // The product-not-found helper gets the status first; the dialog and error tracking happen
        // only when it reports the status as not handled.
        if (!mProductNotFoundHelper.handleResponseStatus(status)) {
            CustomErrorDialog.build(getActivity(), status).show();
            Tracking.getTracker().trackErrorEvent("global", CustomErrorDialog.getMessage(getActivity(), status, null).toString());
        }
    }

    /**
     * This method will be called if the user enters a wrong authentication.
     */
    public void onUserAuthentificationWrong() {
       // A synthetic 401 status lets a wrong login go through the same onWrongAuth path as a
       // server-side unauthorized reply.
       HttpResponseStatus responseStatus = new HttpResponseStatus(HttpURLConnection.HTTP_UNAUTHORIZED);
       this.onWrongAuth(responseStatus);
    }
}
