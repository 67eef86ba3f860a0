package de.rendavia.mticket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.view.FieldIdentifier;
import de.rendavia.mticket.view.NavigationViewController;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the library's screens, shown in {@link TickeosActivity} through its
 * {@link EosFragmentManager}.
 */
public abstract class BaseFragment extends Fragment {

    /** Result intent / argument key of the bundle a screen hands back to its target fragment. */
    public static final String EXTRA_EXTRAS = "de.rendavia.mticket.BaseFragment.EXTRAS";
    /** Result intent key of the layout field a field activity reports on. */
    public static final String ARG_FIELD = "de.rendavia.mticket.BaseFragment.FIELD";

    protected TickeosActivity mActivity;
    protected RelativeLayout mProgressbarHorizontal;
    protected TextView mProgressbarText;
    /** Set once this screen has asked to leave; cleared when it is resumed again. */
    private boolean mLeaving;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (TickeosActivity) context;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressbarHorizontal = view.findViewById(R.id.progressbar_horizontal);
        mProgressbarText = view.findViewById(R.id.progressbar_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLeaving = false;
        if (checkAuthChanged()) {
            return;
        }
        setupNavigation();
    }

    /**
     * A screen that requires a login is left when no user is logged in (e.g. after a logout).
     *
     * @return whether the screen was left
     */
    protected boolean checkAuthChanged() {
        if (isAuthenticationRequired() && !MobileShopSession.isAuthenticated(requireContext())) {
            popBackStackOrFinishActivity();
            return true;
        }
        return false;
    }

    /**
     * @return whether the screen may only be shown to a logged-in user
     */
    public boolean isAuthenticationRequired() {
        return false;
    }

    /**
     * Sets headline and bottom navigation for this screen; called whenever it is resumed.
     */
    protected void setupNavigation() {
    }

    public EosFragmentManager getEosFragmentManager() {
        return mActivity.getEosFragmentManager();
    }

    public NavigationViewController getNavigationController() {
        return mActivity != null ? mActivity.getNavigationController() : null;
    }

    public int startFragment(Fragment fragment, String tag) {
        return getEosFragmentManager().startFragment(fragment, tag);
    }

    /**
     * Goes back one screen, or closes the activity when this is the first screen. A screen that has
     * already left does not pop the screen now on top.
     */
    public void popBackStackOrFinishActivity() {
        if (mLeaving) {
            return;
        }
        mLeaving = true;
        if (getEosFragmentManager().getBackStackEntryCount() > 0) {
            getEosFragmentManager().popBackStack();
        } else {
            mActivity.finish();
        }
    }

    public void updateProgressBar(boolean visible, String text) {
        if (mProgressbarHorizontal != null) {
            mProgressbarHorizontal.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (mProgressbarText != null) {
            mProgressbarText.setText(text);
        }
    }

    /**
     * Shows the error dialog for a failed request.
     */
    public void onError(HttpResponseStatus status) {
        updateProgressBar(false, "");
        if (getContext() != null) {
            CustomErrorDialog.build(getContext(), status).show();
        }
    }

    /**
     * @return the arguments, created empty if the fragment has none yet
     */
    public Bundle initArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    // ---- results to target fragments, and the Tickeos Connect login (account screens)

    private final List<Object[]> mDeferredResults = new ArrayList<>();

    /**
     * Hands a result to the target fragment, as its onActivityResult with the target request code.
     */
    public void deliverResult(int resultCode, Intent data) {
        Fragment target = getTargetFragment();
        // a screen opened by a form field names that field in its arguments, and so in its result
        if (data != null && getArguments() != null && getArguments().containsKey(ARG_FIELD)) {
            data.putExtra(ARG_FIELD, (Parcelable) getArguments().getParcelable(ARG_FIELD));
        }
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }

    /**
     * Keeps a result that arrived while this screen was not resumed, until
     * {@link #replayDeferredActivityResults()}.
     */
    protected void deferActivityResult(int requestCode, int resultCode, Intent data) {
        mDeferredResults.add(new Object[]{requestCode, resultCode, data});
    }

    protected void replayDeferredActivityResults() {
        List<Object[]> results = new ArrayList<>(mDeferredResults);
        mDeferredResults.clear();
        for (Object[] result : results) {
            onActivityResult((Integer) result[0], (Integer) result[1], (Intent) result[2]);
        }
    }

    // ---- form fields (product and customer forms)

    private static final int REQUEST_CONTACT_PICKER = 0xC0;
    private final List<String> mRequiredPermissions = new ArrayList<>();

    /** A field needs the permission; it is asked for by requestRequiredPermissionsNow. */
    public void notifyFieldPermissionRequired(String permission) {
        if (!mRequiredPermissions.contains(permission)) {
            mRequiredPermissions.add(permission);
        }
    }

    /** Asks for the permissions fields need that are not granted yet. */
    public void requestRequiredPermissionsNow() {
        List<String> missing = new ArrayList<>();
        for (String permission : mRequiredPermissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        mRequiredPermissions.clear();
        if (!missing.isEmpty()) {
            requestPermissions(missing.toArray(new String[0]), 0);
        }
    }

    /** Contact data picked for the form (key to value); screens with forms fill their fields. */
    protected void onContactDataReceived(HashMap<String, String> contactData) {
    }

    /** A result for the field that started an activity; screens with forms hand it to the field. */
    public void onFieldActivityResult(FieldIdentifier identifier, int requestCode, int resultCode, Intent data) {
    }

    /** Lets the user pick a contact whose data fills the form (onContactDataReceived). */
    public void showContactPicker() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONTACT_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            onContactDataReceived(ContactDataLoader.load(requireContext(), data.getData()));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the Tickeos Connect login of the first stored server (or says that there is none).
     */
    protected void loadTConnectServerFromDB() {
        final Context context = requireContext().getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final List<TConnectServer> servers = new TConnectServerPeer(context).queryAll(null, true, null);
            mainHandler.post(() -> {
                if (isAdded()) {
                    getEosFragmentManager().showWebViewLogin(mActivity, this, servers);
                }
            });
        }).start();
    }
}
