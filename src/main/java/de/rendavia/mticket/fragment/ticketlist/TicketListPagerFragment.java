/*
 * Hosts the ticket list as a tabbed ViewPager, or a login prompt instead when there are no
 * anonymous tickets and no authenticated non-anonymous session. Registers with the library's sync,
 * download and purchase callbacks plus server-time and backend-change listeners, and responds by
 * starting sync or template downloads, refreshing pages and toggling their loading state. Child
 * pages add and remove themselves in mPages, the shared list used for refreshes, the footer text,
 * loading spinners and the change timer. A Timer fires TicketChangeTimerTask at the earliest
 * upcoming ticket change; that task refreshes the pages on the UI thread and calls initTimer
 * again, so the schedule rearms itself. The selected tab is saved in onStop and restored in
 * onStart, where a tab passed in the arguments wins over the saved one.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.buyticket.productvoucher.ProductVoucherFragment;
import de.rendavia.mticket.buyticket.summary.SummaryFragment;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.ServerTimeOffsetChangedListener;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.fragment.context.CartContextStorage;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.fragment.web.purchase.BrowserPurchaseFragment;
import de.rendavia.mticket.helper.BackendChangeTask;
import de.rendavia.mticket.helper.HapticFeedbackHandler;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.cartprice.CartPriceRequestBody;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.tickets.TicketSyncService;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Implements the library listener interfaces so the library can call back into it, and the pager
 * and click listener interfaces so it can drive its own views; registration happens in onAttach
 * and onStart and is undone in onDetach and onStop.
 */
public class TicketListPagerFragment extends BaseFragment
        implements TickeosLibraryTicketSyncEventListener2,
                   TickeosLibraryTicketDownloadEventListener,
                   TickeosLibraryPurchaseEventListener,
                   View.OnClickListener,
                   ViewPager.OnPageChangeListener, ServerTimeOffsetChangedListener,
                   BackendChangeTask.BackendChangeEventListener {

    public static final String TAG = "TicketListPagerFragment";

    private static final String KEY_DID_SELECT_TAB = TicketListPagerFragment.class.getName() + ".DID_SELECT_TAB";

    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.GERMANY);

    private static final int REQUEST_WEBVIEW_BUY = 30;
    /**
     * Request code handed to setTargetFragment, so the browser purchase fragment can report back
     * to this fragment under this code.
     */
    private static final int REQUEST_BROWSER_PURCHASE = 7777;

    private ViewPager mViewPager;
    /**
     * Filled only through onPageAdded and onPageRemoved, so it is empty until pages register.
     * While empty, refreshes, footer updates and loading changes do nothing, and getNextChangeDate
     * falls back to one day ahead.
     */
    private final ArrayList<PageFragment> mPages = new ArrayList<>();
    private TicketListPagerAdapter mPageAdapter;
    private EosUiText mListFooter;
    private ViewGroup mLoginView;
    private EosUiButton mButtonChangeBackend;

    private View mDivider;

    /**
     * Created in onCreateView and read in onStart, which relies on the view being created before
     * the fragment starts.
     */
    private TicketMetaPeer mPeer;
    /**
     * Set in onStart and onPageSelected; updateFooter shows the text of the page whose tabId
     * matches it.
     */
    private TicketListTabId mCurrentTabId;
    /**
     * While true, onStart starts a full sync instead of a template download, and a failed sync
     * shows a blocking dialog. It is cleared when a sync finishes or when that dialog is
     * confirmed.
     */
    private boolean mSyncAfterPurchaseInterrupted = false;
    /**
     * Replaced on every initTimer call after the previous one is cancelled, so this fragment keeps
     * at most one pending change task.
     */
    private Timer mTimer;
    /**
     * Set on every resume; the first onAllTicketDownloadsFinished after that clears it without
     * feedback, and later calls give error haptics.
     */
    private boolean mInitialTicketDownload;
    /**
     * Filled by the injection in onAttach; onCreate needs it to build the ViewModel factory, so
     * injection must come first.
     */
    public TicketViewModelModule.TicketListViewModelFactory viewModelFactoryProvider;
    private TicketListViewModel viewModel;

    public TicketListPagerFragment() {
    }

    /**
     * Shows the backend selection dialog
     */
    private void changeBackend() {
        TickeosLibrary.getBackendSelectionDialog(getContext(), true).show();
    }

    public CartPriceRequestBody getCartPriceRequestBody() {
        final Context context = getContext();
        // May return null, and onPrepareOptionsMenu treats that the same as an empty cart.
        return CartContextStorage.getInstance(context).getCartContext().getCartPriceRequestBody();
    }

    private List<PageFragment> getPages() {
        return this.mPages;
    }

    private void initBackendChangeButton() {
        // Hides the change-backend button unconditionally; onClick still handles that button's id.
        mButtonChangeBackend.setVisibility(View.GONE);
    }

    /**
     * Takes the earliest change time any page reports and caps it at now plus one day. Example:
     * now 10:00, pages report -1 and 14:30, result 14:30; with no pages, or all reporting -1,
     * result is 10:00 tomorrow. The cap uses the device Calendar, not ServiceUtils time.
     */
    protected Date getNextChangeDate() {
        // Start one day in the future as the latest possible change date
        Calendar nextChangeDate = Calendar.getInstance(Locale.getDefault());
        nextChangeDate.add(Calendar.DATE, 1);

        long nextChangeTimeMillis = nextChangeDate.getTimeInMillis();
        List<PageFragment> pages = this.getPages();
        for (PageFragment page : pages) {
            long pageNextChangeTimeMillis = page.getNextTicketChangeDate();
            // A page returns -1 when it has no upcoming change, and that value is skipped so it
            // cannot become the minimum.
            if ((pageNextChangeTimeMillis != -1) && (pageNextChangeTimeMillis < nextChangeTimeMillis)) {
                nextChangeTimeMillis = pageNextChangeTimeMillis;
            }
        }

        return new Date(nextChangeTimeMillis);
    }

    /**
     * Called from onStart, after meta downloads stop, and by the timer task itself. The future
     * check uses ServiceUtils.getCurrentDate, while the delay is measured from
     * ServiceUtils.getRealTime. Example: change at 14:30 and real time 14:00 gives a delay of
     * 1,800,000 ms. If the date is not in the future, the new Timer stays empty.
     */
    final void initTimer() {
        // A cancelled Timer drops its pending task and cannot be reused, which is why a fresh
        // Timer is created right after.
        if (this.mTimer != null)
            this.mTimer.cancel();
        this.mTimer = new Timer();

        Date changeDate = this.getNextChangeDate();
        if (changeDate.after(ServiceUtils.getCurrentDate())) {
            // The task hops to the UI thread, calls notifyTicketChange and then initTimer, so each
            // firing schedules the next change.
            this.mTimer.schedule(new TicketChangeTimerTask(this), changeDate.getTime() - ServiceUtils.getRealTime());
        }
    }

    /**
     * Called by the timer task, on server time offset changes, after meta downloads and after a
     * sync finishes. Each registered page recomputes its ticket state.
     */
    protected void notifyTicketChange() {
        final List<PageFragment> pages = this.getPages();
        for (PageFragment page : pages) {
            page.onTicketChange();
        }
    }

    /**
     * Pages call this themselves; adding the same page twice makes it appear twice in mPages.
     */
    public void onPageAdded(final PageFragment page) {
        this.mPages.add(page);
    }

    /**
     * Removes a single matching entry from mPages.
     */
    public void onPageRemoved(final PageFragment page) {
        this.mPages.remove(page);
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        // The first completion after a resume is treated as the initial load and stays silent; any
        // later completion produces error haptic feedback.
        if (mInitialTicketDownload) {
            mInitialTicketDownload = false;
        } else {
            HapticFeedbackHandler.performErrorFeedback(getView());
        }
    }


    /**
     * Injection runs before super.onCreate needs the factory. Each listener added here is removed
     * in onDetach, and the purchase listener is added and removed under the same TicketSync2
     * feature check.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        MainComponentLocator.getMainComponent(context).inject(this);
        TickeosLibraryInternal.addTicketSyncEventListener(this);
        TickeosLibraryInternal.addTicketDownloadEventListener(this);
        if (BackendManager.getActiveBackend().hasFeatureTicketSync2()) {
            TickeosLibraryInternal.addPurchaseEventListener(this);
        }
        ServiceUtils.addServerTimeOffsetListener(this);
    }

    @Override
    public void onBackendChangeProgressUpdate(int progress) {
        // Turns the backend-change progress percentage into progress bar state.
        updateProgressView(progress);
    }

    @Override
    public void onBackendChangeError(@NonNull Throwable throwable) {
        // Shows the error and stops the page spinners that were started while the backend change
        // was running.
        CustomErrorDialog.build(requireContext(), throwable).show();
        this.setLoadingAnimationOfPages(false);
    }

    @Override
    public void onBackendChanged(final String oldBackendKey, final String newBackendKey) {
        // Nothing to do
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();
        // The login button leads to the connect flow only when the backend lacks native login but
        // supports connect; in every other case the native LoginFragment is shown.
        if (id == R.id.tickeos_ticketlist_login_register) {
            Tracking.getTracker().trackButtonEvent(this.getString(R.string.eos_ms_tickeos_tracking_ticket_list_button_login));
            Backend currentBackend = BackendManager.getActiveBackend();
            if (!currentBackend.hasFeatureNativeLogin() && currentBackend.hasFeatureTickeosConnect()) {
                this.loadTConnectServerFromDB();
            } else {
                this.showLoginFragment();
            }
        } else if (id == R.id.tickeos_ticketlist_login_change_backend) {
            this.changeBackend();
        } else if (id == R.id.tickeos_ticketlist_voucher_button) {
            showProductVoucherFragment();
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The ViewModel is scoped to this fragment and built for the VALID tab, which needs
        // viewModelFactoryProvider to have been injected in onAttach.
        viewModel = new ViewModelProvider(this, TicketViewModelModule.Companion.provideFactory(viewModelFactoryProvider, TicketListTabId.VALID)).get(TicketListViewModel.class);

        // checks if a ticket sync has to be proceeded
        this.startTicketSyncService(true, false);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.eos_ms_ticketlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //Get instance of database based helper for loading tickets from database
        this.mPeer = new TicketMetaPeer(DatabaseProvider.getInstance(this.getActivity()));

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.eos_ms_fragment_ticketlist_pager, container, false);
        this.mViewPager = rootView.findViewById(R.id.tickeos_ticketlist_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle.
        this.mPageAdapter = new TicketListPagerAdapter(this.getActivity(), this.getChildFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so switching between nearby
        // tabs does not recreate them.
        this.mViewPager.setOffscreenPageLimit(2);
        this.mViewPager.setAdapter(mPageAdapter);
        // Lets onPageSelected track the active tab for analytics, the arguments and the footer.
        this.mViewPager.addOnPageChangeListener(this);
        mLoginView = rootView.findViewById(R.id.tickeos_ticketlist_login);

        mDivider = rootView.findViewById(R.id.tickeos_ticketlist_divider);

        EosUiButton btnLogin = mLoginView.findViewById(R.id.tickeos_ticketlist_login_register);
        btnLogin.setOnClickListener(this);

        mButtonChangeBackend = mLoginView.findViewById(R.id.tickeos_ticketlist_login_change_backend);

        EosUiButton btnVoucher = mLoginView.findViewById(R.id.tickeos_ticketlist_voucher_button);
        // The voucher button is shown and wired only for backends with the product voucher
        // feature; otherwise it stays gone and never gets a click listener.
        if (BackendManager.getActiveBackend().hasFeatureProductVoucher()) {
            btnVoucher.setVisibility(View.VISIBLE);
            btnVoucher.setOnClickListener(this);
        } else {
            btnVoucher.setVisibility(View.GONE);
        }

        btnLogin.setOnClickListener(this);

        final TabLayout mTabLayout = rootView.findViewById(R.id.tickeos_ticketlist_tabstrip);
        // Creates one tab for each adapter page and keeps the tab strip and the pager in step.
        mTabLayout.setupWithViewPager(this.mViewPager);

        this.mListFooter = rootView.findViewById(R.id.tickeos_listview_footer);

        this.initBackendChangeButton();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bound to the view lifecycle so updates stop when the view is destroyed; the list only
        // comes after setupNavigation calls loadTickets.
        viewModel.getTickets().observe(getViewLifecycleOwner(), tickets -> onUnexpiredTicketListLoaded(tickets));
    }

    @Override
    public boolean isAuthenticationRequired() {
        // Lets the fragment open without login; onStart shows the login prompt instead of the
        // tickets when needed.
        return false;
    }

    @Override
    public void onDetach() {
        // Mirrors onAttach so the library and ServiceUtils hold no reference to a detached
        // fragment.
        TickeosLibraryInternal.removeTicketSyncEventListener(this);
        TickeosLibraryInternal.removeTicketDownloadEventListener(this);
        if (BackendManager.getActiveBackend().hasFeatureTicketSync2()) {
            TickeosLibraryInternal.removePurchaseEventListener(this);
        }

        ServiceUtils.removeServerTimeOffsetListener(this);

        super.onDetach();
    }

    @Override
    public void onError(final HttpResponseStatus status) {
        super.onError(status);
        // Stops the page spinners in addition to the base class's error handling.
        this.setLoadingAnimationOfPages(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The cart item opens the summary; every other item goes to the base class.
        if (item.getItemId() == R.id.action_cart) {
            showSummaryFragment();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Nothing to do here
    }

    @Override
    public void onPageSelected(final int position) {
        // Does nothing when the same tab is reported again. Otherwise it records the tab, logs a
        // tracking event and writes the tab into the arguments, which onStart prefers over the
        // saved preference.
        final TicketListTabId tabId = this.mPageAdapter.getPageTabId(position);

        if (tabId != mCurrentTabId) {
            mCurrentTabId = tabId;
            String label = null;

            switch (mCurrentTabId) {
                case CREDIT:
                    label = this.getString(R.string.eos_ms_tickeos_tracking_ticket_list_button_credit);
                    break;
                case EXPIRED:
                    label = getString(R.string.eos_ms_tickeos_tracking_ticket_list_button_history);
                    break;
                case VALID:
                    label = this.getString(R.string.eos_ms_tickeos_tracking_ticket_list_button_valid);
                    break;
                default:
                    // Any other tab id returns here, before tracking, the argument update and the
                    // footer refresh.
                    return;
            }

            Tracking.getTracker().trackButtonEvent(label);

            final Bundle arguments = getArguments();
            // Arguments are updated only if the fragment already has a bundle; none is created
            // here.
            if (arguments != null) {
                arguments.putInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", mCurrentTabId.toInt());
                setArguments(arguments);
            }

            // Shows the last-updated text of the newly selected tab.
            this.updateFooter();
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Nothing to do here
    }

    @SuppressLint("ResourceType")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the cart unless the backend has a shopping cart, the session is authenticated, a
        // cart body exists and it holds products or a voucher. Example: 0 products plus a voucher
        // shows the icon with its badge text left unchanged; 3 products sets the badge to "3" and
        // a plural content description for 3.
        MenuItem menuItem = menu.findItem(R.id.action_cart);
        if (menuItem != null) {
            CartPriceRequestBody cartPriceRequestBody = getCartPriceRequestBody();
            if (!BackendManager.getActiveBackend().hasFeatureShoppingCart()
                    || !MobileShopSession.isAuthenticated(getActivity())
                    || cartPriceRequestBody == null || (cartPriceRequestBody.getCart().getProducts().size() <= 0 && !cartPriceRequestBody.getCart().hasVoucher())) {
                menuItem.setVisible(false);
            } else {
                View view = menuItem.getActionView();
                TextView mTextView = view.findViewById(R.id.tickeos_menu_item_cart_quantity);
                if (mTextView != null && cartPriceRequestBody.getCart().getProducts().size() > 0) {
                    mTextView.setText(String.valueOf(cartPriceRequestBody.getCart().getProducts().size()));
                    view.setContentDescription(getResources().getQuantityString(R.plurals.eos_ms_tickeos_talkback_cart_menu, cartPriceRequestBody.getCart().getProducts().size(), cartPriceRequestBody.getCart().getProducts().size()));
                }
                // A menu item with a custom action view does not route clicks to
                // onOptionsItemSelected on its own, so the click is forwarded through
                // onCartClicked.
                view.setOnClickListener(v -> onCartClicked(menuItem, v));
                menuItem.setVisible(true);
            }
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPurchaseFinished(final boolean success, final boolean syncSuccess) {
        if (success) {
            this.startTicketSyncService(false, true);
        }
    }

    @Override
    public void onPurchaseInterrupted() {
        // nothing to do.
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the next download completion as the initial one, so no error haptic is given for
        // it.
        mInitialTicketDownload = true;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onServerTimeOffsetChanged(final long offset) {
        // Pages are refreshed only while resumed; a change arriving in the background is picked up
        // by later refreshes.
        if (isResumed()) {
            notifyTicketChange();
        }
    }

    /**
     * Tab choice order: a valid tab id in the arguments, then the saved LAST_ACTIVE_TAB, then
     * VALID when the saved value does not map to a tab. A tab without a pager position falls back
     * to page 0. The backend-change listener is added in both branches and removed in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();

        final MobileShopAuthType authenticationType = MobileShopSession.getAuthType(this.getContext());

        // Tickets are shown if anonymous tickets are stored, or if a non-anonymous session is
        // authenticated; otherwise the login view is shown.
        if (this.mPeer.hasAnonymousTickets() || (authenticationType != MobileShopAuthType.ANONYMOUS && MobileShopSession.isAuthenticated(this.getContext()))) {
            mLoginView.setVisibility(View.GONE);
            mListFooter.setVisibility(View.VISIBLE);
            if (this.mDivider != null) {
                this.mDivider.setVisibility(View.VISIBLE);
            }
            mViewPager.setVisibility(View.VISIBLE);

            // Restore the last active tab
            final int lastActiveTab = SharedPrefs.readInteger(
                this.getActivity(),
                MobileShopPrefKey.LAST_ACTIVE_TAB,
                TicketListTabId.VALID.toInt()
            );
            TicketListTabId tab = TicketListTabId.fromInt(lastActiveTab);
            if (tab == null) {
                tab = TicketListTabId.VALID;
            }

            // check whether the tab was set as an extra argument to this
            // fragment
            if (this.getArguments() != null) {
                final int tabSelection = this.getArguments().getInt("de.rendavia.mticket.TickeosLibrary.TICKETLIST_TAB", -1);
                if (tabSelection != -1) {
                    tab = TicketListTabId.fromInt(tabSelection);
                }
            }

            final TicketListPagerAdapter adapter = (TicketListPagerAdapter) this.mViewPager.getAdapter();
            if (adapter != null) {
                int page = adapter.getTabPosition(tab);

                if (page < 0) {
                    page = 0;
                }

                mCurrentTabId = tab;
                this.mViewPager.setCurrentItem(page);
            }

            // Guarded by the activity check so the service query is never made with a null
            // context.
            final boolean isSyncRunning = (getActivity() != null) && TicketSyncService.isRunning(getActivity().getApplicationContext());

            if (isSyncRunning) {
                updateProgressBar(true, "");
            }

            // Reads as (not interrupted and not the first sync) or a sync is running. Example:
            // first sync ever with no sync running takes the else branch and calls
            // startTicketSyncService(true, true); a running sync always takes the download path.
            if (!mSyncAfterPurchaseInterrupted && (!ServiceUtils.isFirstTicketSync(this.getActivity().getApplicationContext())) || isSyncRunning) {
                this.startTicketDownloadService();
            } else {
                this.startTicketSyncService(true, true);
            }

            this.getNavigationController().hideDivider();
            this.getNavigationController().removeActionBarElevation();

            // The change timer is only armed when the ticket pager is shown.
            this.initTimer();
        } else {
            mLoginView.setVisibility(View.VISIBLE);
            mListFooter.setVisibility(View.GONE);
            this.mDivider.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            this.getNavigationController().showDivider();
            this.getNavigationController().resetActionBarElevation();
        }

        // Removed again in onStop, so backend-change callbacks only arrive while the fragment is
        // started.
        BackendChangeTask.addBackendChangeEventListener(this);
    }

    @Override
    public void onStop() {
        // Saves the current page's tab so the next onStart can restore it when no tab is passed in
        // the arguments.
        final int off = this.mViewPager.getCurrentItem();
        final TicketListPagerAdapter adapter = (TicketListPagerAdapter) this.mViewPager.getAdapter();
        if (adapter != null) {
            TicketListTabId tabId = adapter.getPageTabId(off);
            SharedPrefs.saveInteger(this.getActivity(), MobileShopPrefKey.LAST_ACTIVE_TAB, tabId.toInt());
        }
        BackendChangeTask.removeBackendChangeEventListener(this);
        super.onStop();
    }

    public void onSwipeToRefresh() {
        // Unlike the sync on creation, a pull-to-refresh reports when no tickets are found.
        startTicketSyncService(false, true);
    }

    @Override
    public void onTicketDownloadFailed(final String ticketUid, final int reasonCode) {
        // Each failed ticket download produces error haptic feedback.
        HapticFeedbackHandler.performErrorFeedback(getView());
    }

    @Override
    public void onTicketDownloadFinished(final String ticketUid) {
        // nothing ToDo
    }

    @Override
    public void onTicketDownloadStarted(final String ticketUid) {
        // nothing ToDo
    }

    @Override
    public void onTicketMetaDownloadFailed(final HttpResponseStatus status, final List<String> ticketUids) {
        // nothing to do
    }

    @Override
    public void onTicketMetaDownloadFinished(final List<String> ticketUids) {
        // Update ticketlist view for changed ticket data.
        notifyTicketChange();
    }

    @Override
    public void onTicketMetaDownloadStarted(final int count) {
        // nothing to do
    }

    @Override
    public void onTicketMetaDownloadStopped() {
        // Pages may have new change times after a meta download, so the timer is rescheduled.
        this.initTimer();
    }

    @Override
    public void onTicketSyncFailed(final HttpResponseStatus status) {
        // A null status is only logged; the failure handling below runs either way.
        if (status == null) {
            LogCat.w(TAG, "onTicketSyncFailed status is null");
        }
        updateProgressBar(false, "");
        // The non-cancelable dialog is shown only after an interrupted post-purchase sync, and its
        // button clears that state.
        if (mSyncAfterPurchaseInterrupted) {
            String title = getString(R.string.eos_ms_error_network_unreachable_title);
            String message = getString(R.string.eos_ms_error_network_sync_after_buy_tiemout_failed);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.eos_ms_dialog_set, (dialog, which) -> {
                mSyncAfterPurchaseInterrupted = false;
                dialog.dismiss();
            });
            builder.setCancelable(false);
            AlertDialog alertDialog1 = builder.create();
            alertDialog1.show();
            Tracking.getTracker().trackErrorEvent("global", getString(R.string.eos_ms_error_network_sync_after_buy_tiemout_failed));
        }
        this.updateFooter();
    }

    @Override
    public void onTicketSyncFinished(final boolean success) {
        // Clearing the flag here means the next onStart goes back to the template download path.
        // Pages are refreshed before templates are downloaded, and the footer is updated last with
        // the new sync time.
        mSyncAfterPurchaseInterrupted = false;

        this.notifyTicketChange();
        this.startTicketDownloadService();

        this.updateFooter();
    }

    /**
     * Routes an action-view click through the normal menu handling, which opens the summary.
     */
    public void onCartClicked(MenuItem item, View view) {
        this.onOptionsItemSelected(item);
    }

    /**
     * Opens the backend's web product list in a browser purchase screen, with this fragment as the
     * target for the REQUEST_BROWSER_PURCHASE result.
     */
    public void onBrowserPurchaseClicked(Backend backend, View view) {
        String url = backend.getWebViewProductListUrl(getContext());
        String title = getString(R.string.eos_ms_headline_product);
        BrowserPurchaseFragment fragment = new BrowserPurchaseFragment(url, title);
        fragment.setTargetFragment(this, REQUEST_BROWSER_PURCHASE);
        mActivity.getEosFragmentManager().performFragmentTransaction(fragment, "BrowserPurchaseFragment");
    }

    void onBuyTicketClicked(View view) {
        Tracking.getTracker().trackButtonEvent(getString(R.string.eos_ms_tickeos_tracking_ticket_list_button_buy_ticket));
        final Backend currentBackend = BackendManager.getActiveBackend();
        // Backends with favorites get the pager product list and all others the plain list; both
        // are tagged with origin "direct".
        if (currentBackend.hasFeatureFavorites()) {
            final BaseFragment productListPagerFragment = new ProductListPagerFragment();
            productListPagerFragment.initArguments().putString("origin", "direct");
            String backStackLabel = "ProductListPagerFragment";
            this.getEosFragmentManager().performFragmentTransaction(productListPagerFragment, backStackLabel);
        } else {
            final BaseFragment productListFragment = new ProductListFragment();
            productListFragment.initArguments().putString("origin", "direct");
            String backStackLabel = "ProductListFragment";
            this.getEosFragmentManager().performFragmentTransaction(productListFragment, backStackLabel);
        }
    }

    void onJourneyPlannerClicked(View view) {
        // The feature is checked again at click time; startJourneyPlannerActivity also returns
        // early when the intent is null.
        if (BackendManager.getActiveBackend().hasFeatureJumpToJourneyPlanner()) {
            this.startJourneyPlannerActivity(TickeosLibraryInternal.getJourneyPlannerIntent());
        }
    }

    void onUnexpiredTicketListLoaded(@NonNull List<BaseTicketMeta> listItems) {
        // Only an empty ticket list swaps in the buy-additional label; a non-empty list keeps the
        // button set by setupNavigation.
        if (listItems.isEmpty() && getNavigationController() != null) {
            getNavigationController().postButtonUpdate(this.getString(R.string.eos_ms_button_buy_start_additional), true);
        }
    }

    /**
     * A buy button appears only when there is no dashboard and the backend has a product list or a
     * web view list; the web view list opens the browser purchase. Tickets are loaded only in
     * those two branches. The journey planner buttons need both the feature and a non-null intent,
     * and backends with a product list use the secondary button.
     */
    @Override
    protected void setupNavigation() {
        this.getNavigationController().setHeadline(R.string.eos_ms_headline_purchases);
        final Backend currentBackend = BackendManager.getActiveBackend();
        if (!currentBackend.hasFeatureDashboard() && (currentBackend.hasFeatureProductList() || currentBackend.usesWebViewProductList())) {
            if (currentBackend.usesWebViewProductList()) {
                this.getNavigationController().show();
                this.getNavigationController().updateButton(this.getString(R.string.eos_ms_button_buy_start), v -> onBrowserPurchaseClicked(currentBackend, v));
                viewModel.loadTickets(false);
            } else {
                this.getNavigationController().show();
                this.getNavigationController().updateButton(this.getString(R.string.eos_ms_button_buy_start), v -> onBuyTicketClicked(v));
                viewModel.loadTickets(false);
            }
        } else {
            this.getNavigationController().hideButton();
        }

        Intent journeyPlannerIntent = TickeosLibraryInternal.getJourneyPlannerIntent();
        if (BackendManager.getActiveBackend().hasFeatureJumpToJourneyPlanner() && journeyPlannerIntent != null) {
            this.getNavigationController().show();
            this.getNavigationController().setJourneyPlannerButtonsOnClickListener(v -> onJourneyPlannerClicked(v));
            if (BackendManager.getActiveBackend().hasFeatureProductList()) {
                this.getNavigationController().setJourneyPlannerButtonVisibility(View.GONE);
                this.getNavigationController().setSecondaryJourneyPlannerButtonVisibility(View.VISIBLE);
            } else {
                this.getNavigationController().setJourneyPlannerButtonVisibility(View.VISIBLE);
                this.getNavigationController().setSecondaryJourneyPlannerButtonVisibility(View.GONE);
            }

        } else {
            this.getNavigationController().setJourneyPlannerButtonVisibility(View.GONE);
            this.getNavigationController().setSecondaryJourneyPlannerButtonVisibility(View.GONE);

        }
    }

    /**
     * Show the login fragment.
     */
    private void showLoginFragment() {
        this.getEosFragmentManager().performFragmentTransaction(new LoginFragment(false), "LoginFragment");
    }

    protected void showSummaryFragment() {
        // When the summary screen opened this fragment, going back returns to it instead of
        // stacking a second SummaryFragment.
        if (getTargetFragment() instanceof SummaryFragment) {
            getEosFragmentManager().popBackStack();
        } else {
            startFragment(new SummaryFragment(), "SummaryFragment");
        }
    }

    private void showProductVoucherFragment() {
        final BaseFragment productVoucherFragment = new ProductVoucherFragment();
        productVoucherFragment.initArguments().putString("origin", "direct");
        String backStackLabel = "ProductVoucherFragment";
        mActivity.getEosFragmentManager().performFragmentTransaction(productVoucherFragment, backStackLabel);
    }

    /**
     * Templates are downloaded only when the activity exists and no sync is running, or the
     * running sync's result is ignored. The progress bar is shown only if the download actually
     * started, and that outcome is returned.
     */
    protected boolean startTicketDownloadService() {
        boolean isDownloadTicketTemplatesStarted = false;
        if (getActivity() != null && (!TicketSyncService.isRunning(this.getActivity()) || TicketSyncService.isResultIgnored())) {
            isDownloadTicketTemplatesStarted = TickeosLibraryInternal.downloadTicketTemplates(this.getActivity());
        }
        if (isDownloadTicketTemplatesStarted) {
            updateProgressBar(true, "");
        }
        return isDownloadTicketTemplatesStarted;
    }

    protected boolean startTicketSyncService(final boolean pageLoadTicket, final boolean showNoTicketError) {
        // The progress bar is shown only when the library reports that the sync was started.
        boolean isTicketSyncServiceStarted = TickeosLibraryInternal.syncTickets(this.getActivity(), pageLoadTicket, false, showNoTicketError);
        if (isTicketSyncServiceStarted) {
            updateProgressBar(true, "");
        }
        return isTicketSyncServiceStarted;
    }

    public void updateFooter() {
        // When several pages share the current tab, the last one in mPages sets the footer text.
        if (!this.getPages().isEmpty()) {
            for (final PageFragment page : this.getPages()) {
                if (page.tabId == mCurrentTabId) {
                    final String footerText = page.getUpdatedAtString();
                    mListFooter.setText(footerText);
                }
            }
        }
    }

    /**
     * Returns false for a null intent or when no activity can handle it. The intent is copied, so
     * adding the backend key does not change the shared journey planner intent.
     */
    private boolean startJourneyPlannerActivity(Intent intent) {
        if (intent == null) {
            return false;
        }
        final Intent jpIntent = new Intent(intent);
        jpIntent.putExtra("de.rendavia.mticket.TickeosLibrary.BACKEND", BackendManager.getActiveBackend().getKey());
        try {
            startActivity(jpIntent);
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace(TAG, e);
            return false;
        }
        return true;
    }

    @Override
    public void updateProgressBar(final boolean visible, final String text) {
        // Mirrors the global progress state into every registered page's loading indicator.
        super.updateProgressBar(visible, text);
        setLoadingAnimationOfPages(visible);
    }

    private void updateProgressView(int progress) {
        // Values below 100 show the bar with the backend-change message, and 100 or more hide it.
        // Example: 40 shows the bar, 100 hides it with a null message.
        boolean isVisible = progress < 100;
        String message = null;
        if (isVisible) {
            message = getString(R.string.eos_ms_progress_backend_change);
            updateProgressBar(true, message);
        } else {
            updateProgressBar(false, message);
        }
    }

    /**
     * Uses mPages, so pages that have not registered yet miss this call and keep their current
     * loading state.
     */
    private void setLoadingAnimationOfPages(boolean visible) {
        for (PageFragment page : getPages()) {
            page.setLoading(visible);
        }
    }

}
