/*
 * Shows the dashboard: it inflates the layout, wires the buttons (some shown only when a backend
 * or XiXo feature is on), and observes the DashboardViewModel's LiveData, passing each observer
 * this fragment and an index. Each on...Loaded method clears one LinearLayout and refills it with
 * EosUiListItem rows, so a repeated emission replaces rows rather than appending. Ticket and trip
 * rows share one container, rebuilt from two cached lists whenever either changes. A main-thread
 * Handler runs a one-minute timer that is posted in onResume, reposts itself in forwardTimerRun
 * and is removed in onPause. The static forward methods take the fragment explicitly and open the
 * target screens.
 */
package de.rendavia.mticket.fragment.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.BaseInlineMessageFragment;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.dashboard.DashboardViewModel;
import de.rendavia.mticket.buyticket.favorite.FavoriteListFragment;
import de.rendavia.mticket.buyticket.product.ProductClickedHandler;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.credit.CreditInfo;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeNode;
import de.rendavia.mticket.model.product.category_tree.ProductTreeNode;
import de.rendavia.mticket.model.product.category_tree.TreeNode;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.trip.Trip;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.rendavia.mticket.xixo.XiXoAccessor;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The overview (behind the Dashboard licence): the newest ticket and the valid ones, the customer's
 * top sellers, the catalogue's first level, products bought with credit, favorites and shortcuts to
 * the voucher, journey planner and best price screens. A timer refreshes the tickets every minute.
 */
public class DashboardFragment extends BaseInlineMessageFragment {
    public static final String TAG = "DashboardFragment";
    /**
     * One minute, the delay both before the first timer run after resume and between runs.
     */
    private static final long TIMER_INTERVAL_MILLIS = 60000L;

    /**
     * Filled by the inject call in onAttach and read in onCreate, so injection must finish before
     * onCreate; it is not private because Dagger field injection cannot write private fields.
     */
    MobileShopViewModelFactory viewModelFactoryProvider;
    private DashboardViewModel viewModel;
    /**
     * Bound to the main looper, so the timer runnable runs on the UI thread where the view model
     * calls and view updates happen.
     */
    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted by onResume and by forwardTimerRun, removed by onPause; the same instance is needed
     * so removeCallbacks can find it.
     */
    private final Runnable mTimer = new DashboardFragmentTaskRunnable(this, 0);

    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayout mTickets;
    private LinearLayout mTopSellers;
    private LinearLayout mCategories;
    private LinearLayout mCredits;
    private EosUiButton mValidTicketsButton;
    private EosUiButton mFavoritesButton;
    private AlertDialog mClaimingDialog;
    /**
     * Cached with mTrips so either update can rebuild the shared ticket container with both lists;
     * they start empty so the first one to arrive renders alone.
     */
    private List<BaseTicketMeta> mNewestTickets = new ArrayList<>();
    private List<Trip> mTrips = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        // Injects before super.onAttach, so viewModelFactoryProvider is set before onCreate builds
        // the view model with it.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the same view model and its loaded data survive view
        // re-creation.
        viewModel = new ViewModelProvider(this, viewModelFactoryProvider).get(DashboardViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eos_ms_fragment_dashboard, container, false);
        Backend backend = BackendManager.getActiveBackend();
        mRefreshLayout = view.findViewById(R.id.dashboard_refresh);
        // A swipe reloads every list through refresh; the spinner is switched only by
        // forwardRefreshingChanged.
        mRefreshLayout.setOnRefreshListener(this::refresh);
        mTickets = view.findViewById(R.id.dashboard_tickets);
        mTopSellers = view.findViewById(R.id.dashboard_topsellers);
        mCategories = view.findViewById(R.id.dashboard_categories);
        mCredits = view.findViewById(R.id.dashboard_credits);
        mValidTicketsButton = view.findViewById(R.id.dashboard_valid_tickets_button);
        // Ticket and trip rows in showTicketsAndTrips use the same index 5, so they share this
        // button's click handling.
        mValidTicketsButton.setOnClickListener(new DashboardClickListener(this, 5));
        mFavoritesButton = view.findViewById(R.id.dashboard_favorites_button);
        mFavoritesButton.setOnClickListener(new DashboardClickListener(this, 2));
        // This link button is always visible, unlike the ones passed to showButton.
        view.findViewById(R.id.dashboard_link_button).setOnClickListener(new DashboardClickListener(this, 0));
        showButton(view, R.id.dashboard_voucher_button, backend.hasFeatureProductVoucher(), 1);
        showButton(view, R.id.dashboard_best_price_button, XiXoAccessor.INSTANCE.isBestPriceEnabled(), 3);
        showButton(view, R.id.dashboard_xixo_button, XiXoAccessor.INSTANCE.isXiXoEnabled(), 4);
        // Needs both the backend feature and a journey planner intent; forwardJourneyPlannerClick
        // reads the intent again at click time.
        showButton(view, R.id.dashboard_journey_planner_button, backend.hasFeatureJourneyPlannerButtonOnDashboard()
                && TickeosLibraryInternal.getJourneyPlannerIntent() != null, 6);
        return view;
    }

    /**
     * Sets visibility and the listener in one step; a hidden button still gets its listener, but
     * GONE views take no taps.
     */
    private void showButton(View view, int id, boolean visible, int index) {
        View button = view.findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new DashboardClickListener(this, index));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tied to the view lifecycle, so the observers are dropped when the view is destroyed and
        // a new view does not add duplicates.
        viewModel.getProductList().observe(getViewLifecycleOwner(), new DashboardObserver(this, 0));
        viewModel.getCreditInfoList().observe(getViewLifecycleOwner(), new DashboardObserver(this, 1));
        viewModel.getTopThreePersonalTopSeller().observe(getViewLifecycleOwner(), new DashboardObserver(this, 2));
        viewModel.getNewestTickets().observe(getViewLifecycleOwner(), new DashboardObserver(this, 3));
        viewModel.getTrips().observe(getViewLifecycleOwner(), new DashboardObserver(this, 4));
        viewModel.getFavorites().observe(getViewLifecycleOwner(), new DashboardObserver(this, 5));
        viewModel.getLoading().observe(getViewLifecycleOwner(), new DashboardObserver(this, 6));
        viewModel.getFilledCategoryTreeWithProducts().observe(getViewLifecycleOwner(), new DashboardObserver(this, 7));
        viewModel.getTicketMeta().observe(getViewLifecycleOwner(), new DashboardObserver(this, 8));
        viewModel.getUnexpiredTicket().observe(getViewLifecycleOwner(), new DashboardObserver(this, 9));
        viewModel.getCategoryList().observe(getViewLifecycleOwner(), new DashboardObserver(this, 10));
        // Asks for the valid tickets, whose count labels mValidTicketsButton in
        // onUnexpiredTicketsLoaded.
        viewModel.loadUnexpiredTickets();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first timer run comes one minute after resuming, not at once; onPause removes it, so
        // each resume starts exactly one chain.
        mTimerHandler.postDelayed(mTimer, TIMER_INTERVAL_MILLIS);
        Tracking.getTracker().trackPageEvent(getActivity(), getString(R.string.eos_ms_tickeos_tracking_view_dashboard));
    }

    @Override
    public void onPause() {
        // Stops the self-reposting timer while paused; without this the chain would keep loading
        // tickets in the background.
        mTimerHandler.removeCallbacks(mTimer);
        super.onPause();
    }

    @Override
    protected String getInlineMessageType() {
        return "inline_dashboard";
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(R.string.eos_ms_headline_dashboard);
    }

    private void refresh() {
        // Starts a manifest sync alongside the view model reloads below;
        // onCategoryLoadedFromSharedPrefs calls the same sync with false as the second argument.
        TickeosLibraryInternal.syncManifest(requireContext(), true, false);
        viewModel.loadNewestTickets();
        viewModel.loadUnexpiredTickets();
        viewModel.loadTopThreePersonalTopSeller();
        viewModel.loadTrips();
        viewModel.loadFavorites();
        viewModel.loadCreditInfo();
    }

    /**
     * A null listener gives a row that handles no taps; the row is appended at the end of the
     * container, and callers ignore the returned row.
     */
    private EosUiListItem addRow(LinearLayout container, CharSequence headline, CharSequence subtitle, View.OnClickListener listener) {
        EosUiListItem row = new EosUiListItem(requireContext());
        row.setHeadlineText(headline);
        row.setSubtitleText(subtitle);
        if (listener != null) {
            row.setOnClickListener(listener);
        }
        container.addView(row);
        return row;
    }

    // ---- loaded data

    public void onProductsLoaded(List<TreeNode> tree) {
        mCategories.removeAllViews();
        // Only the given level is drawn: categories and products become rows, while other node
        // types and product nodes without a product are skipped.
        for (TreeNode node : tree) {
            if (node instanceof CategoryTreeNode) {
                Category category = ((CategoryTreeNode) node).getCategory();
                // Categories pass the Category with index 2; products pass the whole node with
                // index 1, matching forwardCategoryRowClick and forwardProductRowClick.
                addRow(mCategories, category.getName(), category.getDescription(), new DashboardActionClickListener(this, category, 2));
            } else if (node instanceof ProductTreeNode && ((ProductTreeNode) node).getBaseProduct() != null) {
                BaseProduct product = ((ProductTreeNode) node).getBaseProduct();
                addRow(mCategories, product.getTicketName(), product.getTicketDescription(), new DashboardActionClickListener(this, node, 1));
            }
        }
    }

    /** Before the first sync the stored tree is empty: the dashboard syncs the catalogue then. */
    public void onCategoryLoadedFromSharedPrefs(List<TreeNode> categories) {
        // A non-empty stored tree triggers nothing here.
        if (categories.isEmpty()) {
            TickeosLibraryInternal.syncManifest(requireContext(), false, false);
        }
    }

    public void onCreditsLoaded(List<CreditInfo> credits) {
        // Keeps only each credit's product identifier, in credit order; an empty credit list still
        // asks the view model for an empty product list.
        List<ProductIdentifier> identifiers = new ArrayList<>();
        for (CreditInfo credit : credits) {
            identifiers.add(credit.getProductIdentifier());
        }
        viewModel.loadProductListByIdentifierList(identifiers);
    }

    public void onProductListLoaded(List<BaseProduct> creditProducts) {
        // Credit rows are built from the products, not from the CreditInfo objects.
        mCredits.removeAllViews();
        for (BaseProduct product : creditProducts) {
            addRow(mCredits, product.getTicketName(), product.getTicketDescription(), new DashboardActionClickListener(this, product, 3));
        }
    }

    public void onTopThreePersonalTopSellersLoaded(List<BasePersonalTopSeller> topSellers) {
        mTopSellers.removeAllViews();
        for (BasePersonalTopSeller topSeller : topSellers) {
            // The subtitle is the resource text filled with the purchase count, for example a
            // count of 4 formatted into eos_ms_dashboard_topseller.
            addRow(mTopSellers, topSeller.getCartProduct().getName(), getString(R.string.eos_ms_dashboard_topseller, topSeller.getCount()),
                    new DashboardActionClickListener(this, topSeller, 0));
        }
    }

    public void onNewestTicketsLoaded(List<BaseTicketMeta> tickets) {
        // Replaces the cached ticket list, then redraws tickets and trips together.
        mNewestTickets = tickets;
        showTicketsAndTrips();
    }

    private void showTicketsAndTrips() {
        // Tickets come first and trips after them, each group in list order.
        mTickets.removeAllViews();
        for (BaseTicketMeta ticket : mNewestTickets) {
            addRow(mTickets, ticket.getTitle(), ticket.getValidDatetimeString(), new DashboardClickListener(this, 5));
        }
        for (Trip trip : mTrips) {
            addRow(mTickets, trip.getName(), trip.getValidityText(), new DashboardClickListener(this, 5));
        }
    }

    public void onTicketMetaLoaded(BaseTicketMeta ticket) {
        // A null ticket keeps the current rows; a non-null one replaces the whole newest list, so
        // three shown tickets become one while the trips stay.
        if (ticket != null) {
            onNewestTicketsLoaded(java.util.Collections.singletonList(ticket));
        }
    }

    public void onUnexpiredTicketsLoaded(List<BaseTicketMeta> tickets) {
        // The label shows the list size, for example 2 for two unexpired tickets; an empty list
        // gives 0.
        mValidTicketsButton.setText(getString(R.string.eos_ms_dashboard_valid_tickets, tickets.size()));
    }

    public void onTripsLoaded(List<Trip> trips) {
        mTrips = trips;
        showTicketsAndTrips();
    }

    public void onFavoritesLoaded(List<BaseFavorite> favorites) {
        // Shown only when the backend has favorites and at least one exists, so the feature on
        // with zero favorites still hides the button.
        boolean show = BackendManager.getActiveBackend().hasFeatureFavorites() && !favorites.isEmpty();
        mFavoritesButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // ---- forwards of the click listeners, observers and runnables

    public static void forwardRefreshingChanged(DashboardFragment fragment, Boolean refreshing) {
        // Boolean.TRUE.equals treats a null value as not refreshing.
        fragment.mRefreshLayout.setRefreshing(Boolean.TRUE.equals(refreshing));
    }

    public static void forwardCategoryRowClick(DashboardFragment fragment, Category category, View view) {
        BaseFragment productList = new ProductListFragment();
        // The category travels to ProductListFragment as Gson JSON under this key, together with
        // the dashboard origin.
        productList.initArguments().putString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", GsonUtils.getGson().toJson(category));
        productList.initArguments().putString("origin", "dashboard");
        fragment.getEosFragmentManager().performFragmentTransaction(productList, ProductListFragment.TAG);
    }

    public static void forwardProductRowClick(DashboardFragment fragment, ProductTreeNode node, View view) {
        ProductClickedHandler.onProductClicked(node, fragment.mActivity, fragment.getString(R.string.eos_ms_tickeos_tracking_product_list_listitem_product));
    }

    public static void forwardPersonalTopSellerClick(DashboardFragment fragment, BasePersonalTopSeller topSeller, View view) {
        // Opens the product by its identifier and passes the top seller id, so the product screen
        // knows which top seller entry was tapped.
        ProductFragment product = new ProductFragment(topSeller.getProductIdentifier(), null);
        product.initArguments().putLong(ProductFragment.ARG_TOP_SELLER_ID, topSeller.getId());
        product.initArguments().putString("origin", "dashboard");
        fragment.getEosFragmentManager().performFragmentTransaction(product, ProductFragment.TAG);
    }

    public static void forwardCreditClick(DashboardFragment fragment, BaseProduct product, View view) {
        ProductClickedHandler.onProductClicked(product, null, null, fragment.mActivity, "dashboard");
    }

    public static void forwardDashboardLinkClick(DashboardFragment fragment, View view) {
        BaseFragment productList = new ProductListFragment();
        productList.initArguments().putString("origin", "dashboard");
        fragment.getEosFragmentManager().performFragmentTransaction(productList, ProductListFragment.TAG);
    }

    public static void forwardProductVoucherClick(DashboardFragment fragment, View view) {
        BaseFragment voucher = new ProductVoucherFragment();
        voucher.initArguments().putString("origin", "dashboard");
        fragment.getEosFragmentManager().performFragmentTransaction(voucher, "ProductVoucherFragment");
    }

    public static void forwardFavoritesClick(DashboardFragment fragment, View view) {
        fragment.getEosFragmentManager().performFragmentTransaction(new FavoriteListFragment(), FavoriteListFragment.TAG);
    }

    public static void forwardBestPriceClick(DashboardFragment fragment, View view) {
        XiXoAccessor.INSTANCE.startBestPriceDashboard(fragment.requireContext(), null);
    }

    public static void forwardXiXoClick(DashboardFragment fragment, View view) {
        XiXoAccessor.INSTANCE.startXiXoDashboard(fragment.requireContext());
    }

    public static void forwardValidTicketsClick(DashboardFragment fragment, View view) {
        fragment.getEosFragmentManager().performFragmentTransaction(new TicketListPagerFragment(), "TicketListPagerFragment");
    }

    public static void forwardJourneyPlannerClick(DashboardFragment fragment, View view) {
        Intent intent = TickeosLibraryInternal.getJourneyPlannerIntent();
        // Checked again because the intent is read anew at click time.
        if (intent != null) {
            fragment.startActivity(intent);
        }
    }

    /** The refresh timer: reloads the tickets (their validity changes with time) and runs again. */
    public static void forwardTimerRun(DashboardFragment fragment) {
        fragment.viewModel.loadNewestTickets();
        fragment.viewModel.loadUnexpiredTickets();
        // Loads both ticket lists, then reposts itself, so the timer repeats every minute until
        // onPause removes it.
        fragment.mTimerHandler.postDelayed(fragment.mTimer, TIMER_INTERVAL_MILLIS);
    }

    public static void forwardClaimingProgress(DashboardFragment fragment) {
        fragment.updateProgressBar(true, fragment.getString(R.string.eos_ms_dashboard_claiming));
    }

    /** A claimed ticket: its result message, then the ticket itself once loaded. */
    public static void forwardClaimedResult(DashboardFragment fragment, String purchaseId, String message) {
        // Hides the claiming progress first, whether or not a message or purchase id follows.
        fragment.updateProgressBar(false, "");
        if (message != null) {
            // The dialog's only button has no listener, so tapping it just closes the dialog.
            new AlertDialog.Builder(fragment.requireContext()).setMessage(message).setPositiveButton(R.string.eos_ms_dialog_set, null).show();
        }
        if (purchaseId != null) {
            // Without a purchase id no ticket is loaded and the rows stay as they were.
            fragment.viewModel.loadTicketMeta(purchaseId);
        }
    }
}
