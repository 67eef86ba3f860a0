/*
 * Reuses the login screen, which requires authentication, to confirm the user's password. Setup
 * strips the screen down: anonymous purchase is disabled, name changes are disabled, the register
 * buttons are hidden, the stay-logged-in checkbox and divider are hidden, and auto logout is
 * turned off. On success it delivers RESULT_OK to its caller and leaves the screen. On a wrong
 * password it shows an error dialog and tracks the same message. The headline set on start is the
 * fingerprint-enable title.
 */
package de.rendavia.mticket.options;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.tracking.Tracking;
import de.tickeos.mobile.android.R;

public class PasswordConfirmationFragment extends BaseLoginFragment {
    @Override
    public boolean isAuthenticationRequired() {
        return true;
    }

    @Override
    protected void doAnonymousPurchase() {
        // Anonymous purchase is disabled in onCreateView, and calling this method throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tracking labels for the confirm and forgot-password buttons use password-confirmation
        // names rather than the login ones.
        setTrackLoginButton(getString(R.string.eos_ms_tickeos_tracking_password_confirmation_button_confirm_password));
        setTrackForgotPasswordButton(getString(R.string.eos_ms_tickeos_tracking_password_confirmation_button_forgot_password));

        setAutoLogout(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is called before the superclass builds the view. The name-change and hiding calls
        // below come after it, once the views exist.
        setBuyAnonEnabled(false);
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setAllowNameChange(false);
        hideRegisterButtons();

        CheckBox checkboxStayLoggedIn = mCheckboxStayLoggedIn;
        // The checkbox field may be null, so it is checked before it is hidden.
        if (checkboxStayLoggedIn != null) {
            checkboxStayLoggedIn.setVisibility(View.GONE);
        }

        View divider = v.findViewById(de.tickeos.mobile.android.R.id.tickeos_login_divider);
        if (divider != null) {
            divider.setVisibility(View.GONE);
        }

        // The native login button is relabelled as the confirm button, and this fragment is
        // registered as its click listener.
        mButtonLoginNative.setText(getString(de.tickeos.mobile.android.R.string.eos_ms_login_btn_confirm));
        mButtonLoginNative.setOnClickListener(this);

        return v;
    }

    @Override
    protected void onLoginSuccessful(boolean isPurchase) {
        // Only the result code is delivered, with no data intent. The fragment then pops itself or
        // finishes the activity.
        deliverResult(Activity.RESULT_OK, null);
        popBackStackOrFinishActivity();
    }

    @Override
    protected void onWrongAuth(HttpResponseStatus status) {
        CustomErrorDialog.build(getActivity(), status).show();
        // The tracked text is the message for the same status that the dialog shows.
        Tracking.getTracker().trackErrorEvent("global", CustomErrorDialog.getMessage(getActivity(), status, null).toString());
    }

    @Override
    public void onStart() {
        super.onStart();

        getNavigationController().setHeadline(R.string.eos_ms_tickeos_title_fingerprint_enable);
    }
}
