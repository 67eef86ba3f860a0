/*
 * Shows the product catalogue as a category tree in a RecyclerView. Pull-to-refresh triggers a
 * manifest sync, and a footer shows when the last sync happened. A ProductListViewModel, built in
 * onCreate from the injected saved-state factory, holds the category path, headline, syncing flag
 * and animation direction. The fragment seeds it from its arguments (season-ticket data or a
 * dashboard category) and then reacts to its LiveData through observers registered in
 * onViewCreated. updateCategoryLevel pushes categories onto the path, back presses pop them, and
 * product taps go to ProductClickedHandler; injection in onAttach must precede onCreate.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.BaseInlineMessageFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ProductClickedHandler;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.category_tree.ProductTreeNode;
import de.rendavia.mticket.model.product.category_tree.TreeNode;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.request.product.ProductEndpointResponse;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.view.DividerItemDecoration;
import de.rendavia.mticket.viewmodels.MobileShopViewModelSavedStateHandleFactory;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements four callback interfaces so that the adapter, the activity's back handling and the
 * swipe layout can all call back into this one fragment.
 */
public class ProductListFragment extends BaseInlineMessageFragment implements CategoryLevelUpdateCallback, TickeosActivity.OnBackPressedListener, ProductClickCallback, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "ProductListFragment";
    private EosUiText mFooterText;
    private ProductListRecyclerViewAdapter mProdListAdapter;
    private RecyclerView mProdListView;
    /**
     * Argument keys for season-ticket data. The constructor and setSeasonTicketData use the same
     * literal strings, so those strings must stay equal to these.
     */
    private final String SEASON_CATEGORIES_KEY = "SEASON_CATEGORIES";
    private final String SEASON_PRODUCTS_KEY = "SEASON_PRODUCTS";
    private SwipeRefreshLayout mSwipeRefreshProdListViewLayout;
    /**
     * Set by injection in onAttach and first read in onCreate; it is null before onAttach.
     */
    public MobileShopViewModelSavedStateHandleFactory.Factory vmFactoryFactory;
    private ProductListViewModel viewModel;

    /**
     * Needed so the framework can recreate the fragment, in which case state comes only from the
     * arguments Bundle.
     */
    public ProductListFragment() {
    }

    /**
     * Stores the response's categories JSON and a copy of its products in the arguments, so the
     * data survives recreation and onCreate can apply it to the view model.
     */
    public ProductListFragment(@NonNull ProductEndpointResponse response) {
        // A Bundle is created only when none exists, so arguments set earlier are kept.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putString("SEASON_CATEGORIES", response.getCategoriesJsonArray());
        // The list is copied into an ArrayList because putParcelableArrayList accepts only that
        // type.
        getArguments().putParcelableArrayList("SEASON_PRODUCTS", new ArrayList<>(response.getProducts()));
    }

    private void fromDashboard() {
        Bundle args = getArguments();
        // Without the dashboard category key nothing changes, and the view model keeps the root it
        // already has.
        if (args != null && args.containsKey("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY")) {
            this.viewModel.setRootCategory(GsonUtils.getGson().fromJson(args.getString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", ""), Category.class));
            this.viewModel.reverseItemAnimation(false);
        }
    }

    /**
     * Builds the footer text from the last manifest sync time, and falls back to the "never"
     * string when no activity is attached or the computed time is negative.
     */
    private String getUpdatedAtString() {
        long updatedAtDiff;
        Calendar updatedAt = Calendar.getInstance();
        if (getActivity() == null) {
            return getResources().getString(R.string.eos_ms_tickeos_ticket_list_updated_never);
        }
        long lastManifestSyncDate = ServiceUtils.getLastManifestSyncDate(getActivity().getApplicationContext());
        // Treats the stored value as an uptimeMillis reading: wall-clock now minus the uptime
        // elapsed since that reading. Example: now 1,000,000, uptime 50,000 and stored 40,000 give
        // 990,000, which is ten seconds ago.
        updatedAtDiff = (System.currentTimeMillis() + lastManifestSyncDate) - SystemClock.uptimeMillis();
        if (updatedAtDiff < 0) {
            return getResources().getString(R.string.eos_ms_tickeos_ticket_list_updated_never);
        }
        updatedAt.setTimeInMillis(updatedAtDiff);
        // Formats the time as day.month.year followed by 24-hour hours:minutes in the default
        // locale, with a leading space before the date.
        return getString(R.string.eos_ms_tickeos_ticket_list_updated_at, String.format(Locale.getDefault(), " %td.%tm.%tY %tR", updatedAt, updatedAt, updatedAt, updatedAt));
    }

    private void openVoucherFragment(View v) {
        BaseFragment fragment = new ProductVoucherFragment();
        fragment.initArguments().putString("origin", "direct");
        this.mActivity.getEosFragmentManager().performFragmentTransaction(fragment, "ProductVoucherFragment");
    }

    private void reverseAnimations(boolean reverse) {
        // The adapter's animation direction is set to true by back navigation and to false by
        // forward steps and refreshes.
        this.mProdListAdapter.setReversed(reverse);
    }

    private void setHeadline(@NonNull ProductListViewModel.Headline headline) {
        int headlineResId = headline.getHeadlineResource();
        // 0 is never a valid resource id, so it marks a headline with no string resource, and the
        // category title is shown instead.
        if (headlineResId != 0) {
            getNavigationController().setHeadline(getString(headlineResId));
        } else {
            getNavigationController().setHeadline(headline.getCategoryTitle());
        }
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    protected String getInlineMessageType() {
        return "inline_dashboard";
    }

    private void setSeasonTicketData() {
        Bundle args = getArguments();
        // Both keys must be present; if only one is there, the season data is ignored.
        if (args != null && args.containsKey("SEASON_CATEGORIES") && args.containsKey("SEASON_PRODUCTS")) {
            this.viewModel.setSeasonTicketData(args.getString("SEASON_CATEGORIES"), args.getParcelableArrayList("SEASON_PRODUCTS"));
        }
    }

    private void setVoucherButton(View v) {
        // This method only ever makes the button visible. When the feature check fails, the button
        // keeps whatever visibility the layout gives it.
        if (BackendManager.getActiveBackend().hasFeatureProductVoucher() && !BackendManager.getActiveBackend().hasFeatureDashboard()) {
            EosUiButton voucherButton = (EosUiButton) v.findViewById(R.id.tickeos_product_voucher_button);
            voucherButton.setVisibility(View.VISIBLE);
            voucherButton.setOnClickListener(new ProductListClickListener(this, 0));
        }
    }

    private void startSync() {
        // The result is stored as the view model's syncing state, whose LiveData is observed in
        // onViewCreated.
        this.viewModel.isSyncing(TickeosLibraryInternal.syncManifest(getActivity(), false, true));
    }

    private void updateListView(@NonNull List<TreeNode> subTree) {
        this.mProdListAdapter.setCategoryTreeLevel(subTree);
        this.mProdListView.setVisibility(View.VISIBLE);
    }

    private void updateSyncStatus(boolean isSyncing) {
        // The footer date is recomputed on every syncing change, so it reflects a sync that has
        // just finished.
        this.mFooterText.setText(getUpdatedAtString());
        this.mSwipeRefreshProdListViewLayout.setRefreshing(isSyncing);
    }

    @Override // androidx.fragment.app.Fragment
    public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach and so before onCreate, where vmFactoryFactory is
        // first used.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    @Override // de.rendavia.mticket.TickeosActivity.OnBackPressedListener
    public boolean onBackPressed() {
        // In season context back is never consumed, and the animation direction is left unchanged.
        if (this.viewModel.isSeasonContext()) {
            return false;
        }
        // Reversal is set before the root check, so it applies even when back leaves the screen.
        reverseAnimations(true);
        if (this.viewModel.getRootCategory() == null) {
            return false;
        }
        return this.viewModel.removeFromCategoryPath();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come first, because the two calls below write into this view model.
        this.viewModel = (ProductListViewModel) new ViewModelProvider(this, this.vmFactoryFactory.create(this, savedInstanceState)).get(ProductListViewModel.class);
        // Season data is applied before the dashboard category, so when both argument sets are
        // present the dashboard root is set last.
        setSeasonTicketData();
        fromDashboard();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eos_ms_productlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the framework does not call onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.eos_ms_fragment_productlist, container, false);
        this.mSwipeRefreshProdListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.tickeos_swipe_to_refresh_product_list_layout);
        this.mFooterText = (EosUiText) view.findViewById(R.id.tickeos_list_view_footer);
        this.mProdListView = (RecyclerView) view.findViewById(R.id.listView);
        this.mProdListView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.mProdListView.addItemDecoration(new DividerItemDecoration(getContext(), R.drawable.eos_ms_tickeos_listview_divider));
        this.mSwipeRefreshProdListViewLayout.setOnRefreshListener(this);
        this.mSwipeRefreshProdListViewLayout.setColorSchemeColors(EosViewUtils.getThemeColor(getContext(), R.attr.eosUiColorPrimary));
        // The fragment is passed twice, as the category-level callback and as the product-click
        // callback.
        this.mProdListAdapter = new ProductListRecyclerViewAdapter(this, this);
        this.mProdListView.setAdapter(this.mProdListAdapter);
        this.mProdListView.setItemAnimator(new DefaultItemAnimator());
        setVoucherButton(view);
        // Registers this fragment for back presses; updateCategoryLevel removes it again when
        // going back.
        this.mActivity.setLocalOnBackPressedListener(this);
        return view;
    }

    @Override // de.rendavia.mticket.buyticket.productlist.ProductClickCallback
    public void onProductClicked(ProductTreeNode productTreeNode) {
        TickeosActivity activity = (TickeosActivity) getActivity();
        // getActivity() is null once the fragment is detached, and in that case the click is
        // dropped.
        if (activity != null) {
            ProductClickedHandler.onProductClicked(productTreeNode, activity, getString(R.string.eos_ms_tickeos_tracking_product_list_listitem_product));
        }
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public void onRefresh() {
        // Only non-season lists sync. In season context the spinner started by the swipe is
        // stopped at once, because no sync will end it.
        if (!this.viewModel.isSeasonContext()) {
            startSync();
            reverseAnimations(false);
        } else if (this.mSwipeRefreshProdListViewLayout != null) {
            this.mSwipeRefreshProdListViewLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracking.getTracker().trackPageEvent(getActivity(), getString(R.string.eos_ms_tickeos_tracking_view_product_list));
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Observers are bound to the view lifecycle, so they stop with the view and are added
        // again for each new view, never touching destroyed widgets.
        this.viewModel.getCategoryFlow().observe(getViewLifecycleOwner(), new FragmentObserver(this, 0));
        this.viewModel.getHeadline().observe(getViewLifecycleOwner(), new FragmentObserver(this, 1));
        this.viewModel.getSyncing().observe(getViewLifecycleOwner(), new FragmentObserver(this, 2));
        this.viewModel.isItemAnimationReversed().observe(getViewLifecycleOwner(), new FragmentObserver(this, 3));
        // Shows the current sync state right away instead of waiting for the first LiveData
        // emission.
        updateSyncStatus(ManifestSyncService.isRunning(requireActivity()));
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().hide();
        getNavigationController().hideDivider();
    }

    @Override // de.rendavia.mticket.buyticket.productlist.CategoryLevelUpdateCallback
    public void updateCategoryLevel(@NonNull Category category, boolean goingBack) {
        reverseAnimations(false);
        // Going back unregisters the back listener so the activity's own back handling takes over;
        // going forward pushes the category onto the view model's path.
        if (goingBack) {
            this.mActivity.unsetLocalOnBackPressedListener(this);
        } else {
            this.viewModel.addCategoryToPath(category);
        }
    }

    /**
     * These static bridges let listener and observer classes that hold only the fragment reach its
     * private methods.
     */
    public static void onSyncingChanged(ProductListFragment fragment, boolean isSyncing) {
        fragment.updateSyncStatus(isSyncing);
    }

    public static void onAnimationReversedChanged(ProductListFragment fragment, boolean reverse) {
        fragment.reverseAnimations(reverse);
    }

    /**
     * The raw List is passed through unchanged as the category level to display.
     */
    public static void onCategoryTreeChanged(ProductListFragment fragment, List subTree) {
        fragment.updateListView(subTree);
    }

    public static void onVoucherButtonClicked(ProductListFragment fragment, View v) {
        fragment.openVoucherFragment(v);
    }

    public static void onHeadlineChanged(ProductListFragment fragment, ProductListViewModel.Headline headline) {
        fragment.setHeadline(headline);
    }
}
