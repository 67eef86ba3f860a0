/*
 * Shows the input fields of an external (relation) product, checks them locally, and sends their
 * values in a product-relation request whose answer yields a BaseProduct. That product is either
 * returned to a caller as an activity result or opened in a ProductFragment. The arguments decide
 * where the product comes from: a database lookup by identifier, an immediate relation request, a
 * parcelled product, or a rebuy ticket action whose blocks are shown alongside the product's own
 * blocks. The lifecycle sets up shared state in order: onCreate reads saved state and arguments
 * (product, identifier, cart product, GUID), onCreateView restores a cached relation product and
 * binds views, and onViewCreated or the database callback builds the field handler and fills it.
 * Favorite buttons save or update the current field values through a view model or FavoriteManager
 * dialogs.
 */
package de.rendavia.mticket.buyticket.product;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.dashboard.GetProductByIdentifierDbTask;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.HapticFeedbackHandler;
import de.rendavia.mticket.helper.ProductNotFoundHelper;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.BaseRelationProduct;
import de.rendavia.mticket.model.product.ExternalProductCache;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.PresentableProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.ProductRelationRequestBody;
import de.rendavia.mticket.model.ticket.action.TicketActionExternal;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.product.ProductRelationRequest;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Receives field-change events from the layout fields, clicks on its own buttons, database results
 * from GetProductByIdentifierDbTask, and favorite-save outcomes from FavoriteManager.
 */
public class ExternalProductFragment extends BaseCartFragment implements LayoutFieldManager.OnFieldValueChangedListener, View.OnClickListener, GetProductByIdentifierDbTask.GetPoductByIdentifierCallback, FavoriteSavedCallback{

    public static final String TAG = "ExternalProductFragment";
    /**
     * Argument holding an ExternalProductIdentifier as a JSON string; getArguments reads it only
     * when the relation-product parcel did not already set the identifier.
     */
    public static final String ARG_EXTERNAL_IDENTIFIER = ExternalProductFragment.class.getName() + ".EXTERNAL_IDENTIFIER";
    /**
     * Used both as an argument key for a ready product and as the key under which the loaded
     * product is put into the result intent or the ProductFragment bundle.
     */
    static final String EXTERNAL_BASE_PRODUCT = "EXTERNAL_BASE_PRODUCT";
    /**
     * Result code given to deliverResult when the relation request failed and the user dismissed
     * the error dialog while the fragment was opened for a result.
     */
    public static final int FAILED_REQUEST = -10400;

    static final int REQUEST_EXTERNAL_ENDPOINT = 10413;

    public static final String ARG_FAVORITE = ExternalProductFragment.class.getName() + ".FAVORITE";
    /**
     * Bundle key for the ExternalProductCache written in onSaveInstanceState and read in
     * restoreExternalProductCache.
     */
    private static final String KEY_EXTERNAL_PRODUCT_CACHE = ExternalProductFragment.class.getName() + ".EXTERNAL_PRODUCT_CACHE";

    private LayoutBlockManager mLayoutBlockManager;
    private View mEmptyView;
    private ProductNotFoundHelper mProductNotFoundHelper;
    private EosUiButton mBtnProceed;
    private ViewGroup mBlockContainer;
    private ProductFieldHandler mFieldHandler;
    private BaseProduct mProduct;
    private ScrollView mScrollView;
    /**
     * Set to true only by onFieldValueChanged for edits made by the user; kept across recreation
     * through the saved state.
     */
    private boolean mLocalChanges = false;
    private ExternalProductIdentifier mExternalProductIdentifier;
    /**
     * Identifies the cart product built from this form; it also ties a saved ExternalProductCache
     * to this fragment so that a cache with another GUID is ignored.
     */
    private String mGuid;
    /**
     * Together with mRestoringSavedValues this keeps programmatic field fills from counting as
     * local changes.
     */
    private boolean mFieldViewsCreated = false;
    private boolean mRestoringSavedValues = false;
    private BaseRelationProduct mRelationProduct;
    private EosUiButton mBtnFavoriteSave;
    private EosUiButton mBtnFavoriteAdd;
    private AsyncTask<?, ?, ?> mGetPoductByIdentifierDbTask;
    private boolean mAcceptedLogin = false;
    private TicketActionExternal mTicketAction = null;
    /**
     * When true, a successful relation response is returned to the caller through deliverResult
     * instead of opening a ProductFragment, and the relation request starts as soon as the
     * arguments are read.
     */
    private boolean mOpenedForResult = false;
    private List<ValidationError> mErrors;
    private BaseFavorite mFavorite;
    private View mGrpButtons;
    private CartProduct mCartProduct;
    private ExternalProductViewModel viewModel;
    private String mOrigin;
    /**
     * Recorded in onPause, and set from the global cart context in onResume when it is still null.
     */
    private MobileShopAuthType mLastAuthType;

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment;
     * mOpenedForResult keeps its default of false.
     */
    public ExternalProductFragment() {
    }

    /**
     * Marks the fragment as opened for a result, so the relation response goes back to the caller.
     */
    ExternalProductFragment(@NonNull Bundle arguments) {
        mOpenedForResult = true;
        setArguments(arguments);
    }

    /**
     * Same as above, but the caller chooses whether the response is returned or opened in a
     * ProductFragment.
     */
    ExternalProductFragment(
            @NonNull Bundle arguments, boolean openedForResult) {
        mOpenedForResult = openedForResult;
        setArguments(arguments);
    }

    /**
     * Turns the cart product into a Gson JSON tree and lets the field handler copy matching values
     * into its fields. The flag is raised around the fill so onFieldValueChanged does not record
     * these writes as user edits. It does nothing while the handler has not been built yet or the
     * cart product is null.
     */
    private void fillFields(CartProduct mCartProduct) {
        if (mCartProduct != null && mFieldHandler != null) {
            mRestoringSavedValues = true;
            JsonObject object = (JsonObject) GsonUtils.getGson().toJsonTree(mCartProduct);
            mFieldHandler.fillFields(object);
            mRestoringSavedValues = false;
        }
    }

    /**
     * Refills the fields from the cart product carried by a rebuy ticket action.
     */
    private void fillFields(final TicketActionExternal ticketAction) {
        fillFields(ticketAction.getCartProduct());
    }

    private String generateGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only the first matching argument key in this chain applies: product_identifier starts a
     * database load, the relation-product parcel stores the identifier, a parcelled base product
     * is taken as is, and a cart product argument goes down the rebuy path. Afterwards the
     * identifier fallback, the favorite and the GUID are handled whichever branch ran.
     */
    private void getArguments(Bundle savedInstanceState, Bundle arguments) {
        if (arguments != null) {
            if (arguments.containsKey("origin")) mOrigin = arguments.getString("origin");

            if (arguments.containsKey("product_identifier")) {
                String productIdentifierJson = arguments.getString("product_identifier");
                final ProductIdentifier productIdentifier = GsonUtils.getGson().fromJson(productIdentifierJson,
                        ProductIdentifier.class);
                loadProductFromDatabase(productIdentifier);
            } else if (arguments.containsKey("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT")) {
                mExternalProductIdentifier = arguments.getParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT");
                // When not opened for a result, the identifier is only stored here, and the
                // request runs later from validateProduct or the proceed button.
                if (mOpenedForResult) {
                    requestExternalProduct(mExternalProductIdentifier, null);
                }
            } else if (arguments.getParcelable(EXTERNAL_BASE_PRODUCT) != null) {
                mProduct = arguments.getParcelable(EXTERNAL_BASE_PRODUCT);
            } else if (arguments.getParcelable(ProductFragment.ARG_CART_PRODUCT) != null) {
                setProductByRebuy(arguments, savedInstanceState);
            } else
                LogCat.e(TAG, "ExternalProductFragment needs an Argument with key \"product_identifier\" which has a " +
                        "productIdentifier or or an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" " +
                        "which has a TickeosLibraryProduct object");

            // The JSON identifier is a fallback for the branches that did not get a
            // relation-product parcel.
            if (mExternalProductIdentifier == null) {
                if (arguments.containsKey(ARG_EXTERNAL_IDENTIFIER))
                    mExternalProductIdentifier = GsonUtils.getGson().fromJson(arguments.getString(ARG_EXTERNAL_IDENTIFIER),
                            ExternalProductIdentifier.class);
            }

            mFavorite = arguments.getParcelable(ARG_FAVORITE);
            // On recreation mCartProduct was already read from the saved state in onCreate, so the
            // favorite's cart product is taken only on first creation and cannot overwrite what
            // the user changed.
            if (mFavorite != null && savedInstanceState == null) {
                mCartProduct = mFavorite.getCartProduct();
            }

            // Runs last, so a GUID cleared by setProductByRebuy is replaced here by the saved GUID
            // or a fresh one.
            setGuid(savedInstanceState);
        } else LogCat.e(TAG, "ExternalProductFragment needs an Argument with key \"product_identifier\" " +
                "which has a productIdentifier or or an Argument with the key \"de.rendavia.mticket.TickeosLibrary.PRODUCT\" " +
                "which has a TickeosLibraryProduct object");
    }

    /**
     * Reads every field value into a JSON object and lets Gson map it to a CartProduct, then sets
     * the GUID, the anonymous-purchase flag of mProduct and the origin when there is one. The
     * result is also stored in mCartProduct, so while no field handler exists both the return
     * value and mCartProduct become null.
     */
    private CartProduct getCartProduct() {
        CartProduct cartProduct = null;
        if (mFieldHandler != null) {
            final JsonObject jsonObject = new JsonObject();
            mFieldHandler.putFieldValues(jsonObject, false, true);
            cartProduct = GsonUtils.getGson().fromJson(jsonObject, CartProduct.class);
            cartProduct.setGuid(mGuid);
            cartProduct.setPurchaseableAnonymous(mProduct.isAnonymous());
            if (mOrigin != null) {
                cartProduct.setOrigin(mOrigin);
            }
        }
        mCartProduct = cartProduct;
        return cartProduct;
    }

    /**
     * Stores the relation product and takes its BaseProduct. If the product is null, neither
     * branch runs and only the loading state is cleared. Either way the fields are refilled from
     * mCartProduct and the options menu is rebuilt.
     */
    private void handleExternalProductResponse(BaseRelationProduct relationProduct) {
        setLoadingState(false, "");
        mEmptyView.setVisibility(View.GONE);
        this.mRelationProduct = relationProduct;
        this.mProduct = this.mRelationProduct.getProduct();

        if (mProduct != null) {
            // Opened for a result: the product and origin go back to the caller with RESULT_OK and
            // this fragment leaves. Otherwise a ProductFragment gets the same two values as
            // arguments.
            if (mOpenedForResult) {
                Intent result = new Intent();
                result.putExtra(EXTERNAL_BASE_PRODUCT, mProduct);
                result.putExtra("origin", mOrigin);
                deliverResult(Activity.RESULT_OK, result);
                popBackStackOrFinishActivity();
            } else {
                Bundle productBundle = new Bundle();
                productBundle.putString("origin", mOrigin);
                productBundle.putParcelable(EXTERNAL_BASE_PRODUCT, mProduct);
                ProductFragment productFragment = new ProductFragment();
                productFragment.setArguments(productBundle);
                if (mActivity != null) {
                    mActivity.getEosFragmentManager().performFragmentTransaction(
                            productFragment, "ProductFragment");
                }
            }
        }

        if (mCartProduct != null) {
            fillFields(mCartProduct);
        }

        if (mActivity != null)
            mActivity.invalidateOptionsMenu();

    }

    /**
     * Request code 31 records the accepted login in the global cart context. Request code 30
     * stores a non-empty customerUsername from the extras in the session and runs the local check
     * again. Any other code is left to the field handler and the superclass in onActivityResult.
     */
    private void handleResultOk(int requestCode, Intent data) {
        if (requestCode == 31) {
            mAcceptedLogin = true;
            getGlobalCartContext().setLoginAccepted(mAcceptedLogin);
        } else if (requestCode == 30) {
            if (data != null && data.getExtras() != null) {
                String username = data.getExtras().getString("customerUsername");
                if (username != null && username.length() > 0) {
                    MobileShopSession.updateUsername(getActivity(), username);
                }
            }
            preValidateProduct();
        }
    }

    /**
     * Clears the container and replaces both the block manager and the field handler, so any value
     * typed before is lost unless a later fillFields or restoreInstanceState writes it back.
     */
    private void inflateLayoutBlocks(@NonNull PresentableProduct product) {
        mBlockContainer.removeAllViews();
        mLayoutBlockManager = new LayoutBlockManager(this, mBlockContainer, false);
        mLayoutBlockManager.addBlocks(product.getLayoutBlocks());
        mFieldHandler = new ProductFieldHandler(getActivity(), mLayoutBlockManager.getBlocks(), product, this);
        mFieldViewsCreated = true;
    }

    /**
     * Wraps the ticket action so the generic inflater sees one product: the product's blocks come
     * first, then the action's blocks. For example, 3 product blocks and 2 action blocks give 5
     * blocks in that order. The identifier and matching name come from the ticket action.
     */
    private void inflateLayoutBlocks(
            @NonNull final TicketActionExternal ticketAction, List<BaseLayoutBlock> productLayoutBlocks) {
        inflateLayoutBlocks(new PresentableProduct() {
            @Override
            public List<BaseLayoutBlock> getLayoutBlocks() {
                ArrayList<BaseLayoutBlock> blocks = new ArrayList<>();
                blocks.addAll(productLayoutBlocks);
                blocks.addAll(ticketAction.getLayoutBlockList());
                return blocks;
            }

            @Override
            public ProductIdentifier getProductIdentifier() {
                return ticketAction.getProductIdentifier();
            }

            @Override
            public String getTicketMatchingName() {
                return ticketAction.getTicketMatchingName();
            }
        });
    }

    /**
     * True only when the active backend supports favorites, a product is loaded and that product
     * is saleable.
     */
    private boolean isProdStorableAsFav() {
        return BackendManager.getActiveBackend().hasFeatureFavorites() && mProduct != null && !mProduct.isUnsaleable();
    }

    /**
     * Cancels an earlier lookup so only the latest identifier can reach onProductLoaded. When the
     * fragment is not attached, getContext is null and nothing is loaded.
     */
    private void loadProductFromDatabase(ProductIdentifier productIdentifier) {
        if (mGetPoductByIdentifierDbTask != null) mGetPoductByIdentifierDbTask.cancel(true);
        if (getContext() != null)
            mGetPoductByIdentifierDbTask = new GetProductByIdentifierDbTask(this,
                    getContext().getApplicationContext(),
                    productIdentifier).execute();
    }

    /**
     * Needs a field handler plus either a saleable product or a ticket action; otherwise it only
     * clears the loading state. Local errors trigger haptic feedback and a scroll to the first
     * faulty field, and no request is sent. Only error-free input goes on to validateProduct.
     */
    private void preValidateProduct() {
        if (mFieldHandler == null || !((mProduct != null && !mProduct.isUnsaleable()) || mTicketAction != null)) {
            LogCat.e(TAG, "preValidateProduct: not initialized == true");
            setLoadingState(false, "");
        } else {

            if (mFieldHandler.hasLocalErrors(true)) {
                HapticFeedbackHandler.performErrorFeedback(getView());
                EosViewUtils.scrollToErrorField(mFieldHandler, mScrollView);
            } else {
                validateProduct();
            }
        }
    }

    /**
     * Inflates the shared product layout and binds the views this fragment uses. Inside a layout
     * editor preview the binding is skipped and every view field stays null. The quick-checkout
     * area is hidden and the proceed button gets the relation-product label.
     */
    private View recreateView(@NonNull LayoutInflater inflater, final ViewGroup container) {
        View rootView = inflater.inflate(R.layout.eos_ms_fragment_product, container, false);

        if (!rootView.isInEditMode()) {
            mScrollView = rootView.findViewById(R.id.tickeos_product_parent_view);

            mBlockContainer = rootView.findViewById(R.id.tickeos_product_inflation_area);

            mGrpButtons = rootView.findViewById(R.id.grp_navigation);

            //Proceed Button
            mBtnProceed = rootView.findViewById(R.id.btn_continue);
            rootView.findViewById(R.id.eos_quickcheckout_container).setVisibility(View.GONE);
            mBtnProceed.setText(getString(R.string.eos_ms_button_proceed_relation_product));
            mBtnProceed.setOnClickListener(this);


            //Progressbar
            mEmptyView = rootView.findViewById(R.id.empty);
            // These progress views are fields of the base class; this method only binds them.
            mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
            mProgressbarText = rootView.findViewById(R.id.progressbar_text);


            //Favorite
            mBtnFavoriteSave = rootView.findViewById(R.id.tickeos_favorite_save_button);
            mBtnFavoriteSave.setOnClickListener(this);

            mBtnFavoriteAdd = rootView.findViewById(R.id.tickeos_favorite_add_button);
            mBtnFavoriteAdd.setOnClickListener(this);

        }
        return rootView;
    }

    /**
     * Builds the relation request body from the identifier and adds the field values as layout
     * blocks when they are given, so a null jsonObject sends the identifier alone. The loading
     * state stays on until the success handler or the error dialog clears or leaves the screen.
     */
    private void requestExternalProduct(ExternalProductIdentifier productRelation, JsonObject jsonObject) {
        ProductRelationRequestBody mProductRelationRequestBody = new ProductRelationRequestBody(productRelation);
        if (jsonObject != null) {
            mProductRelationRequestBody.setLayoutBlocks(jsonObject);
        }
        final RequestHandler<BaseRelationProduct> mProductRelationRequestHandler;
        ProductRelationRequest mRelationProductRequest = new ProductRelationRequest(mActivity, mProductRelationRequestBody);
        setLoadingState(true, getString(R.string.eos_ms_progress_product_load));
        mProductRelationRequestHandler = new RequestHandler<BaseRelationProduct>(
                new RequestResultCallback<BaseRelationProduct>() {

                    @Override
                    public void onSuccess(BaseRelationProduct body) {
                        handleExternalProductResponse(body);
                    }

                    @Override
                    public void onError(HttpResponseStatus status) {
                        showExternalProductRequestErrorDialog(status);
                    }
                }
        ) {
        };

        // Runs the request under this fragment's TAG as its name.
        mProductRelationRequestHandler.executeWithName(mRelationProductRequest, TAG);
    }

    /**
     * Runs in onCreateView, after onCreate has restored mGuid, so the GUID comparison uses the
     * saved value. For example, a cache created at 1,000,000 ms is reused up to 1,599,999 ms and
     * dropped from 1,600,000 ms, the 600000 ms limit.
     */
    private void restoreExternalProductCache(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_EXTERNAL_PRODUCT_CACHE)) {
            ExternalProductCache productCache = savedInstanceState.getParcelable(KEY_EXTERNAL_PRODUCT_CACHE);
            // the cached relation product is only reused for ten minutes
            if (productCache != null
                    && mGuid != null && mGuid.equals(productCache.getGuid())
                    && (productCache.getCreatedAt().getTime() + 600000L) > System.currentTimeMillis()) {
                mRelationProduct = productCache.getExternalProduct();
                mProduct = mRelationProduct.getProduct();
            }
        }
    }

    /**
     * Builds the handler only once; later calls keep the existing fields and values. A product
     * from the database or arguments takes precedence over the relation product.
     */
    private void setFieldHandler() {
        if (mFieldHandler == null) {
            if (mProduct != null) {
                //Product was loaded from db
                inflateLayoutBlocks(mProduct);
            } else {
                //Product was loaded from request
                inflateLayoutBlocks(mRelationProduct);
            }
            mRestoringSavedValues = false;
        }
    }

    /**
     * Keeps a GUID that is already set. Otherwise the saved GUID is restored on recreation, or a
     * random UUID is made on first creation.
     */
    private void setGuid(Bundle savedInstanceState) {
        if (mGuid == null) {
            if (savedInstanceState != null) {
                mGuid = savedInstanceState.getString(ProductFragment.ARG_CART_PRODUCT_GUID);

            } else {
                mGuid = generateGuid();
            }
        }
    }

    /**
     * Disables or enables the inputs and shows or hides the progress bar with the message, always
     * together.
     */
    private void setLoadingState(boolean isLoading, final String message) {
        setViewsDisabledTemporary(isLoading);
        updateProgressBar(isLoading, message);
    }

    /**
     * Writes the origin into the cart product and refills the fields so an origin field shows it.
     * mCartProduct must be non-null here; updateView creates it first.
     */
    private void setOrigin() {
        if (mOrigin != null) {
            mCartProduct.setOrigin(mOrigin);
            fillFields(mCartProduct);
        }
    }

    /**
     * The ticket action is adopted only on first creation. The GUID is cleared so setGuid assigns
     * one afterwards.
     */
    private void setProductByRebuy(Bundle arguments, Bundle savedInstanceState) {
        TicketActionExternal ticketAction = arguments.getParcelable(ProductFragment.ARG_TICKET_ACTION);
        if (savedInstanceState == null)
        {
            mTicketAction = ticketAction;
        }
        mGuid = null;
    }

    /**
     * Shown only while attached. Dismissing it always leaves the fragment, and when opened for a
     * result the caller first gets FAILED_REQUEST together with the origin.
     */
    private void showExternalProductRequestErrorDialog(HttpResponseStatus status) {
        if (getContext() != null)
            CustomErrorDialog
                    .build(requireContext(), status).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mOpenedForResult) {
                        Intent result = new Intent();
                        result.putExtra("origin", mOrigin);
                        deliverResult(FAILED_REQUEST, result);
                    }
                    popBackStackOrFinishActivity();
                }
            })
                    .show();
    }

    /**
     * Hides the whole button group for a missing or unsaleable product. The save button is shown
     * only when an existing favorite is being edited, and the add button whenever the product can
     * be stored as a favorite.
     */
    private void updateButtons(BaseProduct mProduct) {
        if (mProduct == null || mProduct.isUnsaleable()) {
            mGrpButtons.setVisibility(View.GONE);

        } else {
            mGrpButtons.setVisibility(View.VISIBLE);
            mBtnProceed.setVisibility(View.VISIBLE);

            if (isProdStorableAsFav() && mFavorite != null) {
                mBtnFavoriteSave.setVisibility(View.VISIBLE);
            }

            if (isProdStorableAsFav()) {
                mBtnFavoriteAdd.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Errors set before the field handler existed stay in mErrors and are applied here once
     * updateView has built the fields.
     */
    private void updateErrors() {
        if (mErrors != null && mFieldHandler != null) {
            mFieldHandler.setErrors(mErrors);
        }
    }

    /**
     * The order matters: build the fields, then fill them from the cart product, then apply the
     * origin, and last restore the handler's own saved state, so saved field state wins over the
     * cart product values. Without a product only the empty view is shown, but the buttons and
     * errors are still updated.
     */
    private void updateView(Bundle savedInstanceState) {
        if (mProduct == null) {
            mEmptyView.setVisibility(View.VISIBLE);

        } else {
            mEmptyView.setVisibility(View.GONE);
            setFieldHandler();


            // A new CartProduct is created so setOrigin always has an object to write into.
            if (mCartProduct == null) {

                mCartProduct = new CartProduct();
            } else {

                fillFields(mCartProduct);
            }
            setOrigin();
            mFieldHandler.restoreInstanceState(savedInstanceState);
        }

        updateButtons(mProduct);

        updateErrors();

        mBtnProceed.setEnabled(true);

    }

    /**
     * In onViewCreated this first runs before the database load finishes, showing only the
     * action's blocks. onProductLoaded runs it again with the product's blocks added in front.
     * Each run rebuilds the fields and fills them from the ticket action, with no saved field
     * state.
     */
    private void updateViewForRebuy(TicketActionExternal ticketAction) {
        mEmptyView.setVisibility(View.GONE);
        List<BaseLayoutBlock> productLayoutBlock = new ArrayList<>();
        if (mProduct != null) productLayoutBlock.addAll(mProduct.getLayoutBlocks());
        inflateLayoutBlocks(ticketAction, productLayoutBlock);
        fillFields(ticketAction);
        mFieldHandler.restoreInstanceState(null);
        mBtnProceed.setEnabled(true);
    }

    /**
     * Sends the current field values with the stored identifier. Without an identifier nothing is
     * sent and the loading state is only cleared.
     */
    private void validateProduct() {
        if (mExternalProductIdentifier != null) {
            JsonObject body = new JsonObject();
            mFieldHandler.putFieldValues(body, false, false);
            requestExternalProduct(mExternalProductIdentifier, body);

        } else {
            setLoadingState(false, "");

        }
    }

    /**
     * The form can be used without authentication.
     */
    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Permission requests run at once only while resumed; otherwise onResume asks for them once
     * the field handler exists.
     */
    @Override
    public void notifyFieldPermissionRequired(String permission) {
        super.notifyFieldPermissionRequired(permission);

        if (isResumed()) {
            requestRequiredPermissionsNow();
        }
    }

    /**
     * Results that arrive while not resumed are stored and replayed from onResume. After that the
     * fragment handles RESULT_OK codes first, then the field handler, then the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                handleResultOk(requestCode, data);
            }
            if (mFieldHandler != null) {
                mFieldHandler.onActivityResult(requestCode, resultCode, data);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Focus is dropped from the current view before any field value is read.
     */
    @Override
    public void onClick(View v) {
        if (getActivity() != null) {
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }
        }
        int id = v.getId();
        if (id == R.id.btn_continue) {
            // If there is a cart product, a loaded relation product or a ticket action, the input
            // goes through the local check first. Otherwise the raw field values are sent straight
            // to the relation request without the check.
            if (mCartProduct != null || (mRelationProduct != null && mRelationProduct.getProduct() != null) || mTicketAction != null) {
                preValidateProduct();
            } else {
                JsonObject jsonObject = new JsonObject();
                mFieldHandler.putFieldValues(jsonObject, false, false);
                requestExternalProduct(mExternalProductIdentifier, jsonObject);
            }

        // Update favorite using a click on the save button
        } else if (id == R.id.tickeos_favorite_save_button) {
            // Builds the cart product from the current fields, updates the favorite through the
            // view model and shows the success dialog right away, without waiting for an outcome.
            viewModel.updateFavorite(mFavorite, mFieldHandler.buildSummaryResult(true), getCartProduct());
            if (getActivity() != null) {
                FavoriteManager.showFavoriteSavedSuccessfulDialog(getContext(), mFavorite.getFavoriteName()).show();
            }

        // Add Favorite from Product Fragment
        } else if (id == R.id.tickeos_favorite_add_button) {
            // The outcome of adding comes back through onFavoriteSaved.
            FavoriteManager.showAddFavoriteDialog(this, getActivity(),
                    mProduct.getTicketName(),
                    mTicketAction, mProduct.getProductIdentifier(), mFieldHandler.buildSummaryResult(true)).show();
        }
    }

    /**
     * Turns the contact map into JSON so the field handler can fill each field whose role matches
     * a key.
     */
    @Override
    protected void onContactDataReceived(final HashMap<String, String> contactData) {
        JsonElement json = GsonUtils.getGson().toJsonTree(contactData);
        JsonObject jsonObject = json.getAsJsonObject();
        if (mFieldHandler != null) {
            mFieldHandler.fillByRole(jsonObject);
        }
    }

    /**
     * The saved cart product and change flag are read before the arguments, so getArguments can
     * leave them alone on recreation. Arguments are skipped when setTicketAction was called before
     * creation. The login acceptance is copied from the global cart context.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(this, MainComponentLocator.getMainComponent(requireContext()).getViewModelFactory())
                .get(ExternalProductViewModel.class);
        mProductNotFoundHelper = new ProductNotFoundHelper(getContext(), getEosFragmentManager(), getCartContextProvider());

        Bundle arguments = getArguments();
        if (savedInstanceState != null) {
            mCartProduct = savedInstanceState.getParcelable(ProductFragment.KEY_CART_PRODUCT);
            mLocalChanges = savedInstanceState.getBoolean(ProductFragment.KEY_LOCAL_CHANGES);
        }
        if (mTicketAction == null) {
            this.getArguments(savedInstanceState, arguments);
        }

        mAcceptedLogin = getGlobalCartContext().isLoginAccepted();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, final MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.eos_ms_product, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The cache is restored before the views are built, so a restored mProduct is already set when
     * onViewCreated calls updateView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        restoreExternalProductCache(savedInstanceState);
        return recreateView(inflater, container);
    }

    @Override
    public void onDestroy() {
        // Lets the field handler release its resources before the fragment is destroyed.
        if (mFieldHandler != null) {
            mFieldHandler.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Errors belong to the views being destroyed and are not applied to a later view.
        mErrors = null;
        super.onDestroyView();
    }

    /**
     * The product-not-found helper gets the first chance to handle the status; otherwise the
     * superclass handles it. Either way the inputs are enabled again and the progress bar is
     * hidden.
     */
    @Override
    public void onError(final HttpResponseStatus status) {

        if (!mProductNotFoundHelper.handleResponseStatus(status)) {
            super.onError(status);
        }
        setViewsDisabledTemporary(false);
        setLoadingState(false, "");
    }

    /**
     * resultCodeOk shows the success dialog and resultCodeError the error dialog. Any other result
     * shows the name-exists dialog, which offers the same product, ticket action and summary again
     * under a new name.
     */
    @Override
    public void onFavoriteSaved(final Integer result) {
        if (result == FavoriteManager.SaveFavoriteTask.resultCodeOk) {
            if (getActivity() != null) {
                FavoriteManager.showFavoriteSavedSuccessfulDialog(getActivity(), mProduct.getTicketName()).show();
            }
        } else if (result == FavoriteManager.SaveFavoriteTask.resultCodeError) {
            if (getActivity() != null) {
                FavoriteManager.showFavoriteSaveErrorDialog(getActivity()).show();
            }
        } else {
            FavoriteManager.showFavoriteNameExistsDialog(this, getActivity(),
                    mProduct.getTicketName(),
                    mTicketAction, mProduct.getProductIdentifier(), mFieldHandler.buildSummaryResult(true)).show();
        }

    }

    /**
     * Called if a fields {@link LayoutFieldView} was waiting for the result of an activity and the
     * Fragment has received the activity result. Hand the Result over to the field handler.
     */
    @Override
    public void onFieldActivityResult(final FieldIdentifier identifier, final int requestCode, final int resultCode,
            final Intent data) {
        if (mFieldHandler != null) {
            mFieldHandler.onFieldActivityResult(identifier, requestCode, resultCode, data);
        }
        super.onFieldActivityResult(identifier, requestCode, resultCode, data);
    }

    /**
     * Only user edits made after the fields exist, and outside a programmatic fill, mark the form
     * as changed.
     */
    @Override
    public void onFieldValueChanged(final LayoutFieldManager manager) {
        if (!mRestoringSavedValues && mFieldViewsCreated) {
            mLocalChanges = true;

        }
    }

    @Override
    public void onPause() {
        if (mFieldHandler != null) {
            mFieldHandler.onPause();
        }
        // Stores the session's auth type when leaving the screen.
        mLastAuthType = MobileShopSession.getAuthType(getContext());
        super.onPause();
    }

    /**
     * Database callback: a rebuy rebuilds action-plus-product fields, and otherwise the normal
     * view is built with no saved field state. The options menu is rebuilt afterwards.
     */
    @Override
    public void onProductLoaded(BaseProduct baseProduct) {
        mProduct = baseProduct;
        if (mTicketAction != null) {
            updateViewForRebuy(mTicketAction);
        } else {
            updateView(null);
        }
        if (getActivity() != null)
            getActivity().invalidateOptionsMenu();
    }

    /**
     * Resumes the fields and asks for pending permissions, then replays activity results that
     * arrived while paused. It also refreshes the cart product's name and category from the loaded
     * product.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mFieldHandler != null) {
            mFieldHandler.onResume();
            requestRequiredPermissionsNow();
        }
        replayDeferredActivityResults();

        if (mLastAuthType == null) {
            mLastAuthType = getGlobalCartContext().getAuthType();
        }

        if (mCartProduct != null && mProduct != null) {
            mCartProduct.setNameAndCategory(getContext(), mProduct);
        }


    }

    /**
     * Saves the cart product, the change flag and the GUID. The relation product is wrapped with
     * that GUID so restoreExternalProductCache can check ownership and age, and the field handler
     * adds its own state last.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable(ProductFragment.KEY_CART_PRODUCT, mCartProduct);
        savedInstanceState.putBoolean(ProductFragment.KEY_LOCAL_CHANGES, mLocalChanges);
        savedInstanceState.putString(ProductFragment.ARG_CART_PRODUCT_GUID, mGuid);

        if (mRelationProduct != null) {
            savedInstanceState.putParcelable(KEY_EXTERNAL_PRODUCT_CACHE,
                    new ExternalProductCache(mGuid, mRelationProduct));
        }

        if (mFieldHandler != null) {
            mFieldHandler.saveInstanceState(savedInstanceState);
        }
    }

    /**
     * The rebuy path starts the database lookup and shows the action's fields at once without
     * waiting for it. All other paths build the normal view from the saved state.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mTicketAction != null) {
            loadProductFromDatabase(mTicketAction.getProductIdentifier());
            updateViewForRebuy(mTicketAction);
        } else {
            updateView(savedInstanceState);
        }
    }


    /**
     * Called with server validation errors: the inputs are enabled again, and the errors are kept
     * so a later view rebuild can apply them too.
     */
    public void setErrors(final List<ValidationError> errors) {
        setViewsDisabledTemporary(false);
        mErrors = errors;
        updateErrors();
    }

    /**
     * Must be called before onCreate so the argument parsing is skipped. The action must not be
     * null, since its params become the identifier that validateProduct sends.
     */
    public void setTicketAction(final TicketActionExternal ticketAction) {
        mTicketAction = ticketAction;

        mExternalProductIdentifier = mTicketAction.getParams();
    }

    /**
     * Every target is null-checked, so this can run before the view or the field handler exists.
     */
    public void setViewsDisabledTemporary(final boolean disabled) {
        if (mBtnProceed != null) {
            mBtnProceed.setEnabled(!disabled);
        }

        if (getNavigationController() != null) {
            getNavigationController().setButtonEnabled(!disabled);
        }

        if (mLayoutBlockManager != null) {
            mLayoutBlockManager.setLayoutFieldViewsDisabledTemporary(disabled);
        }
    }

    /**
     * The navigation controller's own button is hidden because this layout has its own proceed
     * button. Only the product headline is set.
     */
    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().hide();
        getNavigationController().setHeadline(R.string.eos_ms_headline_product);
    }
}
