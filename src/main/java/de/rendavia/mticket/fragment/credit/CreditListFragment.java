/*
 * Shows the customer's credit products as a list page inside the ticket-list pager, driven
 * entirely by CreditListViewModel's LiveData. The injected factory must be set in onAttach before
 * onCreate builds the view model, and onCreateView creates the adapter before onViewCreated
 * subscribes the observers. Resume, ticket changes and login or logout all call loadCreditList,
 * but only while the fragment is resumed. Each new credit list goes to the adapter, whose commit
 * callback switches between the empty view and the list and refreshes the pager footer. A click is
 * passed to the view model, which sends back a selected-credit event that opens the credit.
 */
package de.rendavia.mticket.fragment.credit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.buyticket.favorite.SwipeRefreshObserver;
import de.rendavia.mticket.buyticket.product.CreditClickedHandler;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.fragment.ticketlist.PageFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.utils.SingleLivetimeEvent;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.tickeos.mobile.android.R;

import java.util.List;

public class CreditListFragment extends PageFragment implements TickeosLibraryLoginEventListener,
        SwipeRefreshLayout.OnRefreshListener,
        CreditListItemCallback {

    private static final String TAG = "CreditListFragment";
    /**
     * Exists only between onCreateView and onDestroyView and is null otherwise, which the
     * submitList callback checks for.
     */
    private CreditListAdapter mListAdapter;

    private SwipeRefreshLayout mSwipeRefreshTicketListViewLayout;

    /**
     * Filled by the members injector in onAttach; it must be non-null by onCreate, where it builds
     * the view model.
     */
    public MobileShopViewModelFactory viewModelFactoryProvider;

    /**
     * Scoped to this fragment, so the same instance and its LiveData survive recreation of the
     * view.
     */
    private CreditListViewModel viewModel;

    /**
     * A fragment needs a public no-argument constructor so the framework can re-create it; the tab
     * id is then fixed to CREDIT.
     */
    public CreditListFragment() {
        tabId = TicketListTabId.CREDIT;
    }

    public CreditListFragment(TicketListTabId id) {
        super(id);
    }

    /**
     * Events that arrive while the fragment is not resumed are dropped; onResume calls this again,
     * so the list still catches up.
     */
    private void invalidateList() {
        if (isResumed()) {
            viewModel.loadCreditList();
        }
    }

    private void showSelectedCredit(SingleLivetimeEvent<CreditListElement> newSelectedCredit) {
        // Only a non-null element opens a credit, and the cast requires the host activity to be a
        // TickeosActivity.
        CreditListElement ticketListElement = newSelectedCredit.getValueOnce();
        if (ticketListElement != null) {
            CreditClickedHandler.onCreditClicked(
                    ticketListElement.getExistsInCategoryTree(),
                    ticketListElement.getBaseProduct(),
                    (TickeosActivity) requireActivity()
            );
        }
    }

    @Override
    public long getNextTicketChangeDate() {
        // The credit page has no upcoming ticket change to report, so it always answers -1.
        return -1;
    }

    private void setVisibility() {
        // The decision rests on the adapter's committed item count: 0 items shows the empty view,
        // and 1 or more shows the list.
        if (mListAdapter.getItemCount() > 0) {
            getEmptyView().setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        } else {
            getEmptyView().setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getEmptyViewText() {
        return getText(R.string.eos_ms_ticketlist_empty_credit);
    }

    @Override
    protected String getQuantityString() {
        int quantity = mListAdapter.getItemCount();
        // Quantity is passed twice: once to pick the plural form and once as the format argument,
        // so 3 credits picks the plural form and fills in "3".
        return getResources().getQuantityString(R.plurals.eos_ms_tickeos_ticket_list_credits_footer, quantity, quantity);
    }

    @Override public void onAttach(@NonNull Context context) {
        // Injection runs before super.onAttach, so the factory field is set before any later
        // lifecycle step reads it.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onClick(CreditListElement item) {
        viewModel.onCreditClicked(item);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this,viewModelFactoryProvider).get(CreditListViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the shared page layout; the list and swipe-refresh ids looked up
        // below must exist in it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        RecyclerView creditListView = view.findViewById(R.id.tickeos_ticketlist_listview);
        mSwipeRefreshTicketListViewLayout = view.findViewById(R.id.tickeos_swipe_to_refresh_ticketlist_layout);
        mSwipeRefreshTicketListViewLayout.setColorSchemeColors(EosViewUtils.getThemeColor(getContext(), R.attr.eosUiColorPrimary));
        mSwipeRefreshTicketListViewLayout.setOnRefreshListener(this);
        mListAdapter = new CreditListAdapter(this);
        creditListView.setAdapter(mListAdapter);
        creditListView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the adapter lets a list commit that finishes after the view is destroyed return
        // early instead of touching dead views.
        mListAdapter = null;
        super.onDestroyView();
    }

    public void onProductsLoaded(List<BaseProduct> products) {
        // Outside the pager (the credit screen on its own) there is no footer.
        if (getPagerFragment() != null) {
            getPagerFragment().updateFooter();
        }
        // The product list arriving ends the swipe spinner; visibility then uses whatever credit
        // list the adapter currently holds.
        mSwipeRefreshTicketListViewLayout.setRefreshing(false);
        setVisibility();
    }

    @Override
    public void onRefresh() {
        if (getPagerFragment() != null) {
            // Reloading is delegated to the pager, so outside a pager a swipe starts no reload
            // here.
            getPagerFragment().onSwipeToRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is registered only while the fragment is started; onStop removes it, so the
        // two calls stay paired.
        TickeosLibraryInternal.addLoginEventListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        TickeosLibraryInternal.removeLoginEventListener(this);
    }

    @Override
    public void onTicketChange() {
        invalidateList();
    }

    @Override
    public void onUserLoggedIn() {
        invalidateList();
    }

    @Override
    public void onUserLoggedOut() {
        invalidateList();
    }

    @Override public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel.getLoading().observe(
                getViewLifecycleOwner(),
                new SwipeRefreshObserver(mSwipeRefreshTicketListViewLayout, 1)
        );
        // Errors are only logged; the list and empty view keep their previous state.
        viewModel.getError().observe(
                getViewLifecycleOwner(),
                throwable -> LogCat.e(TAG, throwable.toString())
        );

        viewModel.getProductList().observe(
                getViewLifecycleOwner(),
                this::onProductsLoaded
        );

        viewModel.getCreditList().observe(
                getViewLifecycleOwner(),
                this::updateCreditList
        );

        viewModel.getSelectedCredit().observe(
                getViewLifecycleOwner(),
                this::showSelectedCredit
        );
    }

    public void updateCreditList(List<CreditListElement> updatedCreditList) {
        // submitList diffs the list and runs the callback only after the new list is committed,
        // possibly after onDestroyView.
        mListAdapter.submitList(updatedCreditList, () -> {
            if (mListAdapter == null) {
                return;
            }
            setVisibility();
            // The footer text reads the adapter's item count, so it is refreshed once the list is committed.
            if (getPagerFragment() != null) {
                getPagerFragment().updateFooter();
            }
        });
    }
}
