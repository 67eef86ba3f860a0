/*
 * Shows a product's form and turns its values into a cart product. onCreate finds the product from
 * the arguments: passed whole, taken from a host preset, or looked up by identifier through
 * ProductViewModel. It also starts the favorite and top seller lookups, whose results come back
 * through LiveData observers. updateView builds the form once both the product and the view exist,
 * fills it from mCartProduct and any saved field state, and sets the buttons. mCartProduct is the
 * state they share: each read of the form writes it back, so values survive a rebuilt view or a
 * saved instance state.
 */
package de.rendavia.mticket.buyticket.product;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryProductPresetMatcher;
import de.rendavia.mticket.TickeosLibraryProduct;
import de.rendavia.mticket.TickeosLibrarySimpleProduct;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.HapticFeedbackHandler;
import de.rendavia.mticket.model.cartprice.Cart;
import de.rendavia.mticket.model.cartprice.CartProduct;
import de.rendavia.mticket.model.price.ValidationError;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.view.LayoutBlockManager;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.ProductFieldHandler;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;

import java.util.List;
import java.util.UUID;

/**
 * The product screen: the product's form (its layout blocks), filled from a cart product, a
 * favorite or a top seller when it was opened with one. Continue checks the fields locally and puts
 * the product into the cart; the fields can be saved as a new favorite or into the favorite opened.
 * Errors the backend reports for the product come back through setErrors and show at the fields.
 */
public class ProductFragment extends BaseCartFragment implements LayoutFieldManager.OnFieldValueChangedListener,
        View.OnClickListener, FavoriteSavedCallback {
    public static final String TAG = "ProductFragment";
    /**
     * Prefixing the keys with the class name keeps them distinct from other keys in the same
     * bundle.
     */
    public static final String ARG_CART_PRODUCT = ProductFragment.class.getName() + ".CART_PRODUCT";
    /**
     * Also used as the instance state key under which mGuid is saved.
     */
    public static final String ARG_CART_PRODUCT_GUID = ProductFragment.class.getName() + ".CART_PRODUCT_GUID";
    public static final String ARG_TICKET_ACTION = ProductFragment.class.getName() + ".TICKET_ACTION";
    public static final String ARG_FAVORITE_ID = ProductFragment.class.getName() + ".FAVORITE_ID";
    public static final String ARG_TOP_SELLER_ID = ProductFragment.class.getName() + ".TOP_SELLER_ID";
    public static final String KEY_CART_PRODUCT = ProductFragment.class.getName() + ".KEY_CART_PRODUCT";
    public static final String KEY_LOCAL_CHANGES = ProductFragment.class.getName() + ".KEY_LOCAL_CHANGES";

    /**
     * Package-visible because it is filled by field injection in onAttach, which must happen
     * before onCreate builds the view model.
     */
    MobileShopViewModelFactory viewModelFactoryProvider;
    private ProductViewModel viewModel;

    private BaseProduct mProduct;
    /**
     * The form's values as last read or loaded. It is the source for filling a newly built form
     * and is what instance state saves.
     */
    private CartProduct mCartProduct;
    private BaseFavorite mFavorite;
    /**
     * Backend errors held until the form exists; updateView shows them and clears this.
     */
    private List<ValidationError> mErrors;
    /**
     * Identifies this product within the cart, so continuing again replaces its entry instead of
     * adding another.
     */
    private String mGuid;
    private String mOrigin;
    /**
     * Set by a user edit. Changes made while mRestoringValues is true do not count.
     */
    private boolean mLocalChanges;
    private boolean mRestoringValues;
    /**
     * The saved instance state, kept until updateView has built the form and restored its fields
     * from it.
     */
    private Bundle mSavedFieldState;
    /**
     * The related external product from the arguments. When it is set, onViewCreated opens the
     * external screen once and then clears it.
     */
    private ExternalProductIdentifier mRelation;

    private ScrollView mScrollView;
    private ViewGroup mBlockContainer;
    private View mEmptyView;
    private View mGrpButtons;
    private EosUiButton mBtnProceed;
    private EosUiButton mBtnFavoriteSave;
    private EosUiButton mBtnFavoriteAdd;
    private LayoutBlockManager mLayoutBlockManager;
    /**
     * Null whenever no form is built. It is set in updateView and cleared in onCreateView and
     * onDestroyView, which is why most methods check it first.
     */
    private ProductFieldHandler mFieldHandler;

    public ProductFragment() {
    }

    /** Opens the product of the identifier, its fields filled from the cart product if given. */
    public ProductFragment(ProductIdentifier productIdentifier, CartProduct cartProduct) {
        Bundle args = new Bundle();
        args.putString("product_identifier", GsonUtils.getGson().toJson(productIdentifier));
        if (cartProduct != null) {
            args.putParcelable(ARG_CART_PRODUCT, cartProduct);
        }
        setArguments(args);
    }

    @Override
    public void onAttach(@NonNull android.content.Context context) {
        // Injecting before super.onAttach sets the view model factory before any later lifecycle
        // step can use it.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        viewModel = new ViewModelProvider(this, viewModelFactoryProvider).get(ProductViewModel.class);
        // Missing arguments are treated as an empty bundle, so each lookup below simply finds
        // nothing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mOrigin = args.getString("origin");
        mCartProduct = args.getParcelable(ARG_CART_PRODUCT);
        // After recreation, the saved cart product, change flag, guid and field state override
        // what the arguments gave.
        if (savedInstanceState != null) {
            mCartProduct = savedInstanceState.getParcelable(KEY_CART_PRODUCT);
            mLocalChanges = savedInstanceState.getBoolean(KEY_LOCAL_CHANGES);
            mGuid = savedInstanceState.getString(ARG_CART_PRODUCT_GUID);
            mSavedFieldState = savedInstanceState;
        }
        if (mGuid == null) {
            // The guid comes from the saved state, else from the cart product being edited, else
            // from a new UUID. Reusing the cart product's guid lets addToCart replace that cart
            // entry.
            mGuid = mCartProduct != null && mCartProduct.getGuid() != null ? mCartProduct.getGuid() : UUID.randomUUID().toString();
        }
        mProduct = args.getParcelable(ExternalProductFragment.EXTERNAL_BASE_PRODUCT);
        if (mProduct == null && args.containsKey(TickeosLibrary.DATA_SIMLPE_PRODUCT)) {
            // A host app's product preset: its product, filled with the preset's values.
            TickeosLibrarySimpleProduct simple = GsonUtils.getGson().fromJson(args.getString(TickeosLibrary.DATA_SIMLPE_PRODUCT),
                    TickeosLibrarySimpleProduct.class);
            // The preset is matched by the simple product's identifier. If it yields no product,
            // mProduct stays null and the identifier lookup below runs.
            TickeosLibraryProductPresetMatcher preset = new TickeosLibraryProductPresetMatcher(requireContext(), simple.getTMSIdentifier());
            // The preset's values are used only when no cart product was already given.
            if (preset.getProductPreset() != null && mCartProduct == null) {
                mCartProduct = preset.getProductPreset().getCartProduct();
            }
            mProduct = preset.getProduct();
        }
        if (mProduct == null) {
            // The identifier is taken from the product_identifier JSON, else from the host's
            // product JSON, else from the cart product. With none, no lookup starts here.
            ProductIdentifier identifier = args.containsKey("product_identifier")
                    ? GsonUtils.getGson().fromJson(args.getString("product_identifier"), ProductIdentifier.class)
                    : args.containsKey(TickeosLibrary.DATA_PRODUCT)
                    ? GsonUtils.getGson().fromJson(args.getString(TickeosLibrary.DATA_PRODUCT), TickeosLibraryProduct.class).getProductIdentifier()
                    : mCartProduct != null ? mCartProduct.getProductIdentifier() : null;
            if (identifier != null) {
                viewModel.loadProductByIdentifier(identifier);
            }
        }
        // Read only on a fresh start, so a recreated screen does not open the external screen
        // again.
        if (mProduct == null && savedInstanceState == null) {
            mRelation = args.getParcelable("de.rendavia.mticket.TickeosLibrary.RELATION_PRODUCT");
        }
        // Favorite and top seller load asynchronously, and their observers fill the form later.
        if (args.containsKey(ARG_FAVORITE_ID)) {
            viewModel.getFavoriteById(args.getLong(ARG_FAVORITE_ID));
        }
        if (args.containsKey(ARG_TOP_SELLER_ID)) {
            viewModel.getTopSellerById(args.getLong(ARG_TOP_SELLER_ID));
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.eos_ms_product, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.eos_ms_fragment_product, container, false);
        mScrollView = rootView.findViewById(R.id.tickeos_product_parent_view);
        mBlockContainer = rootView.findViewById(R.id.tickeos_product_inflation_area);
        mGrpButtons = rootView.findViewById(R.id.grp_navigation);
        mEmptyView = rootView.findViewById(R.id.empty);
        mProgressbarHorizontal = rootView.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = rootView.findViewById(R.id.progressbar_text);
        mBtnProceed = rootView.findViewById(R.id.btn_continue);
        mBtnProceed.setOnClickListener(this);
        mBtnFavoriteSave = rootView.findViewById(R.id.tickeos_favorite_save_button);
        mBtnFavoriteSave.setOnClickListener(this);
        mBtnFavoriteAdd = rootView.findViewById(R.id.tickeos_favorite_add_button);
        mBtnFavoriteAdd.setOnClickListener(this);
        // A new view has no form yet; updateView builds one for it.
        mFieldHandler = null;
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are bound to the view lifecycle, so they stop with the view and are attached
        // again for each new view.
        viewModel.getBaseFavoriteById().observe(getViewLifecycleOwner(), new ProductFragmentObserver(this, 0));
        viewModel.getCreditInfoList().observe(getViewLifecycleOwner(), new ProductFragmentObserver(this, 1));
        viewModel.getProduct().observe(getViewLifecycleOwner(), new ProductFragmentObserver(this, 2));
        viewModel.getTopSeller().observe(getViewLifecycleOwner(), new ProductFragmentObserver(this, 3));
        viewModel.getLoading().observe(getViewLifecycleOwner(), new ProductFragmentObserver(this, 4));
        // A product that is not in the catalogue (any more) ends its lookup with an error.
        viewModel.getError().observe(getViewLifecycleOwner(), error -> {
            // Errors after the product is known are ignored. Before that, an error ends in the
            // empty-product dialog, which leaves the screen.
            if (mProduct == null) {
                onProductLoaded(null);
            }
        });
        if (mRelation != null) {
            // An external product: its screen asks the backend for the related product and hands it back.
            ExternalProductFragment external = new ExternalProductFragment(new Bundle(getArguments()), true);
            external.setTargetFragment(this, ExternalProductFragment.REQUEST_EXTERNAL_ENDPOINT);
            // Cleared so a later view of this screen does not open the external screen again.
            mRelation = null;
            startFragment(external, ExternalProductFragment.TAG);
        }
        // Does nothing until the product is known; onProductLoaded calls it again.
        updateView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the related product arrives with its origin. Cancelling or missing data also
        // leaves this screen, since it has no product of its own.
        if (requestCode == ExternalProductFragment.REQUEST_EXTERNAL_ENDPOINT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                mOrigin = data.getStringExtra("origin");
                onProductLoaded(data.getParcelableExtra(ExternalProductFragment.EXTERNAL_BASE_PRODUCT));
            } else {
                popBackStackOrFinishActivity();
            }
            return;
        }
        // a field's result (the location picker) comes while this screen is away: kept until onResume
        if (!isResumed() && data != null && data.hasExtra(ARG_FIELD)) {
            deferActivityResult(requestCode, resultCode, data);
            return;
        }
        // Field results go to the form. Without a form they reach only the base class.
        if (mFieldHandler != null) {
            mFieldHandler.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** Builds the form once the product is known, fills it and shows the buttons it allows. */
    private void updateView() {
        if (mProduct == null || getView() == null) {
            return;
        }
        // The form is built once per view, so later calls only refresh the empty view, the buttons
        // and the errors.
        if (mFieldHandler == null) {
            mBlockContainer.removeAllViews();
            mLayoutBlockManager = new LayoutBlockManager(this, mBlockContainer, false);
            mLayoutBlockManager.addBlocks(mProduct.getLayoutBlocks());
            // Suppresses change tracking while values are filled in, so loading does not count as
            // a user edit.
            mRestoringValues = true;
            mFieldHandler = new ProductFieldHandler(getActivity(), mLayoutBlockManager.getBlocks(), mProduct, this);
            fillFields(mCartProduct);
            // Saved field state is applied after the cart product, so the values shown before
            // recreation win.
            if (mSavedFieldState != null) {
                mFieldHandler.restoreInstanceState(mSavedFieldState);
                mSavedFieldState = null;
            }
            mRestoringValues = false;
        }
        // An unsaleable product shows the empty view instead of the buttons and offers no
        // favorites.
        mEmptyView.setVisibility(mProduct.isUnsaleable() ? View.VISIBLE : View.GONE);
        mGrpButtons.setVisibility(mProduct.isUnsaleable() ? View.GONE : View.VISIBLE);
        boolean favorites = BackendManager.getActiveBackend().hasFeatureFavorites() && !mProduct.isUnsaleable();
        mBtnFavoriteAdd.setVisibility(favorites ? View.VISIBLE : View.GONE);
        // Saving into a favorite appears only when the screen was opened with one. Adding appears
        // whenever the backend supports favorites and the product is saleable.
        mBtnFavoriteSave.setVisibility(favorites && mFavorite != null ? View.VISIBLE : View.GONE);
        if (mErrors != null) {
            mFieldHandler.setErrors(mErrors);
            mErrors = null;
        }
    }

    private void fillFields(CartProduct cartProduct) {
        if (cartProduct != null && mFieldHandler != null) {
            mRestoringValues = true;
            // The cast requires the cart product to serialise as a JSON object, which the form
            // then reads its values from.
            mFieldHandler.fillFields((JsonObject) GsonUtils.getGson().toJsonTree(cartProduct));
            mRestoringValues = false;
        }
    }

    /** The form's values as the cart product of this screen. */
    private CartProduct getCartProduct() {
        JsonObject json = new JsonObject();
        mFieldHandler.putFieldValues(json, false, true);
        // The form's values are parsed as a new CartProduct, so no earlier cart product object is
        // reused.
        CartProduct cartProduct = GsonUtils.getGson().fromJson(json, CartProduct.class);
        // The guid, identifier and anonymity come from the screen, not from the form. The origin
        // is set only when this screen has one.
        cartProduct.setGuid(mGuid);
        cartProduct.setProductIdentifier(mProduct.getProductIdentifier());
        cartProduct.setPurchaseableAnonymous(mProduct.isAnonymous());
        if (mOrigin != null) {
            cartProduct.setOrigin(mOrigin);
        }
        // Every call overwrites mCartProduct, which is how onDestroyView and onSaveInstanceState
        // keep the form's values.
        mCartProduct = cartProduct;
        return cartProduct;
    }

    /** Puts the product into the global cart (replacing the one of the same guid) and shows the cart. */
    private void addToCart() {
        // Local field errors stop here with haptic feedback and a scroll to an error field, and
        // nothing enters the cart.
        if (mFieldHandler.hasLocalErrors(true)) {
            HapticFeedbackHandler.performErrorFeedback(getView());
            EosViewUtils.scrollToErrorField(mFieldHandler, mScrollView);
            return;
        }
        CartProduct cartProduct = getCartProduct();
        Cart cart = getGlobalCartContext().getCartPriceRequestBody().getCart();
        // Removing the entry with the same guid first makes a repeated continue replace this
        // product instead of adding a second one.
        cart.getProducts().remove(cart.getProduct(mGuid));
        cart.getProducts().add(cartProduct);
        Tracking.getTracker().trackButtonEvent(getString(R.string.eos_ms_button_proceed_product));
        showSummaryFragment();
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before the product and its form exist are ignored.
        if (mProduct == null || mFieldHandler == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_continue) {
            addToCart();
        } else if (id == R.id.tickeos_favorite_save_button) {
            // Updates the opened favorite with the current summary and form values. The success
            // dialog is shown right after this call.
            viewModel.updateFavorite(mFavorite, mFieldHandler.buildSummaryResult(true), getCartProduct());
            FavoriteManager.showFavoriteSavedSuccessfulDialog(requireContext(), mFavorite.getFavoriteName()).show();
        } else if (id == R.id.tickeos_favorite_add_button) {
            // The ticket name is proposed as the favorite's name, and this screen receives the
            // save result as the callback.
            FavoriteManager.showAddFavoriteDialog(this, requireActivity(), mProduct.getTicketName(), getCartProduct(),
                    mProduct.getProductIdentifier(), mFieldHandler.buildSummaryResult(true)).show();
        }
    }

    @Override
    public void onFavoriteSaved(Integer result) {
        // A result that arrives after the screen has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        if (result == FavoriteManager.SaveFavoriteTask.resultCodeOk) {
            FavoriteManager.showFavoriteSavedSuccessfulDialog(getActivity(), mProduct.getTicketName()).show();
        } else if (result == FavoriteManager.SaveFavoriteTask.resultCodeError) {
            FavoriteManager.showFavoriteSaveErrorDialog(getActivity()).show();
        } else {
            // Code 1, a taken name, reopens the naming dialog with the current form values and the
            // ticket name prefilled.
            FavoriteManager.showFavoriteNameExistsDialog(this, getActivity(), mProduct.getTicketName(), getCartProduct(),
                    mProduct.getProductIdentifier(), mFieldHandler.buildSummaryResult(true)).show();
        }
    }

    public void onProductLoaded(BaseProduct product) {
        // A null product, from a failed lookup or an empty external result, shows a dialog that
        // cannot be cancelled and whose button leaves the screen.
        if (product == null) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.eos_ms_product_empty)
                    .setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> onDialogButtonClicked(this, dialog, which))
                    .setCancelable(false)
                    .show();
            return;
        }
        mProduct = product;
        updateView();
        if (getActivity() != null) {
            // The options menu is rebuilt for the newly known product.
            getActivity().invalidateOptionsMenu();
        }
    }

    public void onFavoriteLoaded(BaseFavorite favorite) {
        mFavorite = favorite;
        // A favorite fills the form only when no cart product came with the screen or its saved
        // state, so values already present are not overwritten.
        if (favorite != null && mCartProduct == null) {
            mCartProduct = favorite.getCartProduct();
            // Does nothing while the form does not exist yet; updateView then fills the form from
            // mCartProduct.
            fillFields(mCartProduct);
        }
        updateView();
    }

    public void onPersonalTopSellerLoaded(BasePersonalTopSeller topSeller) {
        // The same rule as for favorites. A product not yet known is also loaded by the top
        // seller's identifier.
        if (topSeller != null && mCartProduct == null) {
            mCartProduct = topSeller.getCartProduct();
            fillFields(mCartProduct);
            if (mProduct == null && topSeller.getProductIdentifier() != null) {
                viewModel.loadProductByIdentifier(topSeller.getProductIdentifier());
            }
        }
    }

    /** Errors of the backend for this product; shown now, or once the form is built. */
    public void setErrors(List<ValidationError> errors) {
        // Needs both a form and a view; otherwise the errors are kept for updateView.
        if (mFieldHandler != null && getView() != null) {
            mFieldHandler.setErrors(errors);
        } else {
            mErrors = errors;
        }
    }

    @Override
    public void onFieldValueChanged(LayoutFieldManager manager) {
        if (!mRestoringValues) {
            mLocalChanges = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFieldHandler != null) {
            mFieldHandler.onResume();
        }
        // Deferred field results are replayed after the form has resumed, so they reach a ready
        // field handler.
        replayDeferredActivityResults();
        Tracking.getTracker().trackPageEvent(getActivity(), getString(R.string.eos_ms_tickeos_tracking_view_product));
    }

    @Override
    public void onPause() {
        if (mFieldHandler != null) {
            mFieldHandler.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mFieldHandler != null) {
            // the values stay for the form built again when this screen comes back
            getCartProduct();
            // The handler is released and set to null, so the next view builds a fresh form from
            // mCartProduct.
            mFieldHandler.onDestroy();
            mFieldHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFieldHandler != null) {
            // Reading the form first puts the current values into mCartProduct before it is saved
            // below.
            getCartProduct();
            mFieldHandler.saveInstanceState(outState);
        }
        outState.putParcelable(KEY_CART_PRODUCT, mCartProduct);
        outState.putBoolean(KEY_LOCAL_CHANGES, mLocalChanges);
        outState.putString(ARG_CART_PRODUCT_GUID, mGuid);
    }

    @Override
    public boolean isAuthenticationRequired() {
        // The product screen can be used without logging in.
        return false;
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().hide();
        getNavigationController().setHeadline(R.string.eos_ms_headline_product);
    }

    public static void onListLoaded(ProductFragment fragment, List creditInfoList) {
        // Credits only matter to the cart, which loads them itself.
    }

    public static void onFlagChanged(ProductFragment fragment, Boolean loading) {
        // A null flag counts as not loading and hides the progress bar.
        fragment.updateProgressBar(Boolean.TRUE.equals(loading), fragment.getString(R.string.eos_ms_progress_product_load));
    }

    public static void onDialogButtonClicked(ProductFragment fragment, DialogInterface dialog, int which) {
        // The empty-product dialog's button leaves this screen.
        fragment.popBackStackOrFinishActivity();
    }
}
