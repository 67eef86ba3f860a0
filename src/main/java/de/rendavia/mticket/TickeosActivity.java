package de.rendavia.mticket;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import de.rendavia.mticket.TickeosLibrary.LibraryAction;
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.dialog.PurchaseFinishedHandler;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListPagerFragment;
import de.rendavia.mticket.fragment.customerdata.CustomerDataFragment;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment;
import de.rendavia.mticket.options.InfoOptionFragment;
import de.rendavia.mticket.options.ServiceOptionFragment;
import de.rendavia.mticket.fragment.password.CustomerLoginCredentialsFragment;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.model.BrowserData;
import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.manifest.Message;
import de.rendavia.mticket.view.NavigationViewController;
import de.tickeos.mobile.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The library's activity (the manifest's launcher). Its intent names the screens to show (see
 * {@link TickeosIntentBuilder}); started without data it shows the default root screen.
 */
public class TickeosActivity extends TickeosFragmentActivity implements MessagesHandlerInterface {

    private static final String TAG = "TickeosActivity";

    public static final String EXTRA_DATA = TickeosLibrary.EXTRA_DATA;

    private static final String STATE_DONE_URIS = "tickeos_done_uris";

    private final Map<String, Object[]> mDoneUris = new HashMap<>();

    /**
     * A screen that handles back itself while it is shown.
     */
    public interface OnBackPressedListener {
        /**
         * @return true if back was handled
         */
        boolean onBackPressed();
    }

    private OnBackPressedListener mLocalOnBackPressedListener;
    private final MessagesHandler mMessagesHandler = new MessagesHandler();
    private Dialog mFullscreenMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle doneUris = savedInstanceState != null ? savedInstanceState.getBundle(STATE_DONE_URIS) : null;
        if (doneUris != null) {
            for (String doneUri : doneUris.keySet()) {
                Bundle entry = doneUris.getBundle(doneUri);
                if (entry != null) {
                    mDoneUris.put(doneUri, new Object[]{entry.getString("tag"), entry.getInt("requestCode"),
                            entry.getBundle("data")});
                }
            }
        }
        if (savedInstanceState == null || !mFragmentManager.restoreInstanceState(savedInstanceState)) {
            showScreens(getIntent());
        }
        if (savedInstanceState == null) {
            showLaunchMessage();
        }
    }

    /**
     * Shows the manifest's launch message, if one is to be shown: full screen or as dialog.
     */
    private void showLaunchMessage() {
        mMessagesHandler.setListener(this);
        Message message = MessagesChecker.getInstance().getMessage(this, "fullscreen_launch");
        if (message != null) {
            RelativeLayout content = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.eos_ms_message_fullscreen, null);
            mFullscreenMessage = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen);
            mFullscreenMessage.setContentView(content);
            mMessagesHandler.createFullscreenDialogMessage(this, message, content);
            mFullscreenMessage.show();
            return;
        }
        message = MessagesChecker.getInstance().getMessage(this, "dialog_launch");
        if (message != null) {
            mMessagesHandler.createDialogMessage(this, message);
        }
    }

    /**
     * Opens a message's web or store link in the app that handles it.
     */
    public void openLink(String link) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            LogCat.stackTrace(TAG, e);
        }
    }

    @Override
    public void notifyMessageOpenWebLinkClicked(String link) {
        openLink(link);
    }

    @Override
    public void notifyMessageOpenStoreLinkClicked(String link) {
        openLink(link);
    }

    @Override
    public void notifyMessageFullscreenDialogCancelClick() {
        if (mFullscreenMessage != null) {
            mFullscreenMessage.dismiss();
        }
    }

    @Override
    public void notifyMessageInlineDialogCancelClick() {
    }

    /**
     * Registers the URI that ends a browser step outside the app (a payment page): when the app is
     * opened with it, the target screen gets the request code's result RESULT_OK with the URI and
     * the data bundle under EXTRA_DATA.
     */
    public void putBrowserData(Uri doneUri, Fragment target, int requestCode, Bundle data) {
        mDoneUris.put(doneUri.toString(), new Object[]{target.getTag(), requestCode, data});
    }

    /**
     * @return the page the in-app browser opens for a browser step
     */
    public Uri generateRedirectUrl(BrowserData browserData, Fragment target, int requestCode, BuyRequestBody body) {
        return Uri.parse(browserData.getRedirectUrl());
    }

    /**
     * Forgets the done URI that the result's URI starts with.
     */
    public void removeDoneUri(Intent result) {
        if (result != null && result.getData() != null) {
            mDoneUris.keySet().removeIf(doneUri -> result.getData().toString().startsWith(doneUri));
        }
    }

    private boolean deliverDoneUri(Uri uri) {
        for (Map.Entry<String, Object[]> entry : mDoneUris.entrySet()) {
            Fragment target = getSupportFragmentManager().findFragmentByTag((String) entry.getValue()[0]);
            if (uri.toString().startsWith(entry.getKey()) && target != null) {
                target.onActivityResult((Integer) entry.getValue()[1], RESULT_OK,
                        new Intent().setData(uri).putExtra(EXTRA_DATA, (Bundle) entry.getValue()[2]));
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getData() != null && deliverDoneUri(intent.getData())) {
            return;
        }
        setIntent(intent);
        if (intent.getSerializableExtra(TickeosIntentBuilder.EXTRA_ROOT_ACTION) != null) {
            mFragmentManager.removeFragments();
        }
        showScreens(intent);
    }

    /**
     * Shows the root screen (the intent's root action, else the default root screen) and on top
     * of it the screen the intent's data names.
     */
    private void showScreens(Intent intent) {
        Bundle data = intent.getBundleExtra(EXTRA_DATA);
        if (data == null) {
            data = new Bundle();
        }
        LibraryAction root = (LibraryAction) intent.getSerializableExtra(TickeosIntentBuilder.EXTRA_ROOT_ACTION);
        LibraryAction action = (LibraryAction) data.getSerializable(TickeosLibrary.DATA_ACTION);
        if (root == null) {
            root = ApplicationShortcutHandler.getScreen(intent);
        }
        if (root == null) {
            root = getDefaultRootAction();
        }
        showScreen(root, root == action ? data : null, false);
        if (action != null && action != root) {
            showScreen(action, data, true);
        }
    }

    /**
     * The dashboard when the backend has its licence, otherwise the ticket list (as
     * {@link TickeosLibrary#showDefaultRootScreen} chooses).
     */
    public static LibraryAction getDefaultRootAction() {
        return BackendManager.getActiveBackend().hasFeatureDashboard()
                ? LibraryAction.SHOW_DASHBOARD : LibraryAction.SHOW_TICKET_LIST_SCREEN;
    }

    /**
     * Shows the screen of an action in this activity.
     */
    public void showScreen(LibraryAction action, Bundle data, boolean addToBackStack) {
        Fragment fragment = createScreen(action, data != null ? data : new Bundle());
        if (fragment == null) {
            LogCat.e(TAG, "no screen for " + action);
            return;
        }
        mFragmentManager.showFragment(fragment, data, addToBackStack, fragment.getClass().getSimpleName());
    }

    /**
     * @return the screen of an action, or null while that screen is not part of the library
     */
    protected Fragment createScreen(LibraryAction action, Bundle data) {
        switch (action) {
            case SHOW_TICKET_LIST_SCREEN:
            case ENTER_TAB:
                return new TicketListPagerFragment();
            case SHOW_DASHBOARD:
                return new DashboardFragment();
            case SHOW_PRODCUT_LIST_SCREEN:
                return BackendManager.getActiveBackend().hasFeatureFavorites()
                        ? new ProductListPagerFragment() : new ProductListFragment();
            case SHOW_PRODUCT_SCREEN:
                return new ProductFragment();
            case SHOW_LOGIN_SCREEN:
                return new LoginFragment(false);
            case SHOW_INFO_SCREEN:
                return new InfoOptionFragment();
            case SHOW_PAYMENT_METHODS_SCREEN:
                return new PaymentListFragment(true);
            case SHOW_SEASON_TICKET_MANAGEMENT_SCREEN:
                return new SeasonTicketManagementFragment();
            case SHOW_REQUEST_RECEIPT:
                return new ReceiptFragment(data.getString(TickeosIntentBuilder.DATA_PURCHASE_ID));
            case SHOW_PERSONAL_DATA_SCREEN:
                return new CustomerDataFragment();
            case SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN:
                return new CustomerLoginCredentialsFragment();
            default:
                return null;
        }
    }

    /**
     * The main menu opens the info and service screens; a screen removes the item of itself.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.eos_ms_tickeos_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.tickeos_main_menu_info) {
            showScreen(LibraryAction.SHOW_INFO_SCREEN, null, true);
            return true;
        } else if (item.getItemId() == R.id.tickeos_main_menu_services) {
            mFragmentManager.showFragment(new ServiceOptionFragment(), null, true, ServiceOptionFragment.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public EosFragmentManager getEosFragmentManager() {
        return mFragmentManager;
    }

    public NavigationViewController getNavigationController() {
        return mNavigationController;
    }

    public void setLocalOnBackPressedListener(OnBackPressedListener listener) {
        mLocalOnBackPressedListener = listener;
    }

    public void unsetLocalOnBackPressedListener(OnBackPressedListener listener) {
        if (mLocalOnBackPressedListener == listener) {
            mLocalOnBackPressedListener = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mLocalOnBackPressedListener != null && mLocalOnBackPressedListener.onBackPressed()) {
            return;
        }
        if (onDrawerBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PurchaseFinishedHandler handler = PurchaseFinishedHandler.getInstance(this);
        handler.updateActivity(this);
        handler.onStart();
    }

    @Override
    protected void onStop() {
        PurchaseFinishedHandler.getInstance(this).onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mFullscreenMessage != null) {
            mFullscreenMessage.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        mFragmentManager.performFailedTransactions();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        mFragmentManager.setInstanceStateSaved(true);
        mFragmentManager.saveInstanceState(outState);
        Bundle doneUris = new Bundle();
        for (Map.Entry<String, Object[]> entry : mDoneUris.entrySet()) {
            Bundle doneUri = new Bundle();
            doneUri.putString("tag", (String) entry.getValue()[0]);
            doneUri.putInt("requestCode", (Integer) entry.getValue()[1]);
            doneUri.putBundle("data", (Bundle) entry.getValue()[2]);
            doneUris.putBundle(entry.getKey(), doneUri);
        }
        outState.putBundle(STATE_DONE_URIS, doneUris);
        super.onSaveInstanceState(outState);
    }
}
