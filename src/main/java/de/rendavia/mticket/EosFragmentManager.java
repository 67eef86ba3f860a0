package de.rendavia.mticket;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentManager.BackStackEntry;
import androidx.fragment.app.FragmentTransaction;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Wraps a FragmentManager for one default container. Once the activity has saved its state, a
 * commit would throw IllegalStateException. Replace and pop requests made after that point are
 * parked in a single slot and replayed by performFailedTransactions. A newer parked request
 * overwrites an older one.
 */
public class EosFragmentManager {
    /**
     * Action codes stored with a parked EosFragmentTransaction; they select how it is replayed.
     */
    public static final int ACTION_REPLACE = 0;
    public static final int ACTION_POPBACKSTACK = 1;
    public static final int ACTION_REMOVE = 2;

    private final static String TAG = "EosFragmentManager";
    /**
     * Bundle key for the initial fragment. Its presence in saved state is what marks an initial
     * fragment as added.
     */
    private static final String KEY_INITIAL_FRAGMENT = EosFragmentManager.class.getName() + ".INIT_FRAGMENT";
    private FragmentManager mFragmentManager;
    private Context mContext;
    private EosFragmentTransaction mFailedTransaction;
    private int mContainerId;
    private boolean mActivityInstanceStateSaved = false;
    private boolean mInitialFragmentAdded = false;
    private Fragment mInitialFragment;
    private boolean startWithNewBackend;

    public EosFragmentManager(Context context, FragmentManager fm, int containerId) {
        mContext = context;
        mFragmentManager = fm;
        mContainerId = containerId;
    }

    /**
     * Initially adds the fragment to the {@link FragmentManager}.
     *
     * @param fragment        The {@link Fragment} to show.
     * @param args            Additional arguments to {@link Fragment#setArguments(Bundle)}.
     * @param backStackObject The tag for the added fragment.
     * @see #performFragmentTransaction(Fragment, boolean, String)
     * @see #showFragment(Fragment, Bundle, boolean, String)
     */
    private void addInitialFragment(Fragment fragment, Bundle args, String backStackObject) {
        // The initial fragment gets no back stack entry, and it is committed without checking
        // saved state. Args are merged into existing arguments, with keys from args winning.
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

        if (args != null) {
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(args);
            } else {
                fragment.setArguments(args);
            }
        }
        fragmentTransaction.add(mContainerId, fragment, backStackObject);
        fragmentTransaction.commit();
        // Remembering the fragment lets saveInstanceState store it and makes showFragment route
        // later calls through performFragmentTransaction.
        mInitialFragment = fragment;
        mInitialFragmentAdded = true;
    }

    private String getInitialFragmentTag() {
        return mInitialFragment != null ? mInitialFragment.getClass().getSimpleName() : "";
    }

    /**
     * Calls {@code setAllowOptimization(true)} on the transaction via reflection, if the method exists.
     */
    private void setAllowOptimization(FragmentTransaction ft) {
        // getDeclaredMethod only sees methods declared on the runtime class itself, not inherited
        // ones. When the method is absent, the call is skipped and only logged.
        try {
            Class<?> myObjectClass = Class.forName(ft.getClass().getName());
            Class<?>[] parameterTypes = {boolean.class};
            Method method = myObjectClass.getDeclaredMethod("setAllowOptimization", parameterTypes);
            Object[] parameters = {true};
            method.invoke(ft, parameters);
        } catch (ClassNotFoundException e) {
            LogCat.v(TAG, "setAllowOptimization " + e.getMessage());
        } catch (NoSuchMethodException e) {
            LogCat.v(TAG, "setAllowOptimization " + e.getMessage());
        } catch (IllegalAccessException e) {
            LogCat.v(TAG, "setAllowOptimization " + e.getMessage());
        } catch (IllegalArgumentException e) {
            LogCat.v(TAG, "setAllowOptimization " + e.getMessage());
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public int getBackStackEntryCount() {
        return mFragmentManager.getBackStackEntryCount();
    }

    public int getContainerId() {
        return mContainerId;
    }

    /**
     * Returns the top entry, or null when the back stack is empty.
     */
    public BackStackEntry getCurrentBackStackEntry() {
        int entryCount = mFragmentManager.getBackStackEntryCount();
        BackStackEntry bse = null;
        if (entryCount > 0) {
            bse = mFragmentManager.getBackStackEntryAt(entryCount - 1);
        }
        return bse;
    }

    /**
     * Looks up the fragment whose tag equals the top back stack entry's name. This only finds it
     * because the transaction methods use the same string for both.
     */
    public Fragment getCurrentFragment() {
        String tag = getTagOfCurrentFragment();
        return getFragment(tag);
    }

    /**
     * Returns the first visible fragment in FragmentManager order, or null if none is visible.
     */
    public Fragment getCurrentVisibleFragment() {
        List<Fragment> fragmentList = mFragmentManager.getFragments();
        for (Fragment fragment : fragmentList) {
            if (fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Gets the fragment that has the tag {@code backstack_tag}.
     *
     * @param backstack_tag An optional tag for the {@link BackStackEntry}.
     * @return The {@link Fragment} or {@code null} if none is found
     */
    @Nullable
    public Fragment getFragment(String backstack_tag) {
        return mFragmentManager.findFragmentByTag(backstack_tag);
    }

    public List<Fragment> getFragments() {
        return mFragmentManager.getFragments();
    }

    public boolean getStartWithNewBackend() {
        return this.startWithNewBackend;
    }

    public String getTagOfCurrentFragment() {
        String tag = "";
        BackStackEntry bse = getCurrentBackStackEntry();
        if (bse != null) {
            tag = bse.getName();
        }

        return tag;
    }

    public void logBackstack(String tag) {
        int entryCount = mFragmentManager.getBackStackEntryCount();
        for (int i = 0; i < entryCount; i++) {
        }
    }

    /**
     * The flag is cleared first so the replay commits instead of being parked again. The slot is
     * emptied afterwards even if the replay did nothing.
     */
    public void performFailedTransactions() {
        mActivityInstanceStateSaved = false;
        if (mFailedTransaction != null) {
            switch (mFailedTransaction.getAction()) {
                case ACTION_REPLACE:
                    // Replays through the short overload, so target fragment, request code and a
                    // custom container are not kept. The fragment replaces the default container.
                    performFragmentTransaction(mFailedTransaction.getFragment(),
                            mFailedTransaction.getArgs(),
                            mFailedTransaction.isAddToBackStack(),
                            mFailedTransaction.getTag());
                    break;
                case ACTION_POPBACKSTACK:
                    // A tagged pop is skipped when no fragment carries the tag any more. Flags come
                    // from the bundle written by popBackStack(String, int) and default to 0.
                    if (mFailedTransaction.getTag() == null
                            || getFragment(mFailedTransaction.getTag()) != null) {
                        int flags = mFailedTransaction.getArgs() != null
                                ? mFailedTransaction.getArgs().getInt("popBackStack_Flags")
                                : 0;
                        mFragmentManager.popBackStack(mFailedTransaction.getTag(), flags);
                    }
                    break;
                case ACTION_REMOVE:
                    removeFragments();
                    break;
            }
        }
        mFailedTransaction = null;
    }

    /**
     * Replaces (or adds) the fragment. If the activity's instance state was already saved, the
     * transaction is queued and performed later by {@link #performFailedTransactions()}.
     *
     * @param fragment       The {@link Fragment} that should be displayed.
     * @param targetFragment The {@link Fragment} to which the data should be send to.
     * @param requestCode    The request code passed to {@link Fragment#setTargetFragment(Fragment, int)}
     * @param args           Additional argument, see {@link Fragment#setArguments(Bundle)}.
     * @param addToBackStack Specifies if the {@link Fragment} can be brought up on backstack
     * @param backstack_tag  Used as tag for the {@link BackStackEntry}.
     * @param containerID    target container id; use {@code -1} to use the default container
     */
    public void performFragmentTransaction(Fragment fragment, Fragment targetFragment, int requestCode, Bundle args, boolean addToBackStack, String backstack_tag,
                                           int containerID) {
        fragment.getTargetFragment();

        if (!mActivityInstanceStateSaved) {
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // slide in from the right, slide out to the left
            fragmentTransaction.setCustomAnimations(R.anim.eos_ms_slide_in_right,
                    R.anim.eos_ms_slide_out_left);

            if (args != null) {
                if (fragment.getArguments() != null) {
                    fragment.getArguments().putAll(args);
                } else {
                    fragment.setArguments(args);
                }
            }

            setAllowOptimization(fragmentTransaction);
            // A real container id adds the fragment on top of that container's content; -1
            // replaces the content of the default container.
            if (containerID != -1) {
                fragmentTransaction.add(containerID, fragment, backstack_tag);
            } else {
                fragmentTransaction.replace(mContainerId, fragment, backstack_tag);
            }

            // The entry name equals the fragment tag, which getCurrentFragment relies on.
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(backstack_tag);
            }

            if (targetFragment != null) {
                fragment.setTargetFragment(targetFragment, requestCode);
            }

            fragmentTransaction.commit();
        } else {
            // Only fragment, back stack flag, tag and args are kept; target fragment, request code
            // and container id are lost.
            mFailedTransaction = new EosFragmentTransaction(fragment, addToBackStack, backstack_tag,
                    args, ACTION_REPLACE);
        }

    }

    /**
     * @see #performFragmentTransaction(Fragment, Fragment, int, Bundle, boolean, String, int)
     */
    public void performFragmentTransaction(Fragment fragment, Bundle args,
                                           boolean addToBackStack, String backstack_tag) {
        performFragmentTransaction(fragment, null, 0, args, addToBackStack, backstack_tag, -1);
    }

    /**
     * @see #performFragmentTransaction(Fragment, Fragment, int, Bundle, boolean, String, int)
     */
    public void performFragmentTransaction(Fragment fragment, boolean addToBackStack, String tag) {
        performFragmentTransaction(fragment, null, 0, null, addToBackStack, tag, -1);
    }

    /**
     * @see #performFragmentTransaction(Fragment, Fragment, int, Bundle, boolean, String, int)
     */
    public void performFragmentTransaction(Fragment fragment, String tag) {
        performFragmentTransaction(fragment, null, 0, null, true, tag, -1);
    }

    /**
     * @see #performFragmentTransaction(Fragment, Fragment, int, Bundle, boolean, String, int)
     */
    public void performFragmentTransaction(Fragment fragment, String tag, int container_id) {
        performFragmentTransaction(fragment, null, 0, null, true, tag, container_id);
    }

    public void popBackStack(String tag) {
        popBackStack(tag, 0);
    }

    public void printBackStack() {
        int entryCount = mFragmentManager.getBackStackEntryCount();
        for (int i = entryCount - 1; i >= 0; i--) {
            mFragmentManager.getBackStackEntryAt(i);
        }
    }

    public void putFragment(Bundle buff, String key, Fragment fragment) {
        mFragmentManager.putFragment(buff, key, fragment);
    }

    /**
     * Pops up to and including the oldest entry, emptying the whole back stack. While state is
     * saved this does nothing and queues nothing.
     */
    public void removeFragments() {
        if (mFragmentManager.getBackStackEntryCount() > 0
                && !mActivityInstanceStateSaved) {
            int id = mFragmentManager.getBackStackEntryAt(0).getId();
            mFragmentManager.popBackStack(
                    id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Restores the initial fragment and removes previous fragments if it is not the expected one.
     *
     * @return whether the initial fragment is still added
     */
    public boolean restoreInstanceState(Bundle savedInstanceState) {
        // savedInstanceState must be non-null. If the restored initial fragment is not the start
        // screen for the active backend (dashboard or ticket list), the whole back stack is
        // dropped. The initial flag is also cleared, so the next showFragment adds a new initial
        // fragment.
        if (savedInstanceState.containsKey(KEY_INITIAL_FRAGMENT)) {
            mInitialFragment = mFragmentManager.getFragment(savedInstanceState, KEY_INITIAL_FRAGMENT);
            mInitialFragmentAdded = true;

            boolean dashboard = BackendManager.getActiveBackend().hasFeatureDashboard();
            // clean up stack
            if (dashboard) {
                if (!"DashboardFragment".equals(mInitialFragment.getTag())) {
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mInitialFragmentAdded = false;
                }
            } else {
                if (!"TicketListPagerFragment".equals(mInitialFragment.getTag())) {
                    mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    mInitialFragmentAdded = false;
                }
            }
        }

        return mInitialFragmentAdded;
    }

    public void saveInstanceState(Bundle outState) {
        // Skipped when starting with a new backend, so restoreInstanceState then finds no key and
        // reports no initial fragment.
        if (mInitialFragmentAdded && !startWithNewBackend
                && mInitialFragment.getFragmentManager() == mFragmentManager) {
            mFragmentManager.putFragment(outState, KEY_INITIAL_FRAGMENT, mInitialFragment);
        }
    }

    public void setInstanceStateSaved(boolean saved) {
        mActivityInstanceStateSaved = saved;
    }

    public void setStartWithNewBackend(boolean startWithNewBackend) {
        this.startWithNewBackend = startWithNewBackend;
    }

    /**
     * The first call adds the initial fragment without a back stack entry; later calls go through
     * performFragmentTransaction.
     */
    public void showFragment(Fragment fragment, Bundle args, boolean addToBackstack, String tag) {
        if (mInitialFragmentAdded) {
            performFragmentTransaction(fragment, args, addToBackstack, tag);
        } else {
            addInitialFragment(fragment, args, tag);
        }
    }

    /**
     * Shows the fragment after a purchase was made.
     *
     * @param success Specifies if the purchase was successful
     */
    public boolean showFragmentAfterPurchase(boolean success) {
        // Both outcomes clear the whole back stack. When state was already saved, nothing is done
        // or queued and false is returned.
        boolean intentHandled = true;
        if (!mActivityInstanceStateSaved) {
            getInitialFragmentTag();
            if (success) {
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                mFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            intentHandled = false;
        }
        return intentHandled;
    }

    public void showWebViewLogin(TickeosActivity activity, Fragment origin, List<TConnectServer> servers) {
        // Request code the login fragment uses when it reports back to origin.
        int mTaskId = 31;
        // build systems
        if (servers.size() > 0) {
            // login
            String title = activity.getString(R.string.eos_ms_headline_login);
            // Only the first server is used. An empty list shows an info dialog and tracks an
            // error instead.
            TConnectServer server = servers.get(0);
            Fragment fragment = new TConnectBrowserFragment(server, title);
            fragment.setTargetFragment(origin, mTaskId);
            performFragmentTransaction(fragment, "LoginFragment");
        } else {
            // info dialog
            CustomDialog.setDefaultButton(CustomInfoDialog.build(activity)
                            .setTitle(R.string.eos_ms_error_no_login_method_available_title)
                            .setMessage(R.string.eos_ms_error_no_login_method_available),
                    R.string.eos_ms_dialog_set, null).show();
            Tracking.getTracker()
                    .trackErrorEvent("global", activity.getString(R.string.eos_ms_error_no_login_method_available));
        }
    }

    /**
     * Commits without checking saved state and returns the id from FragmentTransaction.commit.
     */
    public int startFragment(Fragment fragment, String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(mContainerId, fragment, tag);
        fragmentTransaction.addToBackStack(tag);
        return fragmentTransaction.commit();
    }

    /**
     * @see #getFragment(String)
     */
    public Fragment getFragment(Bundle savedInstanceState, String key) {
        return mFragmentManager.getFragment(savedInstanceState, key);
    }

    /**
     * May delay the transaction if the {@link android.os.Bundle} was already saved.
     *
     * @param tag   The backstack tag (see {@link #performFragmentTransaction(Fragment, boolean, String)})
     * @param flags The flags passed to {@link FragmentManager#popBackStack(String, int)}
     */
    public void popBackStack(String tag, int flags) {
        if (!mActivityInstanceStateSaved) {
            mFragmentManager.popBackStack(tag, flags);
        } else {
            // This key must match the one read in performFailedTransactions.
            Bundle flagBundle = new Bundle();
            flagBundle.putInt("popBackStack_Flags", flags);
            mFailedTransaction = new EosFragmentTransaction(null, false, tag, flagBundle, ACTION_POPBACKSTACK);
        }
    }

    /**
     * Unlike popBackStack(String, int), this pop is dropped, not queued, while state is saved.
     */
    public void popBackStack() {
        if (!mActivityInstanceStateSaved) {
            mFragmentManager.popBackStack();
        }
    }
}
