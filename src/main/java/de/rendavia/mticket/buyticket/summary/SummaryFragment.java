/*
 * Runs the summary and cart step of ticket buying. It prices the shared cart with a cart price
 * request and rebuilds the form from the layout blocks in the response. It also shows a buy button
 * whose kind follows the chosen payment and the session's auth type. Data flows from the cart
 * context (request body, last response, chosen payment) through executeCartPriceRequest into
 * handleCartValidityInfo. That method stores the response, picks a lone payment method, reinflates
 * the blocks and syncs vouchers and products back into the request body. Product or voucher edits
 * trigger a new pricing, and the buy button turns the field values into a buy request body.
 */
package de.rendavia.mticket.buyticket.summary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.BaseInlineMessageFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.FeatureChecker;
import de.rendavia.mticket.TickeosLibraryResourceDownloadListener;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.payment.PaymentUtil;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.cache.UrlDrawableCache;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.googlepay.GooglePayAccessor;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.HapticFeedbackHandler;
import de.rendavia.mticket.helper.JWTHelper;
import de.rendavia.mticket.helper.ProductNotFoundHelper;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.cartprice.Cart;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.cartprice.CartPriceResponse;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.modelutils.CustomerConsentHelper;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.cartprice.CartPriceRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.tracking.TrackingProduct;
import de.rendavia.mticket.view.BaseLayoutBlockMerger;
import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.GeneralFieldHandler;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.container.CustomerConsentView;
import de.rendavia.ticketkauf.helper.OnErrorOccurredListener;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiButtonPayPal;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Summary step of the Buy Ticket process.
 */
public class SummaryFragment extends BaseInlineMessageFragment
        implements TickeosLibraryResourceDownloadListener, LayoutFieldManager.OnFieldValueChangedListener,
        OnErrorOccurredListener, UrlDrawableCache.Listener, View.OnClickListener {

    /**
     * Also used as the name under which cart price requests are executed, and as the log tag.
     */
    public static final String TAG = "SummaryFragment";
    public static final String KEY_SUMMARY = "summary_result";
    public static final String KEY_PAYMENT = "payment";
    public static final String KEY_CUSTOMER_CONSENT = "customer_consent";

    /**
     * Bundle key for the saved field values, stored as a JSON string; it is prefixed with the
     * fully qualified class name followed by ".jsonFields".
     */
    private static final String JSONFIELDS = SummaryFragment.class.getName() + ".jsonFields";
    /**
     * Pan field inside the payment_method group; inflateLayoutBlocks sets mIsCreditCard from
     * whether this field exists.
     */
    private static final FieldIdentifier IDENT_PAN = new FieldIdentifier(null, "payment_method", "Pan");

    /**
     * True while blocks are rebuilt, so onFieldValueChanged ignores the changes that filling
     * fields causes and starts no pricing; it only turns false at the end of an inflation that had
     * a response.
     */
    private boolean mIsInflating;
    private boolean mIsCreditCard;
    /**
     * Replaced by a new handler on every inflation with a response, and null before the first one,
     * which is why the field helpers check it before use.
     */
    private FieldHandler mFieldHandler;

    /**
     * Errors passed in through setErrors; they are applied in showErrors on start and dropped on
     * stop.
     */
    private ArrayList<ValidationError> mValidationErrors;
    /**
     * The cart price request in flight; doCleanup only resets state when it is still this one, so
     * an older request ending does not undo the state of a newer one.
     */
    private RequestHandler<CartPriceResponse> mCartRequest;
    private CustomerConsentView mCustomerConsentView;
    private ViewGroup mButtonContainer;
    private View mNavigationButton;
    private ScrollView mScrollView;
    private ProductNotFoundHelper mProductNotFoundHelper;

    /**
     * Container that inflateLayoutBlocks empties and refills with the summary blocks.
     */
    private LinearLayout inflationArea;

    /**
     * Field values kept across view recreation. They come from the saved bundle, from stored
     * prefill data, or from the capture in onStop and onSaveInstanceState, and are filled back in
     * after inflation.
     */
    private JsonObject mCustomerFieldJson;

    /**
     * Starts in the inflating state, so field changes reported before the first full inflation
     * trigger no pricing.
     */
    public SummaryFragment() {
        mIsInflating = true;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    /**
     * After the base check, compares the session's auth type with the one stored in the cart
     * context at the last pricing. On a mismatch the payment is cleared and the cart repriced for
     * the new auth type, and false is still returned, so the caller treats auth as unchanged.
     */
    @Override
    protected boolean checkAuthChanged() {
        if (super.checkAuthChanged()) {
            return true;
        }
        if (MobileShopSession.getAuthType(getContext())
                != getCartContextProvider().getCartContext().getAuthType()) {
            // Auth changed, new prices are necessary
            setPayment(null);
            executeCartPriceRequest();
        }
        return false;
    }

    /**
     * Called from onResume. checkAndRemoveForgottenProducts returns a positive value when products
     * were removed, and then a non-cancelable dialog is shown; its button (code 2) dismisses it
     * and reprices the cart.
     */
    public void containsOldProductsCheck() {
        int index = getCartContextProvider().getCartContext().getCartPriceRequestBody().checkAndRemoveForgottenProducts();
        if (0 < index) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.eos_ms_dialog_cart_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.eos_ms_dialog_cart_product_was_removed))
                    .setPositiveButton(R.string.eos_ms_dialog_set, new SummaryClickListener(this, 2))
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Static entry used by SummaryClickListener for code 2.
     */
    public static void onOldProductsDialogConfirmed(SummaryFragment summaryFragment, DialogInterface dialog, int which) {
        summaryFragment.handleOldProductsConfirmed(dialog, which);
    }

    private void handleOldProductsConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        refreshCart();
    }

    /**
     * Static entry used by SummaryClickListener for code 1, the confirmed clear-cart dialog.
     */
    public static void onClearCartDialogConfirmed(SummaryFragment summaryFragment, DialogInterface dialog, int which) {
        summaryFragment.handleClearCartConfirmed(dialog, which);
    }

    /**
     * Requires a stored cart price response. Each request product first gets the price and
     * currency of the response product with the same guid, so the removal tracking event carries
     * them. After that, both transaction keys are cleared, products and vouchers are removed, and
     * the empty cart is repriced.
     */
    private void handleClearCartConfirmed(DialogInterface dialog, int which) {
        CartPriceRequestBody cartPriceRequest = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();

        for (CartProduct product : cartPriceRequest.getCart().getProducts()) {
            CartProduct cartProduct = cartPriceResponse.getCart().getProduct(product.getGuid());
            if (cartProduct != null) {
                product.setPrice(cartProduct.getPrice());
                product.setCurrency(cartProduct.getCurrency());
            }
            if (getContext() != null) {
                Tracking.getTracker().trackCartEvent(getString(R.string.eos_ms_tickeos_tracking_remove_product_from_cart),
                        TrackingProduct.getTrackingProduct(product, getContext()));
            }
        }
        // With the response key null, executeCartPriceRequest copies null into the request, so the
        // new pricing does not carry the old transaction key.
        cartPriceRequest.setTransactionKey(null);
        cartPriceResponse.setTransactionKey(null);

        cartPriceRequest.getCart().clearProducts();
        cartPriceRequest.getCart().removeAllVouchers();
        cartPriceResponse.getCart().removeAllVouchers();

        executeCartPriceRequest();
    }

    /**
     * Returns to the first screen: the dashboard if the backend has one, else the product list
     * (the pager variant when favorites are on). If the target fragment already is that screen,
     * the back stack is popped instead of stacking a new one. With neither feature, nothing
     * happens.
     */
    private void goToRootScreen(Backend activeBackend) {
        if (activeBackend.hasFeatureDashboard()) {
            if (getTargetFragment() instanceof DashboardFragment) {
                getEosFragmentManager().popBackStack();
            } else {
                startFragment(new DashboardFragment(), "DashboardFragment");
            }
        } else if (activeBackend.hasFeatureProductList()) {
            if (getTargetFragment() instanceof ProductListFragment) {
                getEosFragmentManager().popBackStack();
            } else {
                if (BackendManager.getActiveBackend().hasFeatureFavorites()) {
                    BaseFragment fragment = new ProductListPagerFragment();
                    fragment.initArguments().putString("origin", "direct");
                    getEosFragmentManager().performFragmentTransaction(fragment, "ProductListPagerFragment");
                } else {
                    BaseFragment fragment = new ProductListFragment();
                    fragment.initArguments().putString("origin", "direct");
                    getEosFragmentManager().performFragmentTransaction(fragment, "ProductListFragment");
                }
            }
        }
    }

    /**
     * Opens the product list, the root screen or closes the activity, depending on the
     * origin of the most recently updated cart product.
     *
     * @return always true
     */
    private boolean addProductToCart() {
        Backend backend = BackendManager.getActiveBackend();

        Tracking.getTracker().trackButtonEvent(getString(R.string.eos_ms_tickeos_tracking_summary_button_card_add));

        Intent productListIntent = TickeosLibraryInternal.getProductListIntent();

        // open dashboard or product list (origin decides)
        String origin = "direct";
        // Picks the origin of the product with the largest last-updated value; a tie keeps the
        // earlier product. Example: products updated at 5 (origin timetable) and 9 (origin direct)
        // give "direct". With an empty cart, or with all values at 0, origin stays "direct".
        long lastUpdated = 0;
        for (CartProduct cp : getCartContextProvider().getCartContext().getCartPriceRequestBody().getCart().getProducts()) {
            if (cp.getLastUpdatedInCart() > lastUpdated) {
                lastUpdated = cp.getLastUpdatedInCart();
                origin = cp.getOrigin();
            }
        }

        // When a product list intent is set, both cases open it. Without one, a "timetable" origin
        // finishes the activity and every other origin goes to the root screen.
        switch (origin) {
            case "timetable":
                if (productListIntent != null) {
                    startProductListActivity(productListIntent);
                } else {
                    getActivity().finish();
                }
                return true;
            default:
                if (productListIntent != null) {
                    startProductListActivity(productListIntent);
                } else {
                    goToRootScreen(backend);
                }
                return true;
        }
    }

    /**
     * Only the positive button (code 1) clears the cart; cancel just closes the dialog.
     */
    private void clearCart() {
        Tracking.getTracker().trackButtonEvent(getString(R.string.eos_ms_tickeos_tracking_summary_button_card_clear));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.eos_ms_dialog_cart_clear_title)
                .setMessage(R.string.eos_ms_dialog_cart_clear)
                .setPositiveButton(R.string.eos_ms_dialog_set, new SummaryClickListener(this, 1))
                .setNegativeButton(R.string.eos_ms_dialog_cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected String getInlineMessageType() {
        return "inline_cart";
    }

    /**
     * Also called after each successful pricing, so the headline and buy button follow the latest
     * cart, payment and auth type.
     */
    @Override
    protected void setupNavigation() {
        getNavigationController().hide();
        setHeadline();
        updateBuyButtonText();
    }

    /**
     * Creates buy request json with values from the FieldHandler. If feature
     * showCustomerConsentInline is active, it also accepts all customer consents.
     *
     * @param doFillWithCart Whether or not the request Json should also contain the cart
     * @return request json ready to send
     */
    private BuyRequestBody createBuyRequestBody(boolean doFillWithCart) {
        // All field values are read, not only the allowed ones (saved state uses only allowed
        // ones), and Gson maps them onto the request body.
        JsonObject json = getJsonValues(false);
        BuyRequestBody buyRequestBody = GsonUtils.getGson().fromJson(json, BuyRequestBody.class);

        CartPriceRequestBody cartPriceRequestBody = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();

        // Pricing passes false because it needs only the vouchers from the fields. Buying passes
        // true, which adds the cart, plus the transaction key and total price of the last
        // response, so a stored response is required then.
        if (doFillWithCart) {
            buyRequestBody.fillWithCart(cartPriceRequestBody.getCart());
            buyRequestBody.setTransactionKey(cartPriceResponse.getTransactionKey());
            buyRequestBody.setTotalPrice(cartPriceResponse.getCart().getTotalPrice());
        }

        // accept customer consent, if feature set
        Backend backend = BackendManager.getActiveBackend();
        // With this feature, inflateLayoutBlocks takes the consent fields out of the form and the
        // consent view next to the button shows them, so here every consent from the summary
        // blocks is marked as accepted.
        if (backend.hasFeatureShowCustomerConsentInline() && cartPriceResponse != null
                && cartPriceResponse.getCart() != null && cartPriceResponse.getCart().getSummary() != null) {

            CustomerConsentHelper.acceptCustomerConsent(buyRequestBody,
                    cartPriceResponse.getCart().getSummary().getLayoutBlocks(), true);
        }

        return buyRequestBody;
    }

    /**
     * Method to execute a cart price request
     */
    private void executeCartPriceRequest() {
        CartPriceRequestBody cartPriceRequestBody = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();

        // Pricing continues with the transaction key of the last response; with no response yet,
        // the request keeps whatever key it has.
        if (cartPriceResponse != null) {
            cartPriceRequestBody.setTransactionKey(cartPriceResponse.getTransactionKey());
        }

        // Touches stay blocked and progress stays visible until doCleanup or
        // handleCartValidityInfo undoes both.
        WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        updateProgressBar(true, getString(R.string.eos_ms_dialog_cart_udpate));

        // Vouchers typed into fields are read through a buy body without cart and added to the
        // cart before the request is sent.
        BuyRequestBody buyRequestBody = createBuyRequestBody(false);
        if (buyRequestBody.hasVouchers()) {
            cartPriceRequestBody.getCart().addVouchers(buyRequestBody.getVouchers());
        }

        // Anonymous sessions send request type 2, every other auth type sends 1.
        int type = MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.ANONYMOUS
                ? 2 : 1;

        // Stale products are dropped before sending. Unlike containsOldProductsCheck, this dialog
        // only informs the user, and confirming it starts no further pricing.
        int index = cartPriceRequestBody.checkAndRemoveForgottenProducts();
        if (0 < index) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.eos_ms_dialog_cart_product_was_removed_title)
                    .setMessage(getContext().getResources().getString(R.string.eos_ms_dialog_cart_product_was_removed))
                    .setPositiveButton(R.string.eos_ms_dialog_set,
                            (dialog, which) -> dialog.dismiss())
                    .setCancelable(false)
                    .show();
        }

        CartPriceRequest request = CartPriceRequest.getInstance(getActivity(), cartPriceRequestBody, type);
        // On success the response is applied first and the navigation rebuilt after it, so the
        // button reflects the new cart and payment.
        mCartRequest = new RequestHandler<CartPriceResponse>(new RequestResultCallback<CartPriceResponse>() {

            @Override
            public void onSuccess(CartPriceResponse response) {
                handleCartValidityInfo(response);
                setupNavigation();
            }

            @Override
            public void onError(HttpResponseStatus status) {

            }
        }) {
            // Runs when the request ends. The identity check skips requests that a newer call
            // replaced, so their end does not hide the newer one's progress. If the session is no
            // longer authenticated, the fragments are removed, and the button state is then
            // refreshed from the cart.
            @Override
            protected void doCleanup() {
                if (mCartRequest == this) {
                    mCartRequest = null;
                    updateProgressBar(false, "");
                    WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
                    if (!MobileShopSession.isAuthenticated(getContext())) {
                        getEosFragmentManager().removeFragments();
                    }
                    updateButtonState();
                }
                super.doCleanup();
            }
        };
        mCartRequest.executeWithName(request, SummaryFragment.TAG);
    }

    /**
     * Restores from the bundle only when no values are held in memory, so values captured in
     * onStop take precedence over the saved copy.
     */
    private void fetchCustomerFieldJsonFormSavedInstance(Bundle savedInstanceState) {
        if (savedInstanceState != null && mCustomerFieldJson == null
                && savedInstanceState.containsKey(JSONFIELDS)) {
            String jsonStr = savedInstanceState.getString(JSONFIELDS);
            JsonParser jp = new JsonParser();
            mCustomerFieldJson = (JsonObject) jp.parse(jsonStr);
        }
    }

    /**
     * Does nothing until fields exist or when json is null.
     */
    private void fillFields(JsonObject json) {
        if (mFieldHandler == null) {
            return;
        }
        if (json != null) {
            mFieldHandler.fillFields(json);
        }
    }

    /**
     * PaymentUtil fills a map from hidden field names to values for the payment. Each entry is
     * written into the field of that name in the payment_method group, and names with no field are
     * logged and skipped.
     */
    private void fillHiddenPaymentFields(Payment payment) {
        if (mFieldHandler != null) {
            HashMap<String, String> payment_data = new HashMap<>();
            PaymentUtil.fillHiddenFields(mActivity, payment, payment_data);
            for (Map.Entry<String, String> item : payment_data.entrySet()) {
                FieldIdentifier ident = new FieldIdentifier(null, "payment_method", item.getKey());
                LayoutFieldManager field = mFieldHandler.findField(ident);
                if (field != null) {
                    field.getViewType().setValue(item.getValue());
                } else {
                    LogCat.e(TAG, "fillHiddenPaymentFields  field=" + item.getKey() + " not found");
                }
            }
        }
    }

    /**
     * Wraps the payment as {"payment_method": {"payment_choice": <payment>}} for the field
     * handler; Gson turns a null payment into a JSON null. Hidden payment fields are set
     * afterwards in either case.
     */
    private void fillPaymentChoice(Payment payment) {
        if (mFieldHandler != null) {
            JsonObject value = new JsonObject();
            value.add("payment_choice", GsonUtils.getGson().toJsonTree(payment));
            JsonObject fields = new JsonObject();
            fields.add("payment_method", value);
            mFieldHandler.fillFields(fields);
        }
        fillHiddenPaymentFields(payment);
    }

    /**
     * onlyAllowed true is used for saved state and false for request bodies; with no field handler
     * the result is an empty object.
     */
    private JsonObject getJsonValues(boolean onlyAllowed) {
        JsonObject ret = new JsonObject();
        if (mFieldHandler != null) {
            mFieldHandler.putFieldValues(ret, onlyAllowed, false);
        }
        return ret;
    }

    /**
     * Applies a successful pricing. The response and auth type are stored first and a lone payment
     * method is selected before inflation, because inflation merges the chosen payment's blocks
     * and fee. The payment choice is filled afterwards into the newly built fields.
     */
    private void handleCartValidityInfo(CartPriceResponse cartPriceResponse) {
        // Set valid CartPriceResponse
        getCartContextProvider().getCartContext().setCartPriceResponse(cartPriceResponse, getContext());

        // Set auth type
        getCartContextProvider().getCartContext().setAuthType(MobileShopSession.getAuthType(getContext()));

        // Check if payment method is only one (then set it automatically)
        if (cartPriceResponse.getPaymentMethods().size() == 1) {
            Payment payment = cartPriceResponse.getPaymentMethods().get(0);
            setPayment(payment);
        }

        inflateLayoutBlocks();
        fillPaymentChoice(getCartContextProvider().getCartContext().getPayment());

        // Response vouchers replace the request's vouchers, and request products whose guid is
        // missing from the response are removed. Example: request A, B, C against response A, C
        // leaves A, C. The loop runs over a copy, so removing items does not change the list being
        // iterated.
        Cart cart = cartPriceResponse.getCart();
        if (cart != null) {
            CartPriceRequestBody cartPriceRequestBody = getCartContextProvider().getCartContext().getCartPriceRequestBody();
            cartPriceRequestBody.getCart().setVouchers(cart.getVouchers());
            // Additionally, we remove products missing in the response from the request body
            for (CartProduct cartProduct : new ArrayList<>(cartPriceRequestBody.getCart().getProducts())) {
                boolean remove = true;
                for (CartProduct otherProd : cart.getProducts()) {
                    if (cartProduct.getGuid().equals(otherProd.getGuid())) {
                        remove = false;
                    }
                }
                if (remove) {
                    cartPriceRequestBody.getCart().getProducts().remove(cartProduct);
                }
            }
        }

        // Errors are set after inflation because they go onto the newly built fields.
        showCartErrors(cartPriceResponse);
        updateButtonState();

        // Progress and the touch block are also reset here, not only in doCleanup.
        updateProgressBar(false, "");
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
    }

    /**
     * Clears LinearLayout and inflates all LayoutBlocks again to them.
     */
    private void inflateLayoutBlocks() {
        // Set first so that value-change callbacks during the rebuild are ignored. Without a
        // response the area stays empty and the flag stays true, since it is only reset at the end
        // of the branch below.
        mIsInflating = true;

        inflationArea.removeAllViews();

        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();

        if (cartPriceResponse != null) {
            Payment payment = getCartContextProvider().getCartContext().getPayment();

            // create a copy in order not to modify blocks in response
            List<BaseLayoutBlock> layoutBlocks = cartPriceResponse.getCart().getSummary().getLayoutBlocksCopied();
            // Payment blocks are merged for the chosen payment, which may be null; fee blocks are
            // merged only when a payment is chosen.
            layoutBlocks = BaseLayoutBlockMerger.mergePaymentBlocks(layoutBlocks, payment);

            if (payment != null) {
                layoutBlocks = BaseLayoutBlockMerger.mergePaymentFeeBlocks(layoutBlocks, payment.getFee());
            }

            // insert checkboxField for persistent saving of customer data
            Backend backend = BackendManager.getActiveBackend();
            // The prefill checkbox is only added for anonymous sessions, and only when the backend
            // supports both anonymous purchase and prefill.
            if (backend.hasFeatureAnonymousPurchase() && backend.hasFeaturePrefillCustomerDataAtUnregisteredPurchase() && MobileShopSession.getAuthType(getContext()) == MobileShopAuthType.ANONYMOUS) {
                layoutBlocks = BaseLayoutBlockMerger.mergeCustomerDataPrefillCheckbox(getContext(), layoutBlocks);
            }

            final boolean updateStoredValues = true;
            // Consent fields are collected from the merged blocks. With inline consent they are
            // removed from each block before it is added, so the form does not show them.
            final List<BaseLayoutField> customerConsentFields = CustomerConsentHelper.getCustomerConsentFields(layoutBlocks, updateStoredValues);
            LayoutBlockManager layoutBlockManager = new LayoutBlockManager(this, inflationArea, false);
            for (BaseLayoutBlock layoutBlock : layoutBlocks) {

                if (backend.hasFeatureShowCustomerConsentInline()) {
                    removeRequiredCustomerConsent(layoutBlock, customerConsentFields);
                }

                // silent remove layoutBlocks without fields
                if (!layoutBlock.getFields().isEmpty()) {
                    layoutBlockManager.addBlock(layoutBlock);
                }
            }
            // The new handler over the built blocks replaces the previous one, together with its
            // field references.
            mFieldHandler = new GeneralFieldHandler(getActivity(), layoutBlockManager.getBlocks(), null, this);

            mIsInflating = false;
            // The Pan field decides credit-card mode, and the options menu is rebuilt for the new
            // fields.
            mIsCreditCard = mFieldHandler.findField(IDENT_PAN) != null;
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Runs only when the backend allows anonymous purchase with prefill and the stored prefill
     * checkbox is set. An empty stored string is skipped. The stored object is wrapped as
     * {"customer": {...}} and replaces mCustomerFieldJson, so it wins over values restored from
     * the bundle; unparseable or non-object data is logged and ignored.
     */
    private void prefillPersonalData() {
        Backend backend = BackendManager.getActiveBackend();
        if (backend.hasFeatureAnonymousPurchase() && backend.hasFeaturePrefillCustomerDataAtUnregisteredPurchase()) {
            boolean prefill =
                    SharedPrefs.readBoolean(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_CHECKBOX_PREFILL_PERSONALDATA, false);
            if (prefill) {
                String storedValues =
                        SharedPrefs.readString(getContext(), MobileShopPrefKey.UNREGISTERED_CUSTOMER_FIELDS_FOR_PREFILL, "");
                if (!storedValues.equals("")) {
                    try {
                        JsonObject fields = new JsonParser().parse(storedValues).getAsJsonObject();
                        JsonObject customerJson = new JsonObject();
                        customerJson.add("customer", fields);
                        mCustomerFieldJson = customerJson;
                    } catch (JsonSyntaxException | IllegalStateException e) {
                        LogCat.e(TAG, "onAttach: read CartContext from Prefs failed after update. Exception: "
                                + e.toString());
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the form, then refills the given values; with null only the rebuild happens.
     */
    private void invalidateAndReloadUserChangeOnLayoutBlocks(JsonObject customerFieldJson) {
        inflateLayoutBlocks();
        if (customerFieldJson != null) {
            fillFields(customerFieldJson);
        }
    }

    /**
     * Removes each given field from the block by equals and returns whether at least one removal
     * happened; the loop does not stop at the first hit.
     */
    private boolean removeRequiredCustomerConsent(BaseLayoutBlock layoutBlock, List<BaseLayoutField> requiredCustomerConsentFieldList) {
        boolean removed = false;
        for (BaseLayoutField field : requiredCustomerConsentFieldList) {
            boolean tmp = layoutBlock.getFields().remove(field);
            removed = removed || tmp;
        }

        return removed;
    }

    /**
     * Appends each given field to the block's field list without checking for duplicates.
     */
    private void addRequiredCustomerConsent(BaseLayoutBlock layoutBlock, List<BaseLayoutField> requiredCustomerConsentFieldList) {
        for (BaseLayoutField field : requiredCustomerConsentFieldList) {
            layoutBlock.getFields().add(field);
        }
    }

    /**
     * Enables or disables the navigation button and stops its loading state.
     *
     * @param enabled whether the button is enabled
     */
    private void setButtonEnabled(boolean enabled) {
        // No-op until setButton has created the button.
        if (mNavigationButton != null) {
            mNavigationButton.setEnabled(enabled);
            updateBuyButtonLoading(false);
        }
    }

    /**
     * Chooses the button view. The buy ident with payment id logpay_wallet_google_pay and an
     * availability check of 0 gives the inflated wallet button. The paypal type with all needed
     * features available (0) gives the paypal buy button (stored account, earlier confirmed
     * purchase), the navigation button (stored account otherwise), or the proceed button (not
     * stored). Every other case gives a primary EosUiButton.
     */
    private void setButton(BuyButtonParameters buyButtonParameters) {
        Payment payment = getCartContextProvider().getCartContext().getPayment();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (getString(R.string.eos_ms_tickeos_tracking_summary_button_buy).equals(buyButtonParameters.getButtonIdent())
                && payment != null && payment.getId().equalsIgnoreCase("logpay_wallet_google_pay")
                && GooglePayAccessor.isAvailable(getContext()) == 0) {
            mNavigationButton = inflater.inflate(R.layout.buy_with_googlepay_button, mButtonContainer, false);
        } else if (payment != null && payment.getType().equalsIgnoreCase("paypal")) {
            FeatureChecker featureChecker = new FeatureChecker(getContext());
            int result = featureChecker.isAvailable(payment.getNeededFeatures());
            if (result == 0) {
                if (payment.isStored()) {
                    if (SharedPrefs.readBoolean(mActivity, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false)) {
                        mNavigationButton = inflater.inflate(R.layout.eos_ms_tickeos_button_paypal_buy, mButtonContainer, true).findViewById(R.id.btn_paypal_buy);
                    } else {
                        mNavigationButton = inflater.inflate(R.layout.eos_ms_tickeos_button_navigation, mButtonContainer, true).findViewById(R.id.btn_navigation);
                    }
                } else {
                    mNavigationButton = inflater.inflate(R.layout.eos_ms_tickeos_button_paypal_proceed, mButtonContainer, true).findViewById(R.id.btn_paypal_proceed);
                }
            } else {
                mNavigationButton = new EosUiButton(mButtonContainer.getContext(), null, R.attr.eosUiButtonPrimaryStyle);
            }
        } else {
            mNavigationButton = new EosUiButton(mButtonContainer.getContext(), null, R.attr.eosUiButtonPrimaryStyle);
        }
        // The container is emptied so it holds only the current button.
        mButtonContainer.removeAllViews();
        mButtonContainer.addView(mNavigationButton);

        // Text and click handling are set first, then the enabled state is derived from the cart.
        updateButtonText(buyButtonParameters);
        updateButtonState();

        // handle customer consent inline feature at button container
        if (BackendManager.getActiveBackend().hasFeatureShowCustomerConsentInline()) {
            CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
            if (cartPriceResponse != null) {
                mCustomerConsentView.setVisibility(View.VISIBLE);
                mCustomerConsentView.updateCustomerConsent(mActivity, cartPriceResponse);
            } else {
                mCustomerConsentView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The cart headline is used when the backend has a shopping cart, the summary headline
     * otherwise.
     */
    private void setHeadline() {
        String headline;
        if (BackendManager.getActiveBackend().hasFeatureShoppingCart()) {
            headline = getString(R.string.eos_ms_headline_cart);
        } else {
            headline = getString(R.string.eos_ms_headline_summary);
        }
        getNavigationController().setHeadline(headline);
    }

    /**
     * Shows relevant cart errors in respective fields
     *
     * @param response {@link CartPriceResponse}
     */
    private void showCartErrors(CartPriceResponse response) {
        if (response == null) {
            return;
        }
        Cart cart = response.getCart();
        // Nothing is shown without a cart or before the fields exist; cart-level and summary-level
        // errors are both set.
        if (cart == null || mFieldHandler == null) {
            return;
        }
        if (cart.hasErrors()) {
            mFieldHandler.setErrors(cart.getErrors());
        }
        if (cart.getSummary().hasErrors()) {
            mFieldHandler.setErrors(cart.getSummary().getErrors());
        }
    }

    /**
     * Copies the given intent so the shared one keeps no extra, and adds the active backend key.
     * Returns false for a null intent or when no activity handles it (logged).
     */
    private boolean startProductListActivity(Intent productListIntent) {
        if (productListIntent == null) {
            return false;
        }

        // pass the active backend along
        Intent intent = new Intent(productListIntent);
        intent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendManager.getActiveBackend().getKey());

        try {
            startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace(TAG, e);
        }

        return false;
    }

    /**
     * The buy button is enabled only when a request body and a response exist, the response, its
     * cart and its summary report no errors, a payment is chosen and the cart has products; any
     * other state disables it.
     */
    private void updateButtonState() {
        CartPriceRequestBody cartPriceRequestBody = getCartContextProvider().getCartContext().getCartPriceRequestBody();
        CartPriceResponse cartPriceResponse = getCartContextProvider().getCartContext().getCartPriceResponse();
        Payment payment = getCartContextProvider().getCartContext().getPayment();

        if (cartPriceRequestBody != null && cartPriceResponse != null
                && !cartPriceResponse.hasErrors()
                && cartPriceResponse.getCart() != null
                && !cartPriceResponse.getCart().hasErrors()
                && cartPriceResponse.getCart().getSummary() != null
                && !cartPriceResponse.getCart().getSummary().hasErrors()
                && payment != null && cartPriceResponse.getCart().hasProducts()) {
            //enable button
            setButtonEnabled(true);
        } else {
            setButtonEnabled(false);
        }
    }

    /**
     * Text is set only on EosUiButton, while the content description is always set. A click tracks
     * the ident, shows loading and clears focus before the field values are read for buying.
     */
    private void updateButtonText(BuyButtonParameters buyButtonParameters) {
        mNavigationButton.setVisibility(View.VISIBLE);

        // updating button text
        if (mNavigationButton instanceof EosUiButton) {
            ((EosUiButton) mNavigationButton).setText(buyButtonParameters.getButtonText());
        }
        mNavigationButton.setContentDescription(buyButtonParameters.getButtonText());

        mNavigationButton.setOnClickListener(view -> {
            String ident = buyButtonParameters.getButtonIdent();
            Tracking.getTracker().trackButtonEvent(ident);
            updateBuyButtonLoading(true);

            View currentFocused = getActivity().getCurrentFocus();
            if (currentFocused != null) {
                currentFocused.clearFocus();
            }

            SummaryFragment.this.buyProducts();
        });
    }

    /**
     * Only these two button classes have a loading state; other views are left unchanged.
     */
    private void updateBuyButtonLoading(boolean isLoading) {
        if (mNavigationButton instanceof EosUiButton) {
            ((EosUiButton) mNavigationButton).setLoading(isLoading);
        } else if (mNavigationButton instanceof EosUiButtonPayPal) {
            ((EosUiButtonPayPal) mNavigationButton).setLoading(isLoading);
        }
    }


    /**
     * The first branch is taken for any auth type other than AUTHORIZATION and USER_PASSWORD, for
     * USER_PASSWORD with a confirmed purchase, and for AUTHORIZATION with both a confirmed
     * purchase and a long-lasting JWT. The else branch needs a response and a global cart context;
     * without them it only logs and the button is built from default parameters.
     */
    private void updateBuyButtonText() {
        BuyButtonParameters buyButtonParameters = new BuyButtonParameters();

        Payment payment = getCartContextProvider().getCartContext().getPayment();

        MobileShopAuthType auth = MobileShopSession.getAuthType(getActivity());


        if (((auth != MobileShopAuthType.AUTHORIZATION && auth != MobileShopAuthType.USER_PASSWORD)
                || (MobileShopSession.hasUserConfirmedPurchase(getContext())))
                && ((auth != MobileShopAuthType.AUTHORIZATION) || (JWTHelper.isJWTLongLasting(getContext())))) {
            // Unregistered User OR confirmed password OR JWT-Version (no password)
            if (payment != null) {
                buyButtonParameters.invokeUnregistered(payment, getActivity(), getCartContextProvider(), getGlobalCartContext());
            } else {
                buyButtonParameters.setButtonText(getString(R.string.eos_ms_button_buy_without_price));
            }
        } else {
            // Registered User without confirmed password
            if (getCartContextProvider().getCartContext().getCartPriceResponse() != null && getGlobalCartContext() != null) {
                buyButtonParameters.invokeLoggedIn(getActivity(), getCartContextProvider().getCartContext().getCartPriceResponse().getCart().getTotalPrice(), getGlobalCartContext().hasOnlyCredits());
            } else {
                LogCat.e(TAG, "CartPriceResponse or globalCartContext are null");
            }
        }
        setButton(buyButtonParameters);
    }

    /**
     * Nothing happens before fields exist. Local field errors stop the buy: loading ends, error
     * haptics run and the view scrolls to the first bad field. Otherwise a buy request that
     * includes the cart is sent.
     */
    private void buyProducts() {
        if (mFieldHandler != null) {
            if (!mFieldHandler.hasLocalErrors(true)) {
                executeBuyRequest(getCartContextProvider(), createBuyRequestBody(true));
            } else {
                updateBuyButtonLoading(false);
                HapticFeedbackHandler.performErrorFeedback(getView());
                EosViewUtils.scrollToErrorField(mFieldHandler, mScrollView);
            }
        }
    }

    /**
     * Public entry that reprices the cart.
     */
    public void refreshCart() {
        executeCartPriceRequest();
    }

    /**
     * Re-enables the button and keeps the errors; fields are only marked when showErrors runs, for
     * example in onStart.
     */
    public void setErrors(ArrayList<ValidationError> validationErrors) {
        setButtonEnabled(true);
        mValidationErrors = validationErrors;
    }

    /**
     * Sets the stored errors on the fields and scrolls to the first erroneous field
     */
    public void showErrors() {
        if ((mValidationErrors != null) && (mFieldHandler != null)) {
            mFieldHandler.setErrors(mValidationErrors);
            EosViewUtils.scrollToErrorField(mFieldHandler, mScrollView);
        }
    }

    /**
     * Results that arrive while the fragment is not resumed are deferred and replayed in onResume.
     * For request codes 28 and 29 with RESULT_OK, a buy request body with the cart goes into a
     * bundle under EXTRA_EXTRAS on the result intent. The base class handles every result after
     * that.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
        } else {

            switch (requestCode) {
                case 28:
                case 29:
                    if (resultCode == Activity.RESULT_OK) {
                        // pass the buy request data with the result
                        Bundle extras = new Bundle();
                        BuyRequestBody brb = createBuyRequestBody(true);
                        putBuyData(brb, extras);
                        data.putExtra(BaseFragment.EXTRA_EXTRAS, extras);
                    }
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

        }
    }

    /**
     * Registers for resource downloads before the base attach; onDetach unregisters it.
     */
    @Override
    public void onAttach(Context context) {
        TickeosLibraryInternal.addResourceDownloadListener(this);
        super.onAttach(context);
    }

    /**
     * Clicks from the add-product and clear-cart buttons are routed here; other views are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addProductButton) {
            addProductToCart();
        } else if (v.getId() == R.id.clearCartButton) {
            clearCart();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for onErrorOccurred, which lets it handle product-not-found statuses first.
        mProductNotFoundHelper = new ProductNotFoundHelper(getContext(),
                getEosFragmentManager(), getCartContextProvider());
    }

    /**
     * Builds the view in order: restore field values from the bundle, find the views, configure
     * the cart buttons and load prefill data, which may replace the restored values. The blocks
     * are then rebuilt from the stored response and filled, and finally the payment choice is
     * applied and stored cart errors are shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        fetchCustomerFieldJsonFormSavedInstance(savedInstanceState);

        View view = inflater.inflate(R.layout.eos_ms_fragment_summary, container, false);
        mScrollView = view.findViewById(R.id.scrollView);
        mButtonContainer = view.findViewById(R.id.navigation_button_container);
        mCustomerConsentView = view.findViewById(R.id.customer_consent_view);
        inflationArea = (LinearLayout) view.findViewById(R.id.tickeos_summary_inflation_area);

        Backend backend = BackendManager.getActiveBackend();
        boolean hasShoppingCart = backend.hasFeatureShoppingCart();
        Intent productListIntent = TickeosLibraryInternal.getProductListIntent();
        boolean hasDashboard = backend.hasFeatureDashboard();
        boolean hasProductList = backend.hasFeatureProductList();

        // Add-product is shown only with a shopping cart and at least one place to go: an external
        // product list intent, the dashboard or the product list. Clear-cart only needs the
        // shopping cart.
        configAddProductButton(view, hasShoppingCart
                && (null != productListIntent || hasDashboard || hasProductList));
        configClearCartButton(view, hasShoppingCart);

        prefillPersonalData();

        invalidateAndReloadUserChangeOnLayoutBlocks(mCustomerFieldJson);

        fillPaymentChoice(getCartContextProvider().getCartContext().getPayment());
        showCartErrors(getCartContextProvider().getCartContext().getCartPriceResponse());

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the touch block in case a pricing was still running, and stops listening for
        // downloads.
        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
        TickeosLibraryInternal.removeResourceDownloadListener(this);
    }

    @Override
    public void onDrawableLoaded(String url, Drawable d) {
        fillPaymentChoice(getCartContextProvider().getCartContext().getPayment());
    }

    @Override
    public void onErrorOccurred(HttpResponseStatus status) {
        // Statuses the helper handles go no further; any other status shows an error dialog and is
        // tracked as a global error with its message.
        if (!mProductNotFoundHelper.handleResponseStatus(status)) {
            CustomErrorDialog.build(getActivity(), status).show();
            CharSequence message = CustomErrorDialog.getMessage(getActivity(), status, null);
            Tracking.getTracker().trackErrorEvent("global", message.toString());
        }
    }

    @Override
    public void onFieldValueChanged(LayoutFieldManager layoutField) {
        // Ignored during inflation. Product and voucher fields, as well as a fixed field named
        // voucher, reprice the cart; any other change does nothing here.
        if (mIsInflating) {
            return;
        }
        final String fieldType = layoutField.getModel().getType();
        final String fieldName = layoutField.getModel().getName();

        if ("product".equals(fieldType) || "voucher".equals(fieldType)) {
            executeCartPriceRequest();
        } else if ("fixed".equals(fieldType) && "voucher".equals(fieldName)) {
            executeCartPriceRequest();
        }
    }

    @Override
    public void onResourceDownloaded(Resource resource, File file) {
        // The payment choice is refilled only when the downloaded resource is the chosen payment's
        // logo.
        Payment payment = getCartContextProvider().getCartContext().getPayment();
        if (payment != null && resource.getIdentifier().equals(payment.getLogoResourceIdentifier())) {
            fillPaymentChoice(payment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deferred results are replayed first; then stale products are checked, which may show the
        // removal dialog.
        replayDeferredActivityResults();
        containsOldProductsCheck();
        Tracking.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.eos_ms_tickeos_tracking_view_summary));
    }

    @Override
    public void onResourceDownloadFinished(boolean success) {

    }

    /**
     * Only allowed field values are saved. They are also kept in memory, and restoring from the
     * bundle applies only when memory holds nothing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // get json from fields
        mCustomerFieldJson = getJsonValues(true);

        // save to bundle
        String json = GsonUtils.getGson().toJson(mCustomerFieldJson);
        outState.putString(JSONFIELDS, json);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listens for drawable loads while started, and applies errors stored through setErrors.
        UrlDrawableCache.getDefault().addListener(this);
        showErrors();
    }

    @Override
    public void onStop() {
        // Errors are dropped so they are not reapplied on the next start; field values are
        // captured so a recreated view can refill them.
        mValidationErrors = null;

        // save field values
        mCustomerFieldJson = getJsonValues(true);

        UrlDrawableCache.getDefault().removeListener(this);
        super.onStop();
    }

    /**
     * Stores the payment in the shared cart context and fills the fields at once; null clears it,
     * and the choice field then receives a JSON null.
     */
    public void setPayment(Payment payment) {
        getCartContextProvider().getCartContext().setPayment(payment);
        fillPaymentChoice(payment);
    }

    /**
     * Dialog listener holding the fragment. Code 1 routes to clearing the cart and code 2 to the
     * stale-products refresh; any other code does nothing.
     */
    private static class SummaryClickListener implements DialogInterface.OnClickListener {

        private final SummaryFragment mFragment;
        private final int mCode;

        SummaryClickListener(SummaryFragment fragment, int code) {
            mFragment = fragment;
            mCode = code;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mCode == 1) {
                SummaryFragment.onClearCartDialogConfirmed(mFragment, dialog, which);
            } else if (mCode == 2) {
                SummaryFragment.onOldProductsDialogConfirmed(mFragment, dialog, which);
            }
        }
    }

    /**
     * A hidden button gets no click listener, while a visible one routes its clicks to onClick.
     */
    private void configAddProductButton(View v, boolean isEnabled) {
        EosUiButton addProductButton = v.findViewById(R.id.addProductButton);
        if (isEnabled) {
            addProductButton.setOnClickListener(this);
            addProductButton.setVisibility(View.VISIBLE);
        } else {
            addProductButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same handling as the add-product button, driven only by the shopping cart feature.
     */
    private void configClearCartButton(View v, boolean isEnabled) {
        EosUiButton clearCartButton = v.findViewById(R.id.clearCartButton);
        if (isEnabled) {
            clearCartButton.setOnClickListener(this);
            clearCartButton.setVisibility(View.VISIBLE);
        } else {
            clearCartButton.setVisibility(View.GONE);
        }
    }
}
