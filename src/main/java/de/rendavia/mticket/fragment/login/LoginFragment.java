/*
 * Login screen built on BaseLoginFragment that turns off anonymous buying, turns on TConnect, sets
 * a login headline and routes native login button clicks to this fragment. It requires no prior
 * authentication, and after a successful login it either finishes the activity or goes back.
 */
package de.rendavia.mticket.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import de.tickeos.mobile.android.R;

public class LoginFragment extends BaseLoginFragment {

    public static final String TAG = "LoginFragment";

    /**
     * Set once by the constructor and read when the options menu is built, to drop the main-menu
     * info item.
     */
    private final boolean mHideMainMenuIcon;

    public LoginFragment(boolean pHideMainMenuIcon) {
        this.mHideMainMenuIcon = pHideMainMenuIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBuyAnonEnabled(false);
        setTConnectEnabled(true);
    }

    @Override
    protected void setupNavigation() {
        super.setupNavigation();
        getNavigationController().setHeadline(getString(R.string.eos_ms_headline_login));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mButtonLoginNative.setClickable(true);
        mButtonLoginNative.setOnClickListener(this);
        changeRegistrationButton();

        return v;
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(mHideMainMenuIcon)
            menu.removeItem(R.id.tickeos_main_menu_info);
    }

    @Override
    protected void doAnonymousPurchase() {
        // Always throws UnsupportedOperationException; onCreate disables anonymous buying for this
        // screen.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onLoginSuccessful(boolean integrationLogoutAfterTransaction) {
        // With an empty back stack the activity finishes only while this fragment is visible,
        // otherwise nothing happens; with entries, control goes to popBackStackOrFinishActivity.
        if (mActivity.getEosFragmentManager().getBackStackEntryCount() == 0) {
            if(isVisible()) {
                mActivity.finish();
            }
        } else {
            popBackStackOrFinishActivity();
        }
    }

}
