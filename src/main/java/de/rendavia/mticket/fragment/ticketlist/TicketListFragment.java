/*
 * Shows one tab of tickets, valid or expired, as a pull-to-refresh list that mixes tickets and
 * trips. Loading always starts with trips: the trips observer calls onTripsLoaded, which loads
 * tickets, and the tickets observer rebuilds the shared list, sorts it newest first and drops
 * tickets that belong to a trip. Library listeners, active between onStart and onStop, report
 * downloads and login changes; per-ticket download events flip that ticket's flags, while
 * finished-all, login, logout and change events restart the trips-then-tickets chain. A delayed
 * runnable on the view re-renders the list at the next ticket state change, and the view model's
 * loading value drives the refresh spinner.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.trip.TripFragment;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.BaseModel;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.ticket.TicketListHelper;
import de.rendavia.mticket.model.trip.Trip;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.services.sync.tickets.TicketDownloadService;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler;
import de.rendavia.mticket.ticket.ClaimTicketCallback;
import de.rendavia.mticket.ticket.TicketNotifier;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class TicketListFragment extends PageFragment implements TickeosLibraryTicketDownloadEventListener,
        TickeosLibraryLoginEventListener, TicketViewHolderCallback, SwipeRefreshLayout.OnRefreshListener, ClaimTicketCallback {
    public static final String TAG = "TicketListFragment";
    /**
     * Set by the members injector during onAttach; onCreateView reads it to build the view model
     * factory, so injection must happen before the view is created.
     */
    @Inject
    public TicketViewModelModule.TicketListViewModelFactory viewModelFactoryProvider;
    /**
     * Merged tickets and trips in display order; final and only changed in place by clear, addAll
     * and remove, and this same instance is handed to the adapter constructor.
     */
    private final List<BaseModel> mTicketsAndTrips = new ArrayList<>();
    private TicketListViewModel viewModel;
    private TicketListAdapter mListAdapter;
    private SwipeRefreshLayout mSwipeRefreshTicketListViewLayout;

    /**
     * Re-renders all rows, then reschedules itself for the following state change, so the list
     * keeps updating while the view lives; once onDestroyView nulls the adapter, the chain stops.
     */
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
                repostRefreshRunnable();
            }
        }
    };

    /**
     * Defaults to the valid tab; a public no-argument constructor is what the framework uses when
     * it recreates a fragment.
     */
    public TicketListFragment() {
        super.tabId = TicketListTabId.VALID;
    }

    public TicketListFragment(TicketListTabId tabId) {
        super(tabId);
    }

    /**
     * Replaces the container content with the trip screen, passing the trip's database ID in the
     * arguments, and adds it to the back stack under the same tag so Back returns to this list.
     * Needs an attached activity.
     */
    private void goToTripFragment(long tripId) {
        Bundle bundle = new Bundle();
        bundle.putLong("TRIP_DATABASE_ID_KEY", tripId);

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.tickeos_fragment_container, TripFragment.class, bundle, "TRIP_FRAGMENT_TAG");
        fragmentTransaction.addToBackStack("TRIP_FRAGMENT_TAG");
        fragmentTransaction.commit();
    }

    void showClaimingProgress() {
        // Only shows progress while attached, since claim callbacks can arrive after the fragment
        // has left its activity.
        if (getContext() != null) {
            viewModel.isLoading(true);
        }
    }

    public void showClaimResult(String errorMsg, String purchaseIdToShow) {
        // The spinner is cleared even when detached, so a late result still stops it.
        viewModel.isLoading(false);
        if (getContext() != null) {
            // An error wins over a purchase ID; with both null nothing is shown.
            if (errorMsg != null) {
                CustomErrorDialog.build(getContext(), errorMsg).show();
                Tracking.getTracker().trackErrorEvent("global", errorMsg);
            } else if (purchaseIdToShow != null) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.eos_ms_tickeos_dialog_transfer_ticket_result_title)
                        .setMessage(purchaseIdToShow)
                        .setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();
            }
        }
    }

    private void loadTicketsFromDatabase() {
        // Passes true when the session's auth type is NONE or ANONYMOUS.
        viewModel.loadTickets(MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.NONE
                || MobileShopSession.getAuthType(getActivity()) == MobileShopAuthType.ANONYMOUS);
    }

    private void loadTripsFromDatabase() {
        viewModel.loadTrips();
    }

    /**
     * Removes from the merged list each ticket whose purchase ID is listed in a trip, so it gets
     * no row of its own beside that trip. For a trip listing "A" and "B" and tickets A, B and C,
     * the list keeps the trip and C. Both view model values must be set, or requireNonNull throws.
     */
    private void removeTripTickets() {
        if (mTicketsAndTrips.isEmpty()) {
            return;
        }

        if (!Objects.requireNonNull(viewModel.getTrips().getValue()).isEmpty()) {
            for (Trip trip : Objects.requireNonNull(viewModel.getTrips().getValue())) {
                for (BaseTicketMeta ticketMeta : Objects.requireNonNull(viewModel.getTickets().getValue())) {
                    if (trip.getTickets().contains(ticketMeta.getPurchaseId())) {
                        // remove deletes the first element equal to the ticket; a ticket listed in
                        // two trips is removed again with no further effect.
                        mTicketsAndTrips.remove(ticketMeta);
                    }
                }
            }
        }
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // Clears the spinner, restarts the trips-then-tickets reload and refreshes the app
        // shortcuts for the new tickets.
        viewModel.isLoading(false);
        loadTripsFromDatabase();
        ApplicationShortcutHandler.updateTicketShortcuts(getContext());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injects before super.onAttach so the factory field is set before any later lifecycle
        // step reads it.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onClaimed(String purchaseIdToShow, String errorMsg) {
        // Claim callbacks may arrive off the main thread, so the result is posted to the UI
        // thread; when detached it is dropped.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showClaimResult(errorMsg, purchaseIdToShow));
        }
    }

    @Override
    public void onClaiming() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> showClaimingProgress());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The factory is bound to this tab, and scoping to this fragment gives each tab fragment
        // its own view model.
        ViewModelProvider.Factory factory = TicketViewModelModule.Companion.provideFactory(viewModelFactoryProvider, tabId);
        viewModel = new ViewModelProvider(this, factory).get(TicketListViewModel.class);

        // The base class inflates the layout that holds the refresh layout and the list view
        // looked up below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mSwipeRefreshTicketListViewLayout = view.findViewById(R.id.tickeos_swipe_to_refresh_ticketlist_layout);
        mSwipeRefreshTicketListViewLayout.setColorSchemeColors(EosViewUtils.getThemeColor(getContext(),
                R.attr.eosUiColorPrimary));
        mSwipeRefreshTicketListViewLayout.setOnRefreshListener(this);

        // The adapter gets the shared list, a tracking label, this fragment twice as its
        // callbacks, and a trip click handler that opens the trip screen.
        mListAdapter = new TicketListAdapter(mTicketsAndTrips, getString(
                R.string.eos_ms_tickeos_tracking_ticket_list_listitem_purchase),
                this,
                this,
                tripId -> goToTripFragment(tripId)
        );
        getListView().setAdapter(mListAdapter);
        getListView().setLayoutManager(new LinearLayoutManager(getContext()));

        return view;
    }

    @Override
    public void onDestroyView() {
        if (getView() != null) {
            // Cancels the pending re-render so it cannot touch a destroyed view; nulling the
            // adapter makes the runnable and download callbacks skip adapter work.
            getView().removeCallbacks(mRefreshRunnable);
        }
        mListAdapter = null;

        super.onDestroyView();
    }

    /**
     * Builds the empty-list text from a base message, a hint appended only when the backend has no
     * product list, and the tab's plural name. Any tab other than VALID or EXPIRED throws, so the
     * credit tab cannot use this class.
     */
    @Override
    protected CharSequence getEmptyViewText() {
        final CharSequence base = getText(R.string.eos_ms_ticketlist_empty);

        final CharSequence appnameFirstPlural;
        switch (tabId) {
            case VALID:
                appnameFirstPlural = getText(R.string.eos_ms_tab_name_current_plural);
                break;
            case EXPIRED:
                appnameFirstPlural = getText(R.string.eos_ms_tab_name_expired_plural);
                break;
            default:
                throw new IllegalStateException("tabId == " + tabId);
        }

        final CharSequence hint;
        if (!BackendManager.getActiveBackend().hasFeatureProductList()) {
            hint = getText(R.string.eos_ms_ticketlist_empty_hint_without_product_list);
        } else {
            hint = "";
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(base).append(hint);

        return getEmptyViewTextForType(sb, appnameFirstPlural);
    }

    @Override
    public long getNextTicketChangeDate() {
        // Defaults to exactly one day after the current calendar time, e.g. 10:00 today gives
        // 10:00 tomorrow, used when detached or before tickets are loaded; otherwise the helper
        // computes the next state change from the tickets, given that default.
        Calendar calendar = ServiceUtils.getCurrentCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        Date nextDay = new Date(calendar.getTimeInMillis());
        if (getContext() == null || viewModel.getTickets().getValue() == null) {
            return nextDay.getTime();
        }
        return TicketListHelper.INSTANCE.getNextStateChangeDate(getContext(), viewModel.getTickets().getValue(), nextDay).getTime();
    }

    @Override
    protected String getQuantityString() {
        // Footer text with the adapter's item count, which includes trip rows; empty when the view
        // is gone or the tab is neither valid nor expired.
        if (mListAdapter != null) {
            final int numItems = mListAdapter.getItemCount();

            if (tabId == TicketListTabId.VALID ) {
                return getResources().getQuantityString(R.plurals.eos_ms_tickeos_ticket_list_valid_footer,
                        numItems, numItems);
            } else if (tabId == TicketListTabId.EXPIRED) {
                return getResources().getQuantityString(R.plurals.eos_ms_tickeos_ticket_list_expired_footer,
                        numItems, numItems);
            }
        }
        return "";
    }

    @Override
    public void onRefresh() {
        // Shows the spinner at once; the pager fragment starts the actual sync, and
        // onAllTicketDownloadsFinished is one place that clears the spinner.
        viewModel.isLoading(true);

        if (getPagerFragment() != null) {
            getPagerFragment().onSwipeToRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces any pending re-render with one timed from now and updates empty-view
        // visibility.
        repostRefreshRunnable();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listeners live only between onStart and onStop, so events while stopped are missed and
        // the reload below catches up.
        TickeosLibraryInternal.addTicketDownloadEventListener(this);
        TickeosLibrary.addLoginEventListener(this);

        loadTripsFromDatabase();
    }

    @Override
    public void onStop() {
        TickeosLibraryInternal.removeTicketDownloadEventListener(this);
        TickeosLibrary.removeLoginEventListener(this);

        super.onStop();
    }

    /**
     * Gets called when something of the ticket list has changed.
     */
    @Override
    public void onTicketChange() {
        // Reloading trips also reloads tickets through onTripsLoaded.
        loadTripsFromDatabase();
    }

    @Override
    public void onTicketDownloadFailed(String purchaseId, int errorCode) {
        // Updates only the first ticket with this purchase ID; an unknown ID changes nothing.
        if (viewModel.getTickets().getValue() == null) {
            return;
        }
        for (final BaseTicketMeta ticketMeta : Objects.requireNonNull(viewModel.getTickets().getValue())) {
            if (!ticketMeta.getPurchaseId().equals(purchaseId)) {
                continue;
            }

            // Error state: not a template, not loading, error set.
            ticketMeta.setTemplate(false);
            ticketMeta.setLoading(false);
            ticketMeta.setDownloadError(true);

            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
                repostRefreshRunnable();
            }

            break;
        }
    }

    @Override
    public void onTicketDownloadFinished(final String purchaseId) {
        if (viewModel.getTickets().getValue() == null) {
            return;
        }

        for (final BaseTicketMeta ticketMeta : Objects.requireNonNull(viewModel.getTickets().getValue())) {
            if (!ticketMeta.getPurchaseId().equals(purchaseId)) {
                continue;
            }


            // Copies the ticket actions stored in the database into the in-memory item; when the
            // row or its actions are missing, the old actions stay.
            final TicketMetaPeer peer = new TicketMetaPeer(DatabaseProvider.getInstance(getActivity()));
            BaseTicketMeta tempModel = peer.getTicketById(purchaseId);
            if (tempModel != null && tempModel.getTicketActions() != null) {
                ticketMeta.setTicketActions(tempModel.getTicketActions());
            }
            // Finished state: template set, not loading, no error.
            ticketMeta.setTemplate(true);
            ticketMeta.setLoading(false);
            ticketMeta.setDownloadError(false);

            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
                repostRefreshRunnable();
            }

            // A notification is sent only when the backend enables ticket notifications.
            if (BackendManager.getActiveBackend().hasFeatureTicketNotifications()) {
                final TicketNotifier notifier = TicketNotifier.getInstance(getActivity());
                notifier.sendNotification(ticketMeta);
            }

            break;
        }
    }

    @Override
    public void onTicketDownloadStarted(final String purchaseId) {
        // Downloads can report a start before onCreateView has created the view model, or before
        // its tickets are loaded.
        if (viewModel == null || viewModel.getTickets().getValue() == null) {
            return;
        }

        for (final BaseTicketMeta ticketMeta : Objects.requireNonNull(viewModel.getTickets().getValue())) {
            // Null entries are skipped so getPurchaseId is never called on null.
            if (ticketMeta == null || !ticketMeta.getPurchaseId().equals(purchaseId)) {
                continue;
            }

            ticketMeta.setTemplate(false);
            ticketMeta.setLoading(true);
            ticketMeta.setDownloadError(false);

            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
                repostRefreshRunnable();
            }

            break;
        }
    }

    public void onTicketListLoaded(@NonNull List<BaseTicketMeta> tickets) {
        // Ignores the argument and reads both view model values; the trips value is normally set
        // because tickets are loaded from onTripsLoaded, otherwise requireNonNull throws.
        mTicketsAndTrips.clear();
        mTicketsAndTrips.addAll(Objects.requireNonNull(viewModel.getTickets().getValue()));
        mTicketsAndTrips.addAll(Objects.requireNonNull(viewModel.getTrips().getValue()));

        sortTripsAnsTickets();
        removeTripTickets();

        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
            repostRefreshRunnable();
            // Requires a pager fragment so its footer can show the new count.
            getPagerFragment().updateFooter();
        }
    }

    public void onTripsLoaded(@NonNull List<Trip> trips) {
        // Each trips update starts a tickets load, which is what rebuilds the list; the trips list
        // itself is read later from the view model.
        loadTicketsFromDatabase();
    }

    /**
     * Fires when the user login was successful.
     */
    @Override
    public void onUserLoggedIn() {
        loadTripsFromDatabase();
    }

    /**
     * Gets called after the user successfully logged out.
     */
    @Override
    public void onUserLoggedOut() {
        loadTripsFromDatabase();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are bound to the view lifecycle, so they stop after onDestroyView and are
        // added again for each new view.
        viewModel.getTrips().observe(getViewLifecycleOwner(), trips -> onTripsLoaded(trips));
        viewModel.getTickets().observe(getViewLifecycleOwner(), tickets -> onTicketListLoaded(tickets));
        viewModel.getError().observe(getViewLifecycleOwner(), errorMessage -> LogCat.e(TAG, errorMessage.toString()));
        // The loading value directly drives the refresh spinner.
        viewModel.getLoading().observe(getViewLifecycleOwner(), mSwipeRefreshTicketListViewLayout::setRefreshing);

        loadTripsFromDatabase();
        // Starts with the spinner shown if a sync or download service is already running, since
        // its progress began before this view existed.
        viewModel.isLoading(TicketSyncService.isRunning(requireActivity().getApplicationContext())
                || TicketDownloadService.isRunning(requireActivity().getApplicationContext()));
    }

    @Override
    public void onFavoriteSavedSuccess() {

    }

    /**
     * Mirrors the base loading state into the view model; viewModel stays null until onCreateView.
     */
    @Override
    public void setLoading(boolean show) {
        super.setLoading(show);
        if (viewModel != null) {
            viewModel.isLoading(show);
        }
    }

    @Override
    public void showExternalProductFragment(ExternalProductFragment fragment) {
        // Product and receipt screens are opened through the pager fragment rather than this
        // fragment's own manager.
        getPagerFragment().getEosFragmentManager().performFragmentTransaction(fragment, "ExternalProductFragment");
    }

    @Override
    public void showProductFragment(ProductFragment fragment) {
        getPagerFragment().getEosFragmentManager().performFragmentTransaction(fragment, "ProductFragment");
    }

    @Override
    public void showReceiptFragment(ReceiptFragment fragment) {
        getPagerFragment().startFragment(fragment, "ReceiptFragment");
    }

    /**
     * Reposts the {@link #mRefreshRunnable} to the view handler in order to notify the adapter of any
     * data change and therefore update the ticket list UI
     */
    private void repostRefreshRunnable() {
        if (getView() == null) {
            return;
        }

        // Removes the earlier post so only one re-render is pending.
        getView().removeCallbacks(mRefreshRunnable);
        final long now = ServiceUtils.getRealTime();
        final long nextChangeDate = getNextTicketChangeDate();
        // For a change 30 minutes ahead the delay is 1,800,000 ms; when the change is now or past,
        // the delay is not positive and nothing is posted, so timed updates wait for the next
        // event.
        final long planDelay = nextChangeDate - now;
        if (planDelay > 0) {
            getView().postDelayed(mRefreshRunnable, planDelay);
        }
        // Runs even when nothing is posted.
        setVisibility();
    }

    private void setVisibility() {
        // Shows the empty view instead of the list when the adapter has no items; requires a live
        // adapter.
        if (mListAdapter.getItemCount() > 0) {
            getEmptyView().setVisibility(View.GONE);
            getListView().setVisibility(View.VISIBLE);
        } else {
            getEmptyView().setVisibility(View.VISIBLE);
            getListView().setVisibility(View.GONE);
        }
    }

    /**
     * Sorts mTicketsAndTrips by time, newest first.
     */
    private void sortTripsAnsTickets() {
        if (mTicketsAndTrips.isEmpty()) {
            return;
        }

        // Orders by start time ascending, comparing a ticket's validity begin and a trip's
        // validFrom in milliseconds for every type pair.
        Collections.sort(mTicketsAndTrips, (first, second) -> {
            if (first instanceof BaseTicketMeta && second instanceof BaseTicketMeta) {
                return Long.compare(((BaseTicketMeta) first).getValidityBegin(), ((BaseTicketMeta) second).getValidityBegin());
            }
            if (first instanceof Trip && second instanceof BaseTicketMeta) {
                return Long.compare(((Trip) first).getValidFrom().getTime(), ((BaseTicketMeta) second).getValidityBegin());
            }
            if (first instanceof BaseTicketMeta && second instanceof Trip) {
                return Long.compare(((BaseTicketMeta) first).getValidityBegin(), ((Trip) second).getValidFrom().getTime());
            }
            return Long.compare(((Trip) first).getValidFrom().getTime(), ((Trip) second).getValidFrom().getTime());
        });

        // Reversal turns ascending into newest first. Because the sort is stable and tickets are
        // added before trips, items with equal times end up trips first, each group in reverse
        // load order.
        Collections.reverse(mTicketsAndTrips);
    }

}
