/*
 * Drives a login screen. It builds the form, enables the login buttons once both fields hold text,
 * and on click validates the input and sends a login request. A successful response starts an
 * asynchronous session login, which ends in the subclass hook onLoginSuccessful; failures end in
 * error dialogs. The same screen starts password reset (native dialog or web page) and
 * registration (web page or CustomerDataFragment, whose result comes back through
 * onActivityResult), and runs an anonymous purchase. A loaded TConnect server list fills a bottom
 * sheet and swaps the single login button for a double one. The username field's state combines
 * mViewEnabled and mAllowNameChange, and setter flags such as setTConnectEnabled must be set
 * before the view is created to take effect.
 */
package de.rendavia.mticket.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.favorite.ListLoadedObserver;
import de.rendavia.mticket.buyticket.login.LoginViewModel;
import de.rendavia.mticket.buyticket.productlist.ViewClickDispatcher;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.web.interaction.BrowserInteractionFragment;
import de.rendavia.mticket.fragment.web.interaction.RegistrationDoneUrlParser;
import de.rendavia.mticket.fragment.web.tconnect.TConnectBrowserFragment;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.HapticFeedbackHandler;
import de.rendavia.mticket.helper.WindowFlagManagerUtil;
import de.rendavia.mticket.model.login.LoginRequestBody;
import de.rendavia.mticket.model.login.LoginResponse;
import de.rendavia.mticket.model.password.PasswordForgotResponse;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.rendavia.mticket.peer.storage.StorageRepositoryImpl;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.TickeosRequest;
import de.rendavia.mticket.request.login.LoginRequest;
import de.rendavia.mticket.request.password.PasswordForgotRequest;
import de.rendavia.mticket.session.LoggingLogoutCallback;
import de.rendavia.mticket.session.LoginCallback;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.rendavia.ticketkauf.service.RequestTask;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiCheckbox;
import eos.uptrade.ui_components.EosUiInputPassword;
import eos.uptrade.ui_components.EosUiTextInput;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the login fragments.
 */
public abstract class BaseLoginFragment extends BaseCartFragment implements
        View.OnClickListener, TextView.OnEditorActionListener,
        TConnectServerListAdapter.OnTConnectServerClickListener {

    /**
     * Serves both as the log tag and as the name passed when requests are executed, in
     * executeRequest and executeWithName.
     */
    public static final String TAG = "BaseLoginFragment";

    /**
     * Bundle keys are prefixed with the class name. They are written in onSaveInstanceState only
     * while the fragment is visible, and read back in restoreTextViewInstanceState.
     */
    private static final String KEY_USERNAME = BaseLoginFragment.class.getName() + ".username";
    private static final String KEY_PASSWORD = BaseLoginFragment.class.getName() + ".password";

    /**
     * onClick treats a view with this id exactly like the login button ids. No view in this class
     * is given this id.
     */
    protected static final int BUTTON_ID_PAYPAL = 4321;
    /**
     * onEditorAction accepts this action id as a submit, alongside IME_ACTION_DONE and a pressed
     * Enter key.
     */
    protected static final int IME_ACTION_ID_CUSTOM = 101;

    /**
     * Only REQUEST_REGISTRATION has its own branch in onActivityResult. REQUEST_TCONNECT is used
     * as the target request code of the TConnect browser, and its results, like any other code,
     * fall through to the superclass.
     */
    public static final int REQUEST_REGISTRATION = 30;
    public static final int REQUEST_TCONNECT = 31;
    public static final int REQUEST_FIRST_SUB = 32;

    /**
     * Only one of the two login buttons is visible at a time: the single one while no TConnect
     * servers are known, the double one otherwise. Both are always enabled and put into loading
     * state together.
     */
    protected EosUiButton mButtonLoginNative;
    protected EosUiButton mButtonLoginNativeAndTConnect;
    protected EosUiButton mButtonRegister;
    protected EosUiButton mButtonForgotPassword;
    protected FrameLayout mButtonContainer;
    /**
     * Not assigned in this class, and every use checks it for null before touching it.
     */
    protected View mButtonPurchase;
    protected EosUiButton mButtonBuyUnregistered;
    protected EosUiTextInput mEditTextInputUsername;
    protected EosUiInputPassword mEditTextInputPassword;
    protected EosUiCheckbox mCheckboxStayLoggedIn;

    /**
     * False while a request is running. Because it is a field, it outlives view recreation, and
     * onViewCreated applies it again to the new views.
     */
    private boolean mViewEnabled = true;

    /**
     * The username field is editable only while both this flag and mViewEnabled are true.
     */
    private boolean mAllowNameChange = true;
    /**
     * Read only in onViewCreated, so it must be set before the view is created.
     */
    private boolean mTConnectEnabled = false;
    /**
     * Decides whether the buy-unregistered button starts an anonymous purchase or opens
     * registration.
     */
    private boolean mBuyAnonEnabled = false;

    /**
     * Created in onCreateView over mTConnectServers, then destroyed and set to null in onDetach,
     * which is why onTConnectServerListLoaded checks it for null.
     */
    private TConnectServerListAdapter mTConnectAdapter;
    /**
     * The adapter holds this same list instance, so new data is copied in with clear and addAll
     * instead of replacing the reference.
     */
    private final List<TConnectServer> mTConnectServers = new ArrayList<>();
    private RecyclerView mTConnectRecyclerView;
    /**
     * A new dialog is built on every onCreateView and dismissed in onDestroyView.
     */
    private BottomSheetDialog tConnectBottomSheetDialog;

    /**
     * Scoped to this fragment through new ViewModelProvider(this, ...). onViewCreated observes its
     * error and server list.
     */
    private LoginViewModel viewModel;
    /*
     * Passed to the login request to decide whether error responses may log the user out automatically.
     */
    private boolean mDoAutoLogout;

    /**
     * Filled by the injection in onAttach. onCreateView needs it to create the view model.
     */
    public MobileShopViewModelFactory viewModelFactoryProvider;

    @Override
    public void onAttach(Context context) {
        // Injection runs before anything else in onAttach, so injected members are in place by the
        // time onCreateView and onPostLogin use them.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    /**
     * Optional tracking event names. When one is null, onClick tracks the default string resource
     * instead.
     */
    protected String mTrackLoginButton = null;
    protected String mTrackForgotPasswordButton = null;

    /**
     * A single watcher instance is attached to both the username and the password field.
     */
    private final TextWatcher loginDataTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke in either field. The check uses the untrimmed text, so a
            // field holding only spaces enables the button. onClick trims a username of only spaces
            // to empty, and isUsernameAndPasswordValid then rejects it.
            setLoginButtonEnabled(isEmailAndPasswordFilled());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Used only by onPostLogin, which syncs storage after each login attempt. No assignment
     * happens in this class.
     */
    public StorageRepositoryImpl storageRepository;

    /**
     * Helper method to execute a password reset request.
     *
     * @param email the email of the account to reset
     */
    private void executeForgotPasswordRequest(final String email) {
        // Blocks touches and shows loading before the request starts. The first two steps of
        // onRequestResult undo both for any outcome, including a null result.
        WindowFlagManagerUtil.setWindowFlagsNotTouchable(getActivity());
        updateProgressBar(true, getString(R.string.eos_ms_dialog_password_reset));

        // Built with mActivity as context, and sent via executeRequest under the name TAG.
        PasswordForgotRequest request = new PasswordForgotRequest(mActivity, email);
        RequestTask<PasswordForgotResponse> task = new RequestTask<>(
                new RequestTask.RequestCallback<PasswordForgotResponse>() {
                    @Override
                    public void onRequestResult(RequestFailureInfo<PasswordForgotResponse> result) {
                        updateProgressBar(false, "");
                        WindowFlagManagerUtil.clearWindowFlagsNotTouchable(getActivity());
                        // A dialog appears only when the response carries a message. A null result
                        // or a result without a message is only logged, so the user just sees
                        // loading end.
                        if (result != null) {
                            if (result.getResult() != null && result.getResult().hasMessage()) {
                                showForgotPasswordMessageDialog(result.getResult().getMessage());
                            } else {
                                LogCat.e(TAG, "Password reset response has no message");
                            }
                        } else {
                            LogCat.e(TAG, "Password reset response is null");
                        }
                    }

                    @Override
                    public void onAuthRequired() {

                    }
                }
        );
        executeRequest(task, request);
    }

    /**
     * Execute a request with this fragments name.
     *
     * @param task    the task to execute
     * @param request the request to execute
     */
    private static void executeRequest(RequestTask<PasswordForgotResponse> task, PasswordForgotRequest request) {
        // Sends the request with TAG as its name.
        task.execute(request, TAG);
    }

    /**
     * TextUtils.isEmpty is true for null or length zero, so text that is only whitespace counts as
     * filled here.
     */
    private boolean isEmailAndPasswordFilled() {
        return !TextUtils.isEmpty(mEditTextInputPassword.getEditText().getText()) &&
                !TextUtils.isEmpty(mEditTextInputUsername.getEditText().getText());
    }

    /**
     * The positive button has a null listener, so pressing it only dismisses the dialog.
     */
    private void showForgotPasswordMessageDialog(String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.eos_ms_dialog_set, null)
                .show();
    }

    /**
     * When anonymous purchase is off, the buy-unregistered button is relabelled as register and
     * the separate register button is hidden, which leaves one registration entry. onClick sends
     * that button to showRegistrationFragment. It dereferences both buttons, so it must run after
     * onCreateView.
     */
    protected void changeRegistrationButton() {
        if (!mBuyAnonEnabled) {
            // is mBuyAnonEnabled is false, the button mButtonBuyUnregistered will only be used to register
            // the new user.
            mButtonBuyUnregistered.setText(getString(R.string.eos_ms_login_btn_register));
            //We hide the second one registration button for this use-case
            mButtonRegister.setVisibility(View.GONE);
        }
    }

    /**
     * A method to actually execute a Login Request.
     *
     * @param username     user for logging in
     * @param password     password for logging in
     * @param stayLoggedIn whether to stay logged in
     */
    protected void executeLoginRequest(final String username, final String password, boolean stayLoggedIn) {
        // Note that this method neither disables the views nor shows loading. Callers such as
        // onLogin do that first, and onPostLogin undoes it on every path.
        LoginRequestBody loginRequestBody = new LoginRequestBody(username, password);
        TickeosRequest request = LoginRequest.create(getContext(), loginRequestBody);

        // mDoAutoLogout stays false unless a subclass calls setAutoLogout before the login.
        request.setAutoLogout(mDoAutoLogout);
        // Success leads to MobileShopSession.asyncLogin with the returned authorizations. Both of
        // its outcomes call onPostLogin, and only onLoginSuccess goes on to the subclass hook.
        RequestHandler<LoginResponse> handler = new RequestHandler<LoginResponse>(new RequestResultCallback<LoginResponse>() {
            @Override
            public void onSuccess(@NonNull LoginResponse response) {
                LogCat.v(TAG, "handleLoginResponse response=" + response);

                MobileShopSession.asyncLogin(getContext(), username, response.getAuthorizations(), stayLoggedIn, new LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The purchase confirmation flag is stored before onPostLogin and
                        // onLoginSuccessful run, so the subclass hook already sees it.
                        if (BackendManager.getActiveBackend().hasFeatureSkipPurchaseConfirmation()) {
                            MobileShopSession.setPurchaseConfirmation(getActivity(), true);
                        }

                        // Views are enabled again and loading ends before the subclass decides
                        // what follows a successful login.
                        onPostLogin();
                        onLoginSuccessful(stayLoggedIn);
                    }

                    @Override
                    public void onLoginError(@NonNull Throwable throwable) {
                        onPostLogin();
                        // A session login error is shown only while the fragment is resumed.
                        // Otherwise the views are reset silently.
                        if (isResumed()) {
                            CustomErrorDialog.build(getActivity(), getText(R.string.eos_ms_tickeos_xixo_login_error)).show();
                        }
                    }
                });
            }

            @Override
            public void onError(@NonNull HttpResponseStatus status) {
                // A 401 gives haptic feedback, resets the views, and hands onWrongAuth a new
                // status that carries only the code 401, so details from the server response are
                // not passed on.
                if (status.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    LogCat.w(TAG, "onUserAuthentificationWrong");
                    HapticFeedbackHandler.performErrorFeedback(getView());
                    onPostLogin();
                    onWrongAuth(new HttpResponseStatus(HttpURLConnection.HTTP_UNAUTHORIZED));
                } else {
                    LogCat.w(TAG, "onErrorOccured status=" + status);

                    // On a 403 the typed username is still saved to the session, so setUserName
                    // can prefill it next time.
                    if (status.getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // keep the username even though the login was forbidden
                        MobileShopSession.updateUsername(getContext(), username);
                    }

                    onPostLogin();
                    // The error dialog and its tracking event happen only while resumed.
                    // onPostLogin has already run either way.
                    if (isResumed()) {
                        CustomErrorDialog.build(getActivity(), status).show();
                        Tracking.getTracker().trackErrorEvent(
                                "global",
                                CustomErrorDialog.getMessage(getActivity(), status, null).toString());
                    }
                }
            }
        }) {
        };

        // Sends the login request under the name TAG.
        handler.executeWithName(request, TAG);
    }

    /**
     * Each button is checked for null, so this can run before the view exists without failing.
     */
    protected void hideRegisterButtons() {
        if (mButtonBuyUnregistered != null) {
            mButtonBuyUnregistered.setVisibility(View.GONE);
        }

        if (mButtonRegister != null) {
            mButtonRegister.setVisibility(View.GONE);
        }
    }

    /**
     * Called after a successful session login, once onPostLogin has enabled the views again.
     */
    protected abstract void onLoginSuccessful(boolean stayLoggedIn);

    /**
     * Uses the password field's window token, so it needs a created view.
     */
    protected void hideVirtualKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mEditTextInputPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Results that arrive while the fragment is not resumed are stored and replayed by
     * replayDeferredActivityResults in onResume, so this branch runs again at that point.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needed for deferred onActivityResults!
        if (!isResumed()) {
            deferActivityResult(requestCode, resultCode, data);
        } else {
            // regular behaviour because fragment is resumed
            switch (requestCode) {
                case REQUEST_REGISTRATION:
                    // Credentials come back in the result extras. isGraphic needs at least one
                    // character that is not whitespace, so "  " is skipped. A valid pair logs in
                    // with stayLoggedIn true and goes straight to executeLoginRequest, skipping
                    // onLogin's validation, view disabling, loading and checkbox saving.
                    if (resultCode == Activity.RESULT_OK) {
                        String username = data.getStringExtra("customerUsername");
                        String password = data.getStringExtra("customerPassword");
                        if (username != null && TextUtils.isGraphic(username)
                                && password != null && TextUtils.isGraphic(password)) {

                            executeLoginRequest(username, password, true);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        LogCat.w(TAG, "onClick");

        int itemId = v.getId();

        // Read and trimmed on every click: login sends it, and the native forgot-password dialog
        // uses it as a prefill.
        String username = mEditTextInputUsername.getText().toString().trim();

        // Four ids start the login. The fourth is the primary half of the double button, whose
        // listener is set in onCreateView.
        if (itemId == R.id.btn_login
                || itemId == BUTTON_ID_PAYPAL
                || itemId == R.id.tickeos_login_login_button
                || itemId == R.id.eos_ui_button_two_primary
        ) {
            if (mTrackLoginButton != null) {
                Tracking.getTracker().trackButtonEvent(mTrackLoginButton);
            } else {
                Tracking.getTracker().trackButtonEvent(
                        getString(R.string.eos_ms_tickeos_tracking_login_button_login));
            }

            // Not trimmed, so leading or trailing spaces in a password are sent as typed.
            String password = mEditTextInputPassword.getText().toString();

            // The checkbox state is passed on and then persisted in onLogin.
            onLogin(username, password, mCheckboxStayLoggedIn.isChecked());
        } else if (itemId == R.id.tickeos_login_forgot_password_button) {
            if (mTrackForgotPasswordButton != null) {
                Tracking.getTracker().trackButtonEvent(mTrackForgotPasswordButton);
            } else {
                Tracking.getTracker().trackButtonEvent(
                        getString(R.string.eos_ms_tickeos_tracking_login_button_forgot_password));
            }

            // The active backend decides between a web page and the native dialog.
            if (BackendManager.getActiveBackend().usesWebviewForgotPassword()) {
                onForgotPasswordWebview();
            } else {
                onForgotPasswordNative(username);
            }
        } else if (itemId == R.id.tickeos_login_buy_unregistered_button) {
            // Anonymous purchase first disables the views through onPreLogin. The subclass's
            // doAnonymousPurchase is responsible for enabling them again.
            if (mBuyAnonEnabled) {
                onPreLogin();
                doAnonymousPurchase();
            } else {
                // in this case the buyUnregistered button is only used to register a new user
                // so we call the correct called method to open the registration page
                showRegistrationFragment(v);
            }
        } else if (itemId == R.id.tickeos_login_register_button) {
            showRegistrationFragment(v);
        }
    }

    /**
     * Tracks the sign-up event and hides the keyboard using the clicked view's window token with
     * flags 0. Both registration buttons end here.
     */
    private void showRegistrationFragment(View v) {
        Tracking.getTracker().trackButtonEvent(getString(
                R.string.eos_ms_tickeos_tracking_login_button_sign_up));

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        showRegisterFragment();

    }

    private void showRegisterFragment() {
        // The web flow builds its done URL with RegistrationDoneUrlParser from the registration
        // URL and the done URL. No target fragment is set for it here, so it produces no
        // REQUEST_REGISTRATION result.
        if (BackendManager.getActiveBackend().usesWebviewRegistration()) {
            String headlineRegister = getString(R.string.eos_ms_headline_register);

            getEosFragmentManager().performFragmentTransaction(
                    new BrowserInteractionFragment(
                            BackendManager.getActiveBackend().getWebviewRegistrationUrl(),
                            RegistrationDoneUrlParser.getDoneURLWithPath(BackendManager.getActiveBackend().getWebviewRegistrationUrl(), BackendManager.getActiveBackend().getWebviewRegistrationDoneUrl()),
                            "",
                            headlineRegister,
                            false,
                            false,
                            getString(R.string.eos_ms_tickeos_tracking_view_browser_register)
                    ),
                    "BrowserInteractionFragment"
            );
        } else {
            final CustomerDataFragment fragment = new CustomerDataFragment();
            // With this fragment as target, CustomerDataFragment's result comes back to
            // onActivityResult under REQUEST_REGISTRATION, which logs in with the returned
            // credentials.
            fragment.setTargetFragment(this, REQUEST_REGISTRATION);
            getEosFragmentManager().performFragmentTransaction(fragment, "CustomerDataFragment");
        }
    }

    /**
     * Starts a purchase without logging in.
     */
    protected abstract void doAnonymousPurchase();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Requires viewModelFactoryProvider, which was injected in onAttach.
        viewModel = new ViewModelProvider(this, viewModelFactoryProvider).get(LoginViewModel.class);
        // The adapter gets the shared server list, and this fragment as its click listener for
        // onTConnectServerClick.
        mTConnectAdapter = new TConnectServerListAdapter(mTConnectServers, this);

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.eos_ms_tickeos_fragment_login,
                container,
                false);

        mEditTextInputUsername = rootView.findViewById(R.id.tickeos_login_email_input);
        mEditTextInputUsername.getEditText()
                .addTextChangedListener(loginDataTextWatcher);

        mEditTextInputPassword = rootView.findViewById(R.id.tickeos_login_password_input);
        mEditTextInputPassword.getEditText()
                .addTextChangedListener(loginDataTextWatcher);
        mEditTextInputPassword.getEditText().setOnEditorActionListener(this);

        mCheckboxStayLoggedIn = rootView.findViewById(R.id.tickeos_login_login_checkbox);

        mButtonForgotPassword = rootView.findViewById(R.id.tickeos_login_forgot_password_button);

        mButtonLoginNative = rootView.findViewById(R.id.tickeos_login_login_button);
        // Starts disabled. The text watcher enables it once both fields hold text.
        mButtonLoginNative.setEnabled(false);

        mButtonBuyUnregistered = rootView.findViewById(R.id.tickeos_login_buy_unregistered_button);

        mButtonRegister = rootView.findViewById(R.id.tickeos_login_register_button);
        // The register button always gets a listener, even when it is hidden later.
        mButtonRegister.setOnClickListener(this);

        mButtonContainer = rootView.findViewById(R.id.button_container);

        mButtonLoginNativeAndTConnect = rootView.findViewById(R.id.tickeos_login_login_button_double);

        // The single login button is the default until onTConnectServerListLoaded reports at least
        // one server.
        mButtonLoginNative.setVisibility(View.VISIBLE);
        mButtonLoginNativeAndTConnect.setVisibility(View.GONE);

        // Only the primary half of the double button goes through onClick. The second half is
        // handled by a ViewClickDispatcher.
        mButtonLoginNativeAndTConnect.findViewById(R.id.eos_ui_button_two_primary).setOnClickListener(this);

        tConnectBottomSheetDialog = new BottomSheetDialog(getContext());

        mButtonLoginNativeAndTConnect.buttonTwo().setOnClickListener(new ViewClickDispatcher(this, 3));

        // Without the forgot-password feature the button is hidden and has no listener.
        if (BackendManager.getActiveBackend().hasFeatureForgotPassword()) {
            mButtonForgotPassword.setOnClickListener(this);
        } else {
            mButtonForgotPassword.setVisibility(View.GONE);
        }

        // With registration enabled, only the buy-unregistered button gets its listener here,
        // since the register button already has one. Without it, both buttons and the divider are
        // hidden.
        if (BackendManager.getActiveBackend().hasFeatureRegistration()) {
            mButtonBuyUnregistered.setOnClickListener(this);
        } else {
            hideRegisterButtons();
            rootView.findViewById(R.id.tickeos_login_divider).setVisibility(View.GONE);
        }

        // Inflated with rootView as parent for layout parameters but not attached to it. The
        // dialog then shows it as its content.
        View tConnectSheet = getLayoutInflater().inflate(R.layout.eos_ms_tickeos_fragment_login_tconnect_bottom_sheet, rootView, false);
        mTConnectRecyclerView = tConnectSheet.findViewById(R.id.tconnect_recycler);
        mTConnectRecyclerView.setAdapter(mTConnectAdapter);
        tConnectBottomSheetDialog.setContentView(tConnectSheet);

        // posted so the fields are filled after the current view setup
        new Handler().post(() -> {
            // Runs after the view setup. The stored username goes in first, and any saved state
            // then overwrites it, so text restored from a rotation wins over the stored username.
            setUserName();

            if (savedInstanceState != null) {
                restoreTextViewInstanceState(savedInstanceState);
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view is destroyed. The next onCreateView builds a new dialog.
        if (tConnectBottomSheetDialog != null) {
            tConnectBottomSheetDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // After this, onTConnectServerListLoaded skips the adapter notification.
        if (mTConnectAdapter != null) {
            mTConnectAdapter.destroy();
            mTConnectAdapter = null;
        }

        super.onDetach();
    }

    /**
     * If the user hits the keyboard "go" button, we emulate a click
     * on the login button
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Three things submit the form: the custom action id, IME_ACTION_DONE, or an Enter
        // key-down. The method returns true for all of them, even when no button is enabled.
        if ((actionId == IME_ACTION_ID_CUSTOM)
                || (actionId == EditorInfo.IME_ACTION_DONE)
                || (event != null
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            // Each enabled button is clicked through onClick, so submitting follows the same id
            // dispatch as a real tap.
            if (mButtonPurchase != null && mButtonPurchase.isEnabled()) {
                onClick(mButtonPurchase);
            }

            if (mButtonLoginNative != null && mButtonLoginNative.isEnabled()) {
                onClick(mButtonLoginNative);
            }

            return true;
        }

        return false;
    }

    /**
     * Called when the forgot password button was clicked.
     * Shows the fallback forgot password dialog.
     */
    protected void onForgotPasswordNative(String username) {
        final View forgotPasswordView = getActivity().getLayoutInflater().inflate(R.layout.eos_ms_dialog_forgot_password, null);
        final EosUiTextInput edtUsername = forgotPasswordView.findViewById(R.id.forgotpassword_username);
        if (edtUsername != null) {
            // Only a non-empty username is prefilled, with the cursor placed at its end.
            if (username != null && username.length() >= 1) {
                edtUsername.setText(username);
                edtUsername.getEditText().setSelection(username.length());
            }
        }

        final AlertDialog.Builder mForgotPasswordDialog = new AlertDialog.Builder(getActivity());
        mForgotPasswordDialog.setView(forgotPasswordView);
        mForgotPasswordDialog.setPositiveButton(R.string.eos_ms_dialog_set, null);
        mForgotPasswordDialog.setNegativeButton(R.string.eos_ms_dialog_cancel, null);
        // The positive listener is replaced after show(), so the dialog stays open when the field
        // is empty. Only valid input dismisses it and sends the request.
        final AlertDialog dialog = mForgotPasswordDialog.show();

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (edtUsername != null) {
                            String username = edtUsername.getText().toString();

                            // The text is not trimmed here, so a single space counts as input and
                            // is sent.
                            if (username.length() > 0) {
                                // text > 0 -> execute request and dismiss the dialog
                                dialog.dismiss();
                                BaseLoginFragment.this.executeForgotPasswordRequest(username);
                            } else {
                                // text <= 0 -> show text field error
                                edtUsername.setError(BaseLoginFragment.this.getString(R.string.eos_ms_field_required));
                            }
                        }
                    }
                });

        EosViewUtils.setKeyboardFocusAndCursorToEnd(edtUsername.getEditText());
    }

    protected void onForgotPasswordWebview() {
        // The reset page and its done URL both come from the active backend. This constructor call
        // passes null where the registration call passes "".
        String url = BackendManager.getActiveBackend().getWebviewForgotPasswordUrl();
        String doneUrl = BackendManager.getActiveBackend().getWebviewForgotPasswordDoneUrl();
        String headlineForgotPassword = getString(R.string.eos_ms_password_reset_title);

        getEosFragmentManager().performFragmentTransaction(
                new BrowserInteractionFragment(url, doneUrl, null, headlineForgotPassword, false),
                "BrowserInteractionFragment");
    }

    /**
     * Called when the login button was clicked.
     * Executes the API Login request.
     *
     * @param username     entered in the login view
     * @param password     entered in the login view
     * @param stayLoggedIn state of the stay logged in checkbox
     */
    protected void onLogin(String username, String password, boolean stayLoggedIn) {
        // Invalid input only marks the fields with errors. No request is sent and nothing is
        // disabled.
        if (isUsernameAndPasswordValid(username, password)) {
            // The order is: disable the views, show loading, persist the checkbox, hide the
            // keyboard, then send. onPostLogin undoes the first two on every outcome.
            setViewEnabled(false);
            updateProgressBar(true, "");

            // The checkbox is persisted before the request, so it is saved even when the login
            // fails.
            saveCheckboxState(stayLoggedIn);
            hideVirtualKeyboard();
            executeLoginRequest(username, password, stayLoggedIn);
        }
    }

    /**
     * Both checks always run, so both fields can show an error at once. For example, username "
     * " is trimmed to "" in onClick and fails, while password " " is not trimmed and passes.
     */
    private boolean isUsernameAndPasswordValid(String username, String password) {
        boolean isValid = true;

        if (username == null || username.length() == 0) {
            isValid = false;
            mEditTextInputUsername.setError(this.mActivity.getResources().getString(R.string.eos_ms_field_required));
        }

        if (password == null || password.length() == 0) {
            isValid = false;
            mEditTextInputPassword.setError(this.mActivity.getResources().getString(R.string.eos_ms_field_required));
        }
        return isValid;
    }

    /**
     * Called at the end of the login process, even if an error occurred.
     */
    protected void onPostLogin() {
        // Without a context everything is skipped, including enabling the views and the storage
        // sync.
        if (getContext() != null) {
            SharedPrefs.removeValue(getContext(), MobileShopPrefKey.LAST_TICKET_SYNC);
            setViewEnabled(true);
            updateProgressBar(false, "");
            // Enables the navigation button again, then starts a storage sync through the injected
            // repository.
            getNavigationController().setButtonEnabled(true);
            storageRepository.syncStorage();
        }
    }

    /**
     * Called as the first method of the login process when the login button was clicked.
     */
    protected void onPreLogin() {
        // In this class it is used only by the anonymous purchase path. Login goes through
        // onLogin, which does the same two steps itself.
        setViewEnabled(false);
        updateProgressBar(true, "");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handles results that onActivityResult deferred while the fragment was not resumed.
        replayDeferredActivityResults();

        Tracking.getTracker().trackPageEvent(
                (Activity) getContext(), getString(R.string.eos_ms_tickeos_tracking_view_login));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both values are trimmed before saving, so a restored password loses any leading or
        // trailing spaces. Nothing is saved while the fragment is not visible.
        if (isVisible()) {
            outState.putString(KEY_USERNAME, mEditTextInputUsername.getText().toString().trim());
            outState.putString(KEY_PASSWORD, mEditTextInputPassword.getText().toString().trim());
        }
    }

    /**
     * Saves the state of the stay logged in checkbox before the login request is executed.
     *
     * @param stayLoggedIn state of the stay logged in checkbox
     */
    protected void saveCheckboxState(boolean stayLoggedIn) {
        // Stored under CHECKBOX_LOGIN in shared preferences.
        SharedPrefs.saveBoolean(getActivity(), MobileShopPrefKey.CHECKBOX_LOGIN, stayLoggedIn);
    }

    /**
     * Enables or disables the possibility to change the user name.
     *
     * @param enabled true to enable the possibility to change the user name, false to disable it
     */
    public void setAllowNameChange(boolean enabled) {
        // Applied at once if the view exists. Otherwise setViewEnabled in onViewCreated applies
        // it.
        mAllowNameChange = enabled;
        if (mEditTextInputUsername != null) {
            mEditTextInputUsername.setEnabled(mViewEnabled && mAllowNameChange);
        }
    }

    protected void setAutoLogout(boolean enabled) {
        // Read only by executeLoginRequest, so it affects the next request sent.
        mDoAutoLogout = enabled;
    }

    public void setBuyAnonEnabled(boolean nuyAnonEnabled) {
        mBuyAnonEnabled = nuyAnonEnabled;
    }

    protected void setLoginButtonEnabled(boolean isEnabled) {
        // Both login buttons always share one enabled state.
        mButtonLoginNative.setEnabled(isEnabled);
        mButtonLoginNativeAndTConnect.setEnabled(isEnabled);
    }

    protected void setTConnectEnabled(boolean tConnectEnabled) {
        this.mTConnectEnabled = tConnectEnabled;
    }

    public void setTrackForgotPasswordButton(String forgotPasswordButton) {
        this.mTrackForgotPasswordButton = forgotPasswordButton;
    }

    public void setTrackLoginButton(String loginButton) {
        this.mTrackLoginButton = loginButton;
    }

    /**
     * Enables or disables the views.
     * This is important while the requests are being executed.
     *
     * @param enabled true to enable views, false to disable them
     */
    protected void setViewEnabled(boolean enabled) {
        // The flag is stored even without views, so onViewCreated can apply it later.
        mViewEnabled = enabled;

        if (mEditTextInputUsername != null) {
            mEditTextInputUsername.setEnabled(mViewEnabled && mAllowNameChange);
            mEditTextInputPassword.setEnabled(mViewEnabled);
            mCheckboxStayLoggedIn.setEnabled(mViewEnabled);

            if (mButtonPurchase != null) {
                mButtonPurchase.setEnabled(mViewEnabled);
            }
            // The login buttons follow the field contents, not the flag. While a request runs they
            // stay enabled if both fields are filled, and updateProgressBar shows their loading
            // state instead.
            setLoginButtonEnabled(isEmailAndPasswordFilled());

            // Uses the parameter, which equals mViewEnabled at this point.
            mButtonBuyUnregistered.setEnabled(enabled);
            mButtonForgotPassword.setEnabled(enabled);

            if (mTConnectRecyclerView != null) {
                mTConnectRecyclerView.setEnabled(mViewEnabled);
            }
        }
    }

    @Override
    protected void setupNavigation() {
        LogCat.w(TAG, "setupNavigation");
        getNavigationController().setHeadline("");
        updateProgressBar(false, "");
        // The login screen sets an empty headline, ends loading and hides the navigation.
        getNavigationController().hide();
    }

    protected void startTConnectFragment(TConnectServer tConnectServer) {
        String headline = getString(R.string.eos_ms_headline_login);
        // Targets this fragment with REQUEST_TCONNECT, whose result onActivityResult passes on to
        // the superclass.
        final TConnectBrowserFragment tConnectBrowserFragment = new TConnectBrowserFragment(tConnectServer, headline);
        tConnectBrowserFragment.setTargetFragment(this, REQUEST_TCONNECT);

        startFragment(tConnectBrowserFragment, null);
    }

    /**
     * Shows or hides the loading state of the login buttons.
     *
     * @param visible  true to show the loading state, false to hide it
     * @param sTMessage not used here
     */
    @Override
    public void updateProgressBar(boolean visible, String sTMessage) {
        // Both login buttons share the loading state. The message parameter is ignored.
        mButtonLoginNative.setLoading(visible);
        mButtonLoginNativeAndTConnect.setLoading(visible);
    }

    private void restoreTextViewInstanceState(Bundle savedInstanceState) {
        // Either value may be missing, because onSaveInstanceState writes nothing while the
        // fragment is not visible.
        String username = savedInstanceState.getString(KEY_USERNAME);
        String password = savedInstanceState.getString(KEY_PASSWORD);

        if (username != null && mEditTextInputUsername != null) {
            mEditTextInputUsername.setText(username);
            // Puts the cursor at the end of the restored text.
            mEditTextInputUsername.getEditText().setSelection(username.length());
        }

        if (password != null && mEditTextInputPassword != null) {
            mEditTextInputPassword.setText(password);
            mEditTextInputPassword.getEditText().setSelection(password.length());
        }
    }

    /**
     * Automatically sets the user name if a previous login has been made.
     */
    private void setUserName() {
        // When no username is stored, the catch branch clears the field instead.
        try {
            mEditTextInputUsername.setText(MobileShopSession.getUsername(mActivity));
        } catch (NoUsernameException e) {
            mEditTextInputUsername.setText("");
        }
    }

    /**
     * Called when a wrong authentication has been identified, i.e. wrong username and/or password
     * has been passed to the server.
     *
     * @param errorNoDetail error object
     */
    protected void onWrongAuth(HttpResponseStatus errorNoDetail) {
        // An authenticated session is logged out after a 401 before the error is shown.
        if (MobileShopSession.isRegisteredAndAuthenticated(mActivity)) {
            MobileShopSession.logout(mActivity, false, new LoggingLogoutCallback());
        }

        // The dialog and its tracking event need a resumed fragment with an activity.
        if (isResumed() && getActivity() != null) {
            CustomErrorDialog.build(getActivity(), errorNoDetail).show();
            Tracking.getTracker().trackErrorEvent(
                    "global",
                    CustomErrorDialog.getMessage(getActivity(), errorNoDetail, null).toString());
        }
    }

    @Override
    public void onTConnectServerClick(TConnectServer DataItem) {
        // The sheet is dismissed before the TConnect browser fragment starts.
        tConnectBottomSheetDialog.dismiss();
        startTConnectFragment(DataItem);
    }

    /**
     * Copies the servers into the shared list and swaps the buttons. An empty list shows the
     * single login button; two servers, for example, show the double button, whose second half
     * opens the sheet.
     */
    public void onTConnectServerListLoaded(@NonNull List<TConnectServer> servers) {
        mTConnectServers.clear();
        mTConnectServers.addAll(servers);

        if (mTConnectAdapter != null) {
            mTConnectAdapter.notifyDataSetChanged();
        }

        if (mTConnectServers.size() < 1) {
            mButtonLoginNative.setVisibility(View.VISIBLE);
            mButtonLoginNativeAndTConnect.setVisibility(View.GONE);
        } else {
            mButtonLoginNative.setVisibility(View.GONE);
            mButtonLoginNativeAndTConnect.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Applies the stored enabled flags to the newly created views.
        setViewEnabled(mViewEnabled);

        // Both this flag and the backend's TConnect feature are required. Observers use the view
        // lifecycle owner, so they stop with the view.
        if (mTConnectEnabled) {
            if (BackendManager.getActiveBackend().hasFeatureTickeosConnect()) {
                viewModel.getError().observe(getViewLifecycleOwner(), e -> LogCat.e(TAG, e.toString()));
                viewModel.getTConnectServerList().observe(getViewLifecycleOwner(), new ListLoadedObserver(this, 4));
            }
        }
    }

    /**
     * A static entry point that opens the fragment's server sheet. openTConnectSheet does not use
     * the view argument.
     */
    public static void showTConnectBottomSheet(BaseLoginFragment fragment, View v) {
        fragment.openTConnectSheet(v);
    }

    private void openTConnectSheet(View v) {
        // Shows the sheet whose recycler lists the loaded servers. A tap there arrives in
        // onTConnectServerClick.
        tConnectBottomSheetDialog.show();
    }

}
