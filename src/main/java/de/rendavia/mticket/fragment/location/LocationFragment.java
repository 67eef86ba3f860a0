/*
 * Implements a location picker screen where text typed into a search field filters saved history
 * entries and a station list supplied from outside, or, from three characters on, asks a server
 * for autocomplete suggestions after a short pause. The current list mode (mMode) and the mode the
 * next scheduled update will use (mNewMode) decide which source the shared candidate list shows.
 * Chosen locations are collected in a selection object with a minimum and maximum, shown as
 * removable items when several are allowed, and returned to the caller through deliverResult when
 * enough are picked. While the screen is resumed and permission is granted, device position
 * updates feed an observable location shared with the list adapter. Selection, mode, text-changed
 * flag, local station list and position survive re-creation through the saved instance state.
 */
package de.rendavia.mticket.fragment.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.StringUtils;
import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.location.LocationAutoCompleteRequest;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.view.NavigationViewController;
import de.rendavia.mticket.view.viewtypes.ViewTypeLocation;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiListItem;
import eos.uptrade.ui_components.EosUiSearchField;
import eos.uptrade.ui_components.EosUiText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

import javax.inject.Inject;

/**
 * Acts as its own text watcher, position listener, pull-to-refresh listener and list click
 * handler, so all input paths end in postUpdate, update or the selection methods below.
 */
public class LocationFragment extends BaseFragment implements TextWatcher, LocationListener, SwipeRefreshLayout.OnRefreshListener,
        OnLocationLongClicked, OnLocationItemClicked {

    public static final String TAG = "LocationFragment";
    // mode flags
    private static final int MODE_LOCAL = 0;
    /**
     * Lengths of one or two characters after remote results keep the remote list on screen
     * unchanged in this mode instead of filtering locally.
     */
    private static final int MODE_SHORT = 1;
    /**
     * Set in mNewMode as soon as the text reaches REQUEST_MIN_LENGTH, but set in mMode only after
     * the server answers with status 200.
     */
    private static final int MODE_REMOTE = 2;
    /**
     * Debounce in milliseconds: each keystroke removes the pending update and reposts it, so only
     * a pause of this length sends a request.
     */
    private static final long REMOTE_UPDATE_DELAY = 500L;
    /**
     * minimum length for remote requests
     */
    public static final int REQUEST_MIN_LENGTH = 3;
    // result codes
    public static final int RESULT_INTERMEDIATE = 1;

    // arguments
    private static final String ARG_URL = LocationFragment.class.getName() + ".URL";
    private static final String ARG_VALUE = LocationFragment.class.getName() + ".VALUE";
    /**
     * Holds the same key string as SAVED_SELECTION; they live apart because one is read from the
     * arguments and the other from the saved state.
     */
    private static final String ARG_SELECTION = LocationFragment.class.getName() + ".SELECTION";
    private static final String ARG_TITLE = LocationFragment.class.getName() + ".TITLE";

    // results
    public static final String RESULT_LOCATION = LocationFragment.class.getName() + ".LOCATION";
    // savedInsatance
    private static final String SAVED_LOCAL_CANDIDATES = LocationFragment.class.getName() + ".LOCAL_CANDIDATES";
    private static final String SAVED_MYLOCATION = LocationFragment.class.getName() + ".MYLOCATION";
    private static final String SAVED_TEXT_CHANGED = LocationFragment.class.getName() + ".TEXT_CHANGED";
    private static final String SAVED_MODE = LocationFragment.class.getName() + ".MODE";
    private static final String SAVED_MAX_SELECTION = LocationFragment.class.getName() + ".MAX_SELECTION";
    private static final String SAVED_SELECTION = LocationFragment.class.getName() + ".SELECTION";
    /**
     * minimum update interval for default location provider
     * 10 seconds
     */
    private static final int MYLOCATION_UPDATE_INTERVAL_MS = 10000;
    /**
     * Non-null only while an autocomplete request runs; setLoadingLocalCandidates uses this to
     * decide whether loading is still shown.
     */
    private RequestTask<List<BaseLocation>> mRequestTask;
    private String mUrl;
    private CharSequence mTitle;
    /**
     * Mode of what the list currently shows; refreshCurrentList switches on it.
     */
    private int mMode = MODE_LOCAL;
    /**
     * Mode the next delayed update uses; only MODE_REMOTE schedules a request.
     */
    private int mNewMode = MODE_LOCAL;
    /**
     * Entries delivered by the view model; stays null until the first load arrives, and
     * addFiltered skips a null source.
     */
    private List<BaseLocation> mHistoryCandidates;
    private List<BaseLocation> mAutocompleteCandidates;
    private ArrayList<BaseLocation> mLocalCandidates = new ArrayList<>();
    /**
     * Single list instance reused for every refresh: it is cleared and refilled, then handed to
     * the adapter again.
     */
    private final ArrayList<BaseLocation> mCandidates = new ArrayList<>();

    private EosUiSearchField eosUiSearchField;
    private EosUiText emptyView;
    private LocationAdapter adapter;
    private LocationViewModel viewModel;
    @Inject
    public MobileShopViewModelFactory viewModelFactoryProvider;

    /**
     * Posted on the search field's message queue, so it must be removed before the view goes away.
     */
    private final Runnable mUpdateRunnable = this::update;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Stays false until the user edits the text, which makes getConstraint report an empty filter
     * so a preset value still shows the full list.
     */
    private boolean mTextChanged = false;

    private LinearLayout selectedPanel;
    private View divider;
    private EosUiButton submitButton;

    private Location mMyLocation = null;
    /**
     * Shared with the adapter; each setLocation call notifies its observers.
     */
    private final ObservableLocation myLocation = new ObservableLocation(null);
    private final LocationSelectionConstraint selectionConstrains = new LocationSelectionConstraint();
    /**
     * Loading state reported by the owner of the local station list, kept apart from the request
     * state so both can be combined.
     */
    private boolean mExternalLoading;

    /**
     * Returns null when the field is not ready, which callers treat as "do nothing", and an empty
     * string until the user has typed.
     */
    private String getConstraint() {
        if (eosUiSearchField == null || eosUiSearchField.getText() == null) return null;
        return mTextChanged ? eosUiSearchField.getText().toString() : "";
    }

    public LocationFragment() {
    }

    /**
     * Packs the inputs into the arguments bundle, which onCreate and onCreateView read back.
     */
    public LocationFragment(String url, String value, ArrayList<BaseLocation> selection, CharSequence title) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putString(ARG_VALUE, value);
        bundle.putParcelableArrayList(ARG_SELECTION, selection);
        bundle.putCharSequence(ARG_TITLE, title);
        setArguments(bundle);
    }

    public void onSubmitClick(View view) {
        submitResult();
    }

    /**
     * Removes the entry both from storage via the view model and from the in-memory history list,
     * then refilters so it disappears at once.
     */
    public void onHistoryItemDelete(BaseLocation location, DialogInterface dialogInterface, int i) {
        viewModel.deleteLocation(location);
        mHistoryCandidates.remove(location);
        refreshCurrentList();
    }

    public void onSelectedItemRemove(BaseLocation location, View view) {
        onSelectedItemClicked(location, view);
    }

    /**
     * Refreshes only in local mode so that remote results on screen are not replaced by history
     * entries.
     */
    public void onLocationListLoaded(@NonNull List<BaseLocation> baseLocations) {
        mHistoryCandidates = baseLocations;
        if (mMode == MODE_LOCAL) refreshCurrentList();
    }

    /**
     * Called from a selected item in the panel: removes its view and the location, refreshes
     * button and divider, reruns update and lets the adapter redraw selection marks for the
     * current text.
     */
    private void onSelectedItemClicked(BaseLocation location, View view) {
        selectedPanel.removeView(view);
        selectionConstrains.remove(location);
        updateSubmitButton();
        updateDivider();
        update();
        adapter.updateSelection(getConstraint());
    }

    /**
     * Returns true so the long click is consumed after the delete dialog opens.
     */
    @Override
    public boolean onLongClick(@NonNull BaseLocation location) {
        showHistoryItemDialog(location);
        return true;
    }


    /**
     * Wraps the device position so the adapter can observe changes.
     */
    public static class ObservableLocation extends Observable {
        private Location location;

        /**
         * Observers are notified here too, but none can be registered yet during construction.
         */
        public ObservableLocation(Location location) {
            this.location = location;
            setChanged();
            notifyObservers();
            clearChanged();
        }

        public Location getLocation() {
            return location;
        }

        /**
         * setChanged is needed before notifyObservers or no observer is called; clearChanged then
         * resets the flag.
         */
        public void setLocation(Location location) {
            this.location = location;
            setChanged();
            notifyObservers();
            clearChanged();
        }
    }

    /**
     * Only remote mode schedules the delayed update; for the other modes the delay stays negative
     * and any pending update is just removed.
     */
    private void repostUpdateRunnable() {
        eosUiSearchField.removeCallbacks(mUpdateRunnable);
        long delay = -1;
        if (mNewMode == MODE_REMOTE) delay = REMOTE_UPDATE_DELAY;
        if (delay >= 0) {
            eosUiSearchField.postDelayed(mUpdateRunnable, delay);
        }
    }

    /**
     * Cancels any running request first, then derives the next mode from the text length; for
     * example typing "Ber" sets mNewMode to remote while mMode stays local, so local filtering
     * shows results at once and the server is asked 500 ms later.
     */
    private void postUpdate() {
        stopRequest();
        String constraint = getConstraint();
        if (constraint == null) return;
        int len = constraint.length();
        // Empty text returns to history and station filtering right away.
        if (len <= 0) {
            mMode = MODE_LOCAL;
            mNewMode = MODE_LOCAL;
        } else if (len >= REQUEST_MIN_LENGTH) {
            mNewMode = MODE_REMOTE;
        } else {
            // Shortening from remote to one or two characters, e.g. "Ber" to "Be", switches to the
            // short mode so the server list stays and no request is sent; otherwise the current
            // mode is kept.
            if (mMode == MODE_REMOTE) {
                mNewMode = MODE_SHORT;
                mMode = MODE_SHORT;
            } else {
                mNewMode = mMode;
            }
        }

        repostUpdateRunnable();
        // always refresh current list
        refreshCurrentList();
    }

    /*
        In a first step, update/filter the current list to show available local results immediately
        this list is overwritten in case:
        - mode was remote (uses the server returned autocompletion list)
        - mode switches from local to remote (switch everytime the threshold 3 is reached)
     */
    private void refreshCurrentList() {
        // Local mode filters history and stations by the text; remote mode redisplays the last
        // server list; short mode leaves the list as it is.
        String constraint = getConstraint();
        if (constraint == null) return;
        switch (mMode) {
            case MODE_LOCAL:
                updateLocalCandidates(constraint);
                break;
            case MODE_REMOTE:
                updateRemoteCandidates();
            case MODE_SHORT:
            default:
                break;
        }
    }

    /**
     * Asks for updates at least ten seconds apart and with no minimum distance; a null looper
     * means callbacks arrive on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    private void registerMyLocationListener() {
        if (getActivity() == null) return;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // The provider is chosen from these criteria instead of a fixed provider name.
        Criteria locationCriteria = ViewTypeLocation.createLocationCriteria();
        if (locationManager != null) {
            // always requires a ACCESS_COARSE_LOCATION _OR_ ACCESS_FINE_LOCATION
            //noinspection ResourceType
            try {
                //noinspection deprecation
                locationManager.requestLocationUpdates(MYLOCATION_UPDATE_INTERVAL_MS, 0, locationCriteria, this, null);
            } catch (IllegalArgumentException e) {
                // A rejected request is only logged, so the screen works without position updates.
                LogCat.stackTrace(TAG, "registerMyLocationListener", e);
            }
        }
    }

    /**
     * Paired with the registration in onResume so updates stop while the screen is paused.
     */
    @SuppressLint("MissingPermission")
    private void unregisterMyLocationListener() {
        if (getActivity() == null) return;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            // always requires a ACCESS_COARSE_LOCATION _OR_ ACCESS_FINE_LOCATION
            //noinspection ResourceType
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Sends a request only when mNewMode is remote; any other mode is logged. The view model
     * reloads the history in every case.
     */
    void update() {
        switch (mNewMode) {
            case MODE_REMOTE:
                String constraint = getConstraint();
                if (constraint != null) requestUpdate(constraint);
                else LogCat.e(TAG, "update: no constraint.");
                break;
            default:
                LogCat.e(TAG, "update: invalid mode: " + mNewMode);
                break;
        }
        // Reloading history here lets deletions and new entries show up after each update.
        viewModel.loadLocations();
    }

    /**
     * Builds the autocomplete request for the current URL and text and runs it as a task whose
     * callback updates mode, list and loading state.
     */
    private void requestUpdate(String constraint) {
        LocationAutoCompleteRequest request;
        try {
            // If the request cannot be built, nothing is sent and the loading state falls back to
            // the externally reported one.
            request = LocationAutoCompleteRequest.create(getActivity(), mUrl, constraint);
        } catch (Exception e) {
            // The stack trace is printed and no request is sent.
            e.printStackTrace();
            setLoading(mExternalLoading);
            return;
        }

        // Marks loading before the task starts so the refresh indicator shows during the request.
        setLoading(true);
        mRequestTask = new RequestTask<>(new RequestTask.RequestCallback<List<BaseLocation>>() {

            @Override
            public void onAuthRequired() {
                LogCat.e(TAG, "requestUpdate: onAuthRequired");
            }

            @Override
            public void onRequestResult(RequestFailureInfo<List<BaseLocation>> requestFailureInfo) {
                // Both success and failure arrive through this callback; the HTTP status decides
                // which path runs.
                HttpResponseStatus httpResponseStatus = requestFailureInfo.getResponse().getHttpResponseStatus();
                if (httpResponseStatus.getStatusCode() == 200) {
                    mMode = MODE_REMOTE; // fetch success and status code = 200: enable remote mode
                    mAutocompleteCandidates = requestFailureInfo.getData();
                    updateRemoteCandidates();
                } else {
                    // On any other status an error dialog is shown and the message is tracked as
                    // an error event; the list keeps its previous content.
                    CustomErrorDialog.build(mActivity, httpResponseStatus).show();
                    // track the error
                    Tracking.getTracker().trackErrorEvent("global",
                            CustomErrorDialog.getMessage(getActivity(), httpResponseStatus, null).toString());
                }
                // Clearing the task and loading state runs for both outcomes.
                mRequestTask = null;
                setLoading(false);
            }
        });
        mRequestTask.execute(request, TAG);
    }

    /**
     * Adds each source entry whose lowercased full name contains the whole term, or else contains
     * every space-separated part; e.g. "haupt ber" matches "Berlin Hauptbahnhof" through its
     * parts. An empty term matches every entry.
     */
    private void addFiltered(List<BaseLocation> candidates, String constraint, List<BaseLocation> sources) {
        if (sources == null || sources.isEmpty()) return;
        // Lowercasing with a fixed German locale keeps the comparison the same whatever the device
        // language.
        String term = constraint.toLowerCase(Locale.GERMAN);
        String[] terms = term.split(" ");
        for (final BaseLocation bl : sources) {
            String name = bl.getCompleteName().toLowerCase(Locale.GERMAN);
            if (name.contains(term)) {
                candidates.add(bl);
                continue;
            }
            // Second, looser test: all parts must be present in any order.
            boolean validDelux = true;
            for (String term_i : terms) {
                if (!name.contains(term_i)) {
                    validDelux = false;
                    break;
                }
            }
            if (validDelux) {
                candidates.add(bl);
            }
        }
    }

    /**
     * History entries come first, then station entries; an entry found in both sources is added
     * once for each.
     */
    private void updateLocalCandidates(String constraint) {
        ArrayList<BaseLocation> candidates = mCandidates;
        candidates.clear();
        // add locations from db
        addFiltered(candidates, constraint, mHistoryCandidates);
        // then station list, combine both (if not null, history mLocalCandidates is empty candidate-list)
        addFiltered(candidates, constraint, mLocalCandidates);

        // The adapter receives the text so it can use it together with the list.
        adapter.addAndSubmitList(candidates, constraint);

        // initial empty view can be hidden, if candidate list is not empty
        if (!candidates.isEmpty()) emptyView.setVisibility(View.GONE);

        // A full data change is signalled as well, because the same list instance is passed every
        // time.
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the last server answer; if none has arrived yet the list is emptied.
     */
    private void updateRemoteCandidates() {
        ArrayList<BaseLocation> candidates = mCandidates;
        candidates.clear();

        if (mAutocompleteCandidates != null) {
            candidates.addAll(mAutocompleteCandidates);
        }

        adapter.addAndSubmitList(candidates, getConstraint());

        // initial empty view can be hidden, if candidate list is not empty
        if (!candidates.isEmpty()) emptyView.setVisibility(View.GONE);

        adapter.notifyDataSetChanged();
    }

    /**
     * Confirming calls onHistoryItemDelete; the neutral button just closes the dialog.
     */
    private void showHistoryItemDialog(BaseLocation location) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // Dialog Title
        builder.setTitle(R.string.eos_ms_dialog_location_delete_title);

        builder.setMessage(getString(R.string.eos_ms_dialog_location_delete_message,
                location.getCompleteName()));

        builder.setNeutralButton(R.string.eos_ms_dialog_cancel, null);
        builder.setPositiveButton(R.string.eos_ms_dialog_delete,
                (dialogInterface, i) -> onHistoryItemDelete(location, dialogInterface, i));
        builder.show();
    }

    /**
     * Hides the navigation bar, shows the title as headline and syncs the loading indicator with
     * the external loading state.
     */
    @Override
    protected void setupNavigation() {
        NavigationViewController navigationController = getNavigationController();
        navigationController.hide();
        navigationController.setHeadline(mTitle);
        // init loading
        setLoading(mExternalLoading);
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Injection happens before super.onAttach so the view model factory is ready when
        // onCreateView needs it.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUrl = getArguments().getString(ARG_URL);
            mTitle = getArguments().getCharSequence(ARG_TITLE);
        }
        // Falls back to the default headline when no title was given or it has no visible
        // characters.
        if (!StringUtils.isGraphic(mTitle)) {
            mTitle = getText(R.string.eos_ms_headline_location);
        }

        // fragment was destroyed
        if (savedInstanceState != null) {
            // Restores the state written in onSaveInstanceState; the arguments' selection is used
            // only on first creation.
            mLocalCandidates = savedInstanceState.getParcelableArrayList(SAVED_LOCAL_CANDIDATES);
            mMyLocation = savedInstanceState.getParcelable(SAVED_MYLOCATION);
            myLocation.setLocation(savedInstanceState.getParcelable(SAVED_MYLOCATION));
            mTextChanged = savedInstanceState.getBoolean(SAVED_TEXT_CHANGED);
            mMode = savedInstanceState.getInt(SAVED_MODE);
            // The maximum is restored from the saved state, so it survives without the owner
            // calling setMaxSelection again.
            selectionConstrains.setMax(savedInstanceState.getInt(SAVED_MAX_SELECTION));
            ArrayList<BaseLocation> selection = savedInstanceState.getParcelableArrayList(SAVED_SELECTION);
            // Clears before adding so restored entries replace rather than extend the current
            // selection.
            selectionConstrains.clear();
            selectionConstrains.addAll(selection);
        } else {
            ArrayList<BaseLocation> selection = getArguments().getParcelableArrayList(ARG_SELECTION);
            selectionConstrains.clear();
            selectionConstrains.addAll(selection);
        }
    }

    /**
     * Resolves the theme's primary colour attribute, following references, and uses it for the
     * refresh spinner.
     */
    private void setLoadingIndicatorColor() {
        if (getContext() != null) {
            // farbe fuer refreshLayout setzen
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = getContext().getTheme();
            theme.resolveAttribute(R.attr.eosUiColorPrimary, typedValue, true);
            @ColorInt int color = typedValue.data;
            mRefreshLayout.setColorSchemeColors(color);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to this fragment and built by the injected factory.
        viewModel = new ViewModelProvider(this, viewModelFactoryProvider).get(LocationViewModel.class);
        View view = inflater.inflate(R.layout.eos_ms_tickeos_fragment_location, container, false);
        eosUiSearchField = view.findViewById(R.id.tickeos_location_input);
        eosUiSearchField.setHint(mTitle);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setOnRefreshListener(this);
        setLoadingIndicatorColor();

        selectedPanel = view.findViewById(R.id.selectionPanel);
        divider = view.findViewById(R.id.divider);
        submitButton = view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(this::onSubmitClick);
        RecyclerView recyclerView = view.findViewById(R.id.tickeos_list_candidates);
        emptyView = view.findViewById(R.id.tickeos_empty_view);
        // The adapter shares the observable position and the selection object, and this fragment
        // handles its clicks and long clicks.
        adapter = new LocationAdapter(myLocation, this, this, selectionConstrains);
        recyclerView.setAdapter(adapter);

        // read preset text from arguments
        if (getArguments() != null) {
            // A preset value is placed into the field before the text watcher exists, so setting
            // it does not mark the text as changed.
            String value = getArguments().getString(ARG_VALUE);
            if (value != null) {
                eosUiSearchField.setText(value);
            }
        }

        // Register as a TextWatcher after the preset text is set
        eosUiSearchField.getEditText().addTextChangedListener(this);

        // start update (from arguments or initial refresh)
        postUpdate();

        return view;
    }

    /**
     * Observers are tied to the view lifecycle, so they stop when the view is destroyed and are
     * added again with a new view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel.getBaseLocations().observe(getViewLifecycleOwner(), this::onLocationListLoaded);
        // The view model's loading flag, set through setLoading, drives the pull-to-refresh
        // spinner.
        viewModel.getLoading().observe(getViewLifecycleOwner(), mRefreshLayout::setRefreshing);
        viewModel.getError().observe(getViewLifecycleOwner(), error -> LogCat.e(TAG, error.toString()));
        // Builds the selection panel, divider and submit button from the selection restored or
        // taken from the arguments.
        updateSelectionPanel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Selecting the whole text lets the first keystroke replace it.
        EosViewUtils.setKeyboardFocus(this.eosUiSearchField);

        if (eosUiSearchField != null && eosUiSearchField.getEditText().getText() != null) {
            Editable editText = eosUiSearchField.getEditText().getText();
            Selection.setSelection(editText, 0, editText.length());
        }
        // Reschedules a remote update that may have been pending when the screen was left.
        repostUpdateRunnable();

        // request geolocation
        boolean isGeolocationAllowed = SharedPrefs.readBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_STATION_GEOLOCATION, true);
        // Listens for position only if the backend offers station geolocation, a location
        // permission is granted and the user setting, default true, allows it.
        if (BackendManager.getActiveBackend().hasFeatureGeolocationStation()
                && (getContext() != null && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                && isGeolocationAllowed) {
            registerMyLocationListener();
        }
    }

    /**
     * Stops position updates whenever the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        // Unregister the listener which is listening to GPS location updates
        unregisterMyLocationListener();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A pending update would otherwise run after the view and its search field are gone.
        eosUiSearchField.removeCallbacks(mUpdateRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancels a running request so its callback does not touch this fragment afterwards.
        stopRequest();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(SAVED_LOCAL_CANDIDATES, mLocalCandidates);
        outState.putParcelable(SAVED_MYLOCATION, mMyLocation);
        // Both position fields are stored under one key, so the value written last is what
        // onCreate reads back.
        outState.putParcelable(SAVED_MYLOCATION, myLocation.location);
        outState.putBoolean(SAVED_TEXT_CHANGED, mTextChanged);
        outState.putInt(SAVED_MODE, mMode);
        outState.putInt(SAVED_MAX_SELECTION, selectionConstrains.getMax());
        outState.putParcelableArrayList(SAVED_SELECTION, selectionConstrains.getSelection());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // EMPTY
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // EMPTY
    }

    /**
     * Every edit counts as user input from now on.
     */
    @Override
    public void afterTextChanged(Editable s) {
        mTextChanged = true;
        // In single-selection mode any edit drops the current choice, since picking again replaces
        // it anyway.
        if (selectionConstrains.getMax() == 1) selectionConstrains.clear();
        postUpdate();
    }

    @Override
    public void onLocationChanged(Location location) {
        setMyLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // EMPTY
    }

    @Override
    public void onProviderEnabled(String provider) {
        // EMPTY
    }

    @Override
    public void onProviderDisabled(String provider) {
        // EMPTY
    }

    /**
     * Pull-to-refresh skips the debounce and asks the server at once with the current text, even a
     * preset or short one.
     */
    @Override
    public void onRefresh() {
        stopRequest();
        eosUiSearchField.removeCallbacks(mUpdateRunnable);
        mNewMode = MODE_REMOTE;
        // Ensures the current text is used even if it was only preset.
        mTextChanged = true;
        update();
    }

    /**
     * The loading flag is reset only if a request was actually running.
     */
    private void stopRequest() {
        if (mRequestTask != null) {
            mRequestTask.cancel(true);
            mRequestTask = null;
            setLoading(false);
        }
    }

    /**
     * Starting to load hides the empty view; stopping does not show it again.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) emptyView.setVisibility(View.GONE);
        viewModel.isLoading(isLoading);
    }


    /**
     * Returns the selection and closes the screen only when at least the minimum number is
     * selected; otherwise nothing happens.
     */
    private void submitResult() {
        if (getActivity() == null) return;
        boolean submitAllowed = selectionConstrains.selectedSize() >= selectionConstrains.getMin();
        if (submitAllowed) {
            returnResult(selectionConstrains.getSelection());
            // The keyboard is hidden after the screen is closed, using the search field's window
            // token.
            popBackStackOrFinishActivity();

            // Hide soft keyboard on return to the previous screen
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(eosUiSearchField.getWindowToken(), 0);
        }
    }

    private void returnResult(ArrayList<BaseLocation> result) {
        Intent data = new Intent();
        data.putExtra(RESULT_LOCATION, result);
        // The result is delivered with the intermediate result code under RESULT_LOCATION.
        deliverResult(RESULT_INTERMEDIATE, data);
    }

    /**
     * Loading stays shown while either the owner is loading stations or a request is running;
     * before the fragment is added the value is only stored.
     */
    public void setLoadingLocalCandidates(boolean loading) {
        mExternalLoading = loading;
        if (isAdded()) setLoading(mRequestTask != null || mExternalLoading);
    }

    public void setLocalCandidates(ArrayList<BaseLocation> candidates) {
        // The new list is used on the next local refresh; the current screen is not refiltered
        // here.
        mLocalCandidates = candidates;
    }

    public void setMyLocation(Location location) {
        myLocation.setLocation(location);
    }

    public void setMaxSelection(int maxSelection) {
        selectionConstrains.setMax(maxSelection);
    }

    public void setMinSelection(int minSelection) {
        selectionConstrains.setMin(minSelection);
    }

    /**
     * Selected items are listed only when several may be or are selected; each item removes its
     * location when clicked.
     */
    private void updateSelectionPanel() {
        if (getContext() != null) {
            EosUiListItem item;
            selectedPanel.removeAllViews();
            // With a single allowed selection the panel stays empty, because a click submits
            // immediately.
            if (selectionConstrains.selectedSize() > 1 || selectionConstrains.getMax() > 1) {
                ArrayList<BaseLocation> selection = selectionConstrains.getSelection();
                for (final BaseLocation location : selection) {
                    item = new EosUiListItem(getContext(), null, R.attr.eosUiListItemLabelStyle);
                    item.setHeadlineText(location.getName());
                    item.setSubtitleText(location.getRegion());
                    item.setOnClickListener(v -> onSelectedItemRemove(location, v));
                    selectedPanel.addView(item);
                }
            }
        }
        updateDivider();
        updateSubmitButton();
    }

    /**
     * The divider shows only while some, but not yet enough, locations are selected.
     */
    private void updateDivider() {
        if (selectionConstrains.selectedSize() > 0 && selectionConstrains.selectedSize() < selectionConstrains.getMin()) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * The submit button appears once the minimum is reached; with a minimum of zero it is always
     * visible.
     */
    private void updateSubmitButton() {
        if (selectionConstrains.selectedSize() >= selectionConstrains.getMin()) {
            submitButton.setVisibility(View.VISIBLE);
        } else {
            submitButton.setVisibility(View.GONE);
        }
    }

    /**
     * With a maximum of one a click replaces the choice and submits at once; otherwise the
     * location is added if there is room and it is not already selected, and the panel is rebuilt.
     */
    @Override
    public void onClick(BaseLocation location, int vid) {
        if (selectionConstrains.getMax() == 1) {
            selectionConstrains.clear();
            selectionConstrains.add(location);
            submitResult();
        } else {
            if (selectionConstrains.hasSpace()) {
                // Keeps the selection free of duplicates.
                if (!selectionConstrains.getSelection().contains(location)) {
                    selectionConstrains.add(location);
                }
            }
            updateSelectionPanel();
        }
    }
}
