/*
 * Static entry point through which a host app drives the embedded ticket shop. It launches library
 * screens, runs syncs and storage calls, and registers listeners. Most screen methods call
 * TickeosLibraryInternal.init, check a feature flag of the active backend (throwing
 * MissingLicenseException when it is off), build an Intent with TickeosIntentBuilder, and start it
 * for result with LIBRARY_REQUEST_CODE. Product, sync and overview calls wrap their work in
 * try/catch/finally so that an invocation event is recorded whether the call returns or throws.
 * Process-wide state is the active backend held by BackendManager and the two static UI handlers.
 */
package de.rendavia.mticket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.buyticket.product.ExternalProductReceiver;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.exception.TicketNotFoundException;
import de.rendavia.mticket.fragment.debug.invocation.InvocationGson;
import de.rendavia.mticket.fragment.ticketlist.TicketListTabId;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.ExternalProductIdentifier;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeHelper;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.rendavia.mticket.model.product.category_tree.app_models.CategoryIdentifier;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.model.tconnect.TClientAuthRequestBody;
import de.rendavia.mticket.model.tconnect.TClientAuthResponse;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.rendavia.mticket.peer.invocation.ProductInvocationEvent;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.peer.storage.GetStorageCallback;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.customer.CustomerDataRequestCallback;
import de.rendavia.mticket.request.product.ProductEndpointResponse;
import de.rendavia.mticket.request.tconnect.TClientAuthRequest;
import de.rendavia.mticket.session.LoggingLogoutCallback;
import de.rendavia.mticket.session.MobileShopAuthType;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler;
import de.rendavia.mticket.ticket.TickeosTicketActivity;
import de.rendavia.mticket.xixo.XiXoAccessor;
import de.rendavia.ticketkauf.service.RequestFailureInfo;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import xixo.XiXoDashboardParams;

/**
 * Abstract with a private constructor, so the class can neither be instantiated nor subclassed
 * from outside; every member is static.
 */
@SuppressWarnings({ "SameParameterValue", "WeakerAccess" })
public abstract class TickeosLibrary {

    // Common prefix of every extra key and setting key below, keeping them apart from keys of
    // other components that share the same Intent or Bundle.
    private static final String EXTRA_BASE = "de.rendavia.mticket.TickeosLibrary";

    // Key of the result or launch payload Bundle; the DATA_* keys name entries inside that payload
    // rather than top-level Intent extras.
    public static final String EXTRA_DATA = EXTRA_BASE + ".DATA";
    public static final String EXTRA_BACKEND = EXTRA_BASE + ".BACKEND";
    public static final String EXTRA_LOCATION = EXTRA_BASE + ".LOCATION";
    // Holds a LibraryAction, put as a Serializable; showTicketListScreen(Activity) uses it to tell
    // showScreen which screen to open.
    public static final String DATA_ACTION = EXTRA_BASE + ".ACTION";
    public static final String DATA_TICKETLIST_TAB = EXTRA_BASE + ".TICKETLIST_TAB";
    public static final String DATA_TAB_INIT_ACTION = EXTRA_BASE + ".TAB_ENTER_ACTION";
    public static final String DATA_PRODUCT = EXTRA_BASE + ".PRODUCT";
    public static final String DATA_SIMLPE_PRODUCT = EXTRA_BASE + ".SIMPLE_PRODUCT";
    public static final String DATA_RELATION_PRODUCT = EXTRA_BASE + ".RELATION_PRODUCT";
    public static final String DATA_PRODUCT_CATEGORY = EXTRA_BASE + ".PRODUCT_CATEGORY";

    // SETTING_BASE_* strings end with a dot because they are prefixes to which a per-screen or
    // per-backend suffix is appended, not complete keys.
    public static final String SETTING_BASE_TICKETLIST = EXTRA_BASE + ".TICKETLIST.";
    public static final String SETTING_BASE_PRODUCTLIST = EXTRA_BASE + ".PRODUCTLIST.";
    public static final String SETTING_BASE_JOURNEYPLANNER = EXTRA_BASE + ".JOURNEYPLANNER.";
    public static final String SETTING_BASE_LOCATIONPICKER = EXTRA_BASE + ".LOCATIONPICKER.";

    // Process-wide and null until setTabBarHandler is called; getTabBarHandler simply hands back
    // whatever was last stored.
    private static TickeosLibraryTabBarHandler sTabBarHandler;
    // Process-wide and null until setNavigationDrawerHandler runs; that setter also hands the same
    // handler to XiXoAccessor, so both sides see one instance.
    private static TickeosLibraryNavigationDrawerHandler sNavigationDrawerHandler;

    // The request code behind every startActivityForResult call in this class, which the show*
    // methods also return. A host activity matches it in onActivityResult to recognise results
    // coming from library screens.
    public static final int LIBRARY_REQUEST_CODE = 8425;

    private static final String TAG = "TickeosLibrary";

    private TickeosLibrary() {
    }

    public static boolean addExternalProductReceiver(ExternalProductReceiver externalProductReceiver) {
        return TickeosLibraryInternal.addExternalProductReceiver(externalProductReceiver);
    }

    public static boolean addLoginEventListener(TickeosLibraryLoginEventListener loginEventListener) {
        return TickeosLibraryInternal.addLoginEventListener(loginEventListener);
    }

    public static boolean addProductSyncEventListener(TickeosLibraryProductSyncEventListener productSyncEventListener) {
        return TickeosLibraryInternal.addProductSyncEventListener(productSyncEventListener);
    }

    public static boolean addPurchaseEventListener(TickeosLibraryPurchaseEventListener purchaseEventListener) {
        return TickeosLibraryInternal.addPurchaseEventListener(purchaseEventListener);
    }

    public static boolean addTicketDownloadEventListener(TickeosLibraryTicketDownloadEventListener ticketDownloadEventListener) {
        return TickeosLibraryInternal.addTicketDownloadEventListener(ticketDownloadEventListener);
    }

    public static boolean addTicketSyncEventListener(TickeosLibraryTicketSyncEventListener2 ticketSyncEventListener) {
        return TickeosLibraryInternal.addTicketSyncEventListener(ticketSyncEventListener);
    }

    // Returns an unshown builder, so the caller still has to call show(). The purchase id is read
    // once when the builder is made, so a retry tap downloads templates for that single purchase
    // only. The cancel button has no listener and just dismisses the dialog.
    public static AlertDialog.Builder buildDownloadFailedTicketDialog(Context context, final BaseTicketMeta ticketMeta) {
        final String id = ticketMeta.getPurchaseId();
        return new AlertDialog.Builder(context)
            .setTitle(R.string.eos_ms_error_ticket_downlaod_failed_title)
            .setMessage(R.string.eos_ms_error_ticket_downlaod_failed)
            .setPositiveButton(R.string.eos_ms_error_ticket_downlaod_failed_button_download,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Wraps the single id in a list so it can use the batch download path
                            // that also serves downloadTicketTemplates(Context, ArrayList).
                            TickeosLibraryInternal.downloadTicketTemplates(
                                    context,
                                    ListUtils.list(id));
                        }
                    })
            .setNegativeButton(R.string.eos_ms_error_ticket_downlaod_failed_button_cancel, null);
    }

    // May return null, because the nullable Intent comes straight from XiXoAccessor; callers must
    // check it before starting an activity.
    @Nullable
    public static Intent createBestPriceDashboardIntent(@NonNull final Context context, @Nullable final XiXoDashboardParams xiXoDashboardParams) {
        return XiXoAccessor.INSTANCE.createBestPriceDashboardIntent(context, xiXoDashboardParams);
    }

    /**
     * Deletes an item with a given key from the person storage of the given storageId.
     * @param context Context is needed!
     * @param storageId the ID of the person storage - cannot be null or empty
     * @param key the key of the storage item - cannot be null or empty
     * @param callback a callback will be called when the call is finished
     */
    public static void deleteFromCustomerStorage(@NonNull final Context context, @NonNull final String storageId,
                                                 @NonNull final String key, @NonNull final DeleteStorageCallback callback) {
        TickeosLibraryInternal.deleteFromCustomerStorage(context, storageId, key, callback);
    }

    // Turns off both launcher shortcuts the library manages, the product list and "my ticket".
    // Each one can be switched back on individually with its own setter further down.
    public static void disableAllAppShortcuts() {
        ApplicationShortcutHandler.setProductListShortcutActive(false);
        ApplicationShortcutHandler.setMyTicketShortcutActive(false);
    }

    // No-argument variant that leaves the choice of purchases to TickeosLibraryInternal, unlike
    // the overload that takes explicit purchase ids.
    public static boolean downloadTicketTemplates(Context context) {
        return TickeosLibraryInternal.downloadTicketTemplates(context);
    }

    public static Set<String> getBackendKeys(Context context) {
        return BackendManager.getBackendKeys(context);
    }

    // Never returns a dialog: every call throws MissingLicenseException. This matches
    // hasFeatureBackendSelectableByUser, which always reports false.
    public static androidx.appcompat.app.AlertDialog getBackendSelectionDialog(Context context, boolean selectionRequired) {
        throw new MissingLicenseException("Backend Selectable By User");
    }

    // Unlike getUsername, this neither checks that a session is authenticated nor reads the
    // TCONNECT user name. It turns a missing name into null instead of throwing, so a logged-out
    // session can still yield the stored last user name.
    @Deprecated
    public static String getCurrentUser(Context context) {
        try {
            return MobileShopSession.getUsername(context);
        } catch (NoUsernameException e) {
            return null;
        }
    }

    /**
     * Gets the StorageItem from the given storage that has the stored value matching the key
     * @param context Context is needed!
     * @param storageId the ID of the storage to get the item from
     * @param key the key of the stored item
     * @param callback a callback will soon deliver the result
     */
    public static void getFromCustomerStorage(@NonNull final Context context, @NonNull final String storageId,
                                              @NonNull final String key, @NonNull final GetStorageCallback<StorageItem> callback) {
        TickeosLibraryInternal.getFromCustomerStorage(context, storageId, key, callback);
    }

    // Treats the stored sync stamp as an uptime reading and moves it onto the wall clock by adding
    // the current gap between wall time and uptime. Example: stored 1,000,000 and uptime now
    // 1,600,000 means the sync ran 600,000 ms ago, so the result is currentTimeMillis() - 600,000.
    public static long getLastProductSyncDate(Context context) {
        long diff = ServiceUtils.getLastManifestSyncDate(context);

        // to get from a difference in uptime back to real time
        return System.currentTimeMillis() + diff - SystemClock.uptimeMillis();
    }

    // Same uptime-to-wall-clock conversion as getLastProductSyncDate, applied to the ticket sync
    // stamp.
    public static long getLastTicketSyncDate(Context context) {
        long diff = ServiceUtils.getLastTicketSyncDate(context);

        // to get from a difference in uptime back to real time
        return System.currentTimeMillis() + diff - SystemClock.uptimeMillis();
    }

    public static TickeosLibraryNavigationDrawerHandler getNavigationDrawerHandler() {
        return sNavigationDrawerHandler;
    }

    /**
     * Return list of available categories. Categories order in hash map is undefined. If erroneously called before
     * first sync, there may be no categories.
     *
     * @see #isFirstProductSync(Context)
     */
    public static Map<TICKeosCategoryIdentifier, String> getProductCategories(Context context) {
        // Init comes first so the library is set up before the stored category tree is read.
        TickeosLibraryInternal.init(context);
        Map<TICKeosCategoryIdentifier, String> map = new HashMap<>();

        // With no stored tree the JSON is null, Gson returns null for it, and the method returns
        // the empty map rather than failing.
        String json = SharedPrefs.readString(context, MobileShopPrefKey.CATEGORIES_TREE, null);
        final ProductEndpointResponse wrapper = GsonUtils.getGson().fromJson(json, ProductEndpointResponse.class);
        if (wrapper == null) {
            return map;
        }
        // The tree is flattened to a list first, so categories at every depth become keys, not
        // only the top level.
        List<Category> allCategories = CategoryTreeHelper.getAllCategories(wrapper.getCategoryTree());
        for (Category item : allCategories) {
            // Keys combine type and id. If two categories end up with an equal identifier, the
            // later one in the flattened list replaces the earlier name.
            map.put(new TICKeosCategoryIdentifierImpl(item.getIdentifier().getType(), item.getIdentifier().getId()), item.getName());
        }
        return map;
    }

    // initBackends must run before getActiveBackend so that a cold process has loaded its backend
    // list and knows which one is active.
    public static String getSelectedBackend(Context context) {
        BackendManager.initBackends(context);
        return BackendManager.getActiveBackend().getKey();
    }

    public static TickeosLibraryTabBarHandler getTabBarHandler() {
        return sTabBarHandler;
    }

    // Builds a fresh TicketMetaPeer on the shared database for each call and returns every stored
    // ticket, not only valid ones.
    public static List<BaseTicketMeta> getTickets(Context context) {
        TickeosLibraryInternal.init(context);
        TicketMetaPeer ticketMetaPeer = new TicketMetaPeer(DatabaseProvider.getInstance(context));
        return ticketMetaPeer.getAllTickets();
    }

    // The time zone comes from the active backend, so it changes when setBackend switches
    // backends; init makes sure the backends are loaded first.
    public static TimeZone getTimezone(Context context) {
        TickeosLibraryInternal.init(context);
        return BackendManager.getActiveBackend().getTimeZone();
    }

    // TCONNECT sessions keep their user name separately. Every other auth type reads the regular
    // session user name, which may throw NoUsernameException. With nobody logged in (as after a
    // logout, when the session keeps the last user name for the login form) there is none.
    public static String getUsername(Context context) throws NoUsernameException {
        if (!MobileShopSession.isAuthenticated(context)) {
            throw new NoUsernameException();
        }
        if (MobileShopSession.getAuthType(context) == MobileShopAuthType.TCONNECT) {
            return MobileShopSession.getTconnectUsername(context);
        }
        return MobileShopSession.getUsername(context);
    }

    // Runs on a worker thread. It delegates to the purchase variant, which checks the license
    // again, and copies the result into a new list typed to the wider product-data interface.
    @WorkerThread
    public static Collection<TICKeosMobileShopProductData> getValidPurchasesWithProductData(Context context) {
        if (!BackendManager.getActiveBackend().hasFeatureProductDataReverseSearch()) {
            throw new MissingLicenseException("Product Data Reverse Search");
        }
        return new ArrayList<TICKeosMobileShopProductData>(getValidPurchasesWithPurchaseProductData(context));
    }

    // Throws MissingLicenseException unless the active backend allows product data reverse search;
    // only then is the internal lookup done.
    @WorkerThread
    public static Collection<TICKeosMobileShopPurchaseWithProductData> getValidPurchasesWithPurchaseProductData(Context context) {
        if (!BackendManager.getActiveBackend().hasFeatureProductDataReverseSearch()) {
            throw new MissingLicenseException("Product Data Reverse Search");
        }
        return TickeosLibraryInternal.getValidPurchasesWithProductData(context);
    }

    @WorkerThread
    public static Collection<TICKeosMobileShopPurchaseWithSimpleProductData> getValidPurchasesWithPurchaseSimpleProductData(Context context) {
        if (!BackendManager.getActiveBackend().hasFeatureProductDataReverseSearch()) {
            throw new MissingLicenseException("Product Data Reverse Search");
        }
        return TickeosLibraryInternal.getValidPurchasesWithSimpleProductData(context);
    }

    // Copies the internal simple-product results into a new list typed to the wider interface,
    // after the same license check.
    @WorkerThread
    public static Collection<TICKeosMobileShopSimpleProductData> getValidPurchasesWithSimpleProductData(Context context) {
        if (!BackendManager.getActiveBackend().hasFeatureProductDataReverseSearch()) {
            throw new MissingLicenseException("Product Data Reverse Search");
        }
        return new ArrayList<TICKeosMobileShopSimpleProductData>(TickeosLibraryInternal.getValidPurchasesWithSimpleProductData(context));
    }

    // Always false; the Context overload below gives the same answer and exists only for older
    // callers.
    public static boolean hasFeatureBackendSelectableByUser() {
        return false;
    }

    /**
     * @see #hasFeatureBackendSelectableByUser()
     */
    @Deprecated
    public static boolean hasFeatureBackendSelectableByUser(Context context) {
        return false;
    }

    public static boolean hasSyncedProducts() {
        return TickeosLibraryInternal.hasSyncedProducts();
    }

    public static boolean hasSyncedTickets() {
        return TickeosLibraryInternal.hasSyncedTickets();
    }

    public static void init(Context context) {
        TickeosLibraryInternal.init(context);
    }

    // Loads the backends, then asks for a choice only when none was explicitly selected and more
    // than one exists. With exactly one backend the result is false even if nothing was ever
    // selected.
    public static boolean isBackendSelectionRequired(Context context) {
        BackendManager.initBackends(context);
        return !BackendManager.isActiveBackendSelected(context) &&
                BackendManager.getBackendCount() > 1;
    }

    // Reports whether the first manifest (product) sync is still pending; getProductCategories may
    // return nothing until this turns false.
    public static boolean isFirstProductSync(Context context) {
        return ServiceUtils.isFirstManifestSync(context);
    }

    public static boolean isFirstTicketSync(Context context) {
        return ServiceUtils.isFirstTicketSync(context);
    }

    public static boolean isUserLoggedIn(Context context) {
        return TickeosLibraryInternal.isUserLoggedIn(context);
    }

    /**
     * Logs out the current customer.
     * @param context Context is needed!
     * @deprecated use {@link #logoutCurrentUser(Context, LogoutCallback)} and use callback to handle the response
     */
    @Deprecated
    public static void logoutCurrentUser(@NonNull final Context context) {
        // logout silently -> start a logging callback to see whether it succeeded or not
        logoutCurrentUser(context, new LoggingLogoutCallback());
    }

    // Records a product invocation event in finally whether the check returns or throws, and
    // rethrows a RuntimeException unchanged after keeping it for that event.
    public static boolean purchaseableProduct(Context context, TICKeosMobileShopProductData data) {
        boolean result = false;
        Throwable exception = null;
        TickeosLibraryProduct producct = null;
        try {
            // Init runs inside the try, so a failure here is also caught and recorded before it
            // propagates.
            TickeosLibraryInternal.init(context);

            producct = new TickeosLibraryProduct(data);

            // Backends with web-view external preconfiguration accept any product without
            // consulting the local product matcher.
            if (BackendManager.getActiveBackend().usesWebViewExternalPreconfiguration()) {
                return true;
            } else {
                // Otherwise the product counts as purchasable only if TickeosLibraryProductMatcher
                // finds a matching product for it, using the application context.
                result = (new TickeosLibraryProductMatcher(context.getApplicationContext(), producct).isExistingProduct());
            }
            return result;
        } catch (RuntimeException ex) {
            exception = ex;
            throw ex;
        } finally {
            // Arguments are built in finally. The converted library product is added only if the
            // constructor got that far, while the raw input data is always described.
            JsonObject args = InvocationGson.newContextArgs(context);
            if (producct != null) {
                args.add("libraryProduct", InvocationGson.getGson().toJsonTree(producct, TickeosLibraryProduct.class));
            }
            args.add("productData", InvocationGson.newObjectInfo(data));
            TickeosLibraryInternal.insertInvocation(context, new ProductInvocationEvent(1,
                    "purchaseableProduct",
                    args, new JsonPrimitive(result), exception));
        }
    }

    public static boolean removeExternalProductReceiver(ExternalProductReceiver externalProductReceiver) {
        return TickeosLibraryInternal.removeExternalProductReceiver(externalProductReceiver);
    }

    public static boolean removeLoginEventListener(TickeosLibraryLoginEventListener loginEventListener) {
        return TickeosLibraryInternal.removeLoginEventListener(loginEventListener);
    }

    public static boolean removeProductSyncEventListener(TickeosLibraryProductSyncEventListener productSyncEventListener) {
        return TickeosLibraryInternal.removeProductSyncEventListener(productSyncEventListener);
    }

    public static boolean removePurchaseEventListener(TickeosLibraryPurchaseEventListener purchaseEventListener) {
        return TickeosLibraryInternal.removePurchaseEventListener(purchaseEventListener);
    }

    public static boolean removeTicketDownloadEventListener(TickeosLibraryTicketDownloadEventListener ticketDownloadEventListener) {
        return TickeosLibraryInternal.removeTicketDownloadEventListener(ticketDownloadEventListener);
    }

    public static boolean removeTicketSyncEventListener(TickeosLibraryTicketSyncEventListener2 ticketSyncEventListener) {
        return TickeosLibraryInternal.removeTicketSyncEventListener(ticketSyncEventListener);
    }

    // Reports failures with codes through the same callback: -2 when nobody is logged in, -1 when
    // the server answers without a token, and otherwise the HTTP status code of the error.
    public static void requestAccessToken(Context context, String clientName, final TickeosLibraryAccessTokenCallback callback) {
        // Early return when no user is logged in
        if(!isUserLoggedIn(context)){
            // Returns early so no request is sent for a logged-out user; the callback hears about
            // it right away, on the calling thread.
            callback.onAccessTokenRequestFailed(-2);
            return;
        }

        // The client name is the only content of the auth request body; TClientAuthRequest
        // attaches whatever session data it needs itself.
        final TClientAuthRequestBody requestBody = new TClientAuthRequestBody(clientName);

        final TClientAuthRequest tClientAuthRequest = new TClientAuthRequest(context, requestBody);

        final RequestResultCallback<TClientAuthResponse> requestResultCallback = new RequestResultCallback<TClientAuthResponse>() {
            @Override
            public void onError(HttpResponseStatus httpResponseStatus) {
                callback.onAccessTokenRequestFailed(httpResponseStatus.getStatusCode());
            }

            @Override
            public void onSuccess(TClientAuthResponse result) {
                // A successful response can still lack a token, which is reported as the -1
                // failure rather than handing null to the caller.
                if (result.getAccessToken() != null) {
                    callback.onAccessTokenAvailable(result.getAccessToken());
                } else {
                    callback.onAccessTokenRequestFailed(-1);
                }
            }
        };

        // Cleanup has no work to do, and failure handling is left to the superclass, which passes
        // errors on to requestResultCallback.onError.
        RequestHandler<TClientAuthResponse> requestHandler = new RequestHandler<TClientAuthResponse>(requestResultCallback) {

            @Override
            protected void doCleanup() {}

            @Override
            protected void onRequestFailed(RequestFailureInfo<TClientAuthResponse> failureInfo) {
                super.onRequestFailed(failureInfo);
            }

        };
        // Executes under the class TAG as the request name, so this request can be identified
        // among others the handler runs.
        requestHandler.executeWithName(tClientAuthRequest, TAG);
    }

    public static void requestCustomerData(Context context, CustomerDataRequestCallback callback) {
        TickeosLibraryInternal.requestCustomerData(context, callback);
    }

    /**
     * Add an item to the customer storage.
     * @param context Context is needed!
     * @param storageId the storageId to add the item - cannot be null or empty
     * @param key the key of the item - cannot be null or empty
     * @param value the value for the given key - cannot be null
     * @param callback callback to get the results when finished
     */
    public static void saveIntoCustomerStorage(@NonNull final Context context, @NonNull final String storageId,
                                        @NonNull final String key, @NonNull final String value,
                                        @NonNull final SaveStorageCallback<StorageItem> callback) {
        TickeosLibraryInternal.saveIntoCustomerStorage(context, storageId, key, value, callback);
    }

    // Rejects unknown keys with IllegalArgumentException before anything is saved, so an invalid
    // key never becomes the active backend.
    public static void setBackend(Context context, String backendKey) {
        if (!BackendManager.isBackendKeyValid(context, backendKey)) {
            throw new IllegalArgumentException("Invalid backendKey " + backendKey);
        }

        // Saves with the application context so the stored backend does not keep the caller's
        // activity alive.
        BackendManager.saveActiveBackend(context.getApplicationContext(), BackendManager.getBackend(context, backendKey));
    }

    public static void setBestPriceJourneyPlannerIntent(@NonNull final Intent journeyPlannerIntent) {
        XiXoAccessor.INSTANCE.setJourneyPlannerIntent(journeyPlannerIntent);
    }

    // Writes a static flag in TickeosLibraryInternal, so the setting applies to every library
    // screen in the process, including those already open.
    public static void setDrawerToggleIsBackButton(boolean value) {
        TickeosLibraryInternal.sActionBarDrawerToggleIsBackButton = value;
    }

    // The license is checked on the named backend, not the active one, so trackers can be set up
    // for backends that are not selected yet.
    public static void setExternalTrackerForBackend(Context context, String backendKey, TickeosLibraryExternalTracker externalTracker) {
        if (!BackendManager.getBackend(context, backendKey).hasFeatureTracking()) {
            throw new MissingLicenseException("External Tracker");
        }
        TickeosLibraryInternal.setExternalTrackerForBackend(context, backendKey, externalTracker);
    }

    // Allowed if the named backend has either journey-planner feature, the jump-to link or the
    // dashboard button; it throws only when both are off.
    public static boolean setJourneyPlannerIntent(Context context, String backendKey, Intent intent) {
        if (!BackendManager.getBackend(context, backendKey).hasFeatureJumpToJourneyPlanner()
                && !BackendManager.getBackend(context, backendKey).hasFeatureJourneyPlannerButtonOnDashboard()) {
            throw new MissingLicenseException("Journey Planner.");
        }

        return TickeosLibraryInternal.setJourneyPlannerIntent(context, backendKey, intent);
    }

    // Like the other per-backend setters, this checks the named backend's license before storing
    // the picker Intent in TickeosLibraryInternal.
    public static void setLocationPickerIntent(Context context, String backendKey, Intent intent) {
        if (!BackendManager.getBackend(context, backendKey).hasFeatureCustomLocationPicker()) {
            throw new MissingLicenseException("Location Picker");
        }

        TickeosLibraryInternal.setLocationPickerIntent(context, backendKey, intent);
    }

    // The location is wrapped in TICKeosMobileShopLocationImpl before it is put under
    // EXTRA_LOCATION, with the form field that started the picker. The caller still has to finish
    // the activity for Android to deliver the result.
    public static void setLocationResult(Activity activity, final TICKeosMobileShopLocation location) {
        Intent data = new Intent();
        data.putExtra(EXTRA_LOCATION, new TICKeosMobileShopLocationImpl(location));
        // Echoes back the field extra the picker was started with, or null if it was missing, so
        // the calling form knows which of its fields to fill.
        data.putExtra(BaseFragment.ARG_FIELD, (Parcelable) activity.getIntent().getParcelableExtra(BaseFragment.ARG_FIELD));
        activity.setResult(Activity.RESULT_OK, data);
    }

    public static void setMyTicketAppShortcutActive(boolean active) {
        ApplicationShortcutHandler.setMyTicketShortcutActive(active);
    }

    // The handler is stored before it is forwarded, so getNavigationDrawerHandler already returns
    // it while XiXoAccessor is being updated.
    public static void setNavigationDrawerHandler(TickeosLibraryNavigationDrawerHandler handler) {
        sNavigationDrawerHandler = handler;
        XiXoAccessor.INSTANCE.setNavigationDrawerHandler(handler);
    }

    public static void setProductListAppShortcutActive(boolean active) {
        ApplicationShortcutHandler.setProductListShortcutActive(active);
    }

    // Throws MissingLicenseException when the named backend has no product list feature; otherwise
    // the Intent is stored for that backend.
    public static void setProductListIntent(Context context, String backendKey, Intent intent) {
        if (!BackendManager.getBackend(context, backendKey).hasFeatureProductList()) {
            throw new MissingLicenseException("Product List");
        }

        TickeosLibraryInternal.setProductListIntent(context, backendKey, intent);
    }

    // Only stores the handler; unlike setNavigationDrawerHandler, nothing else is told about it.
    public static void setTabBarHandler(TickeosLibraryTabBarHandler handler) {
        sTabBarHandler = handler;
    }

    // The only per-backend Intent setter here with no license check, because the ticket list does
    // not depend on a backend feature.
    public static void setTicketListIntent(Context context, String backendKey, Intent intent) {
        TickeosLibraryInternal.setTicketListIntent(context, backendKey, intent);
    }

    /**
     * Shows the best price dashboard activity.
     * Takes a XiXoDashboardParams object that can be provided with some optional parameters.
     * @param context the context to launch from
     * @param xiXoDashboardParams the instance of the dashboard params or null if not provided
     */
    public static void showBestPriceDashboard(@NonNull final Context context, @Nullable final XiXoDashboardParams xiXoDashboardParams) {
        XiXoAccessor.INSTANCE.startBestPriceDashboard(context, xiXoDashboardParams);
    }

    // Init comes before the license check so the active backend is loaded; without the dashboard
    // feature nothing is started.
    public static int showDashboard(Activity activity) {
        TickeosLibraryInternal.init(activity);

        if (!BackendManager.getActiveBackend().hasFeatureDashboard()) {
            throw new MissingLicenseException("Dashboard");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        // The root action marks the dashboard as the root of the library's navigation, not a
        // screen stacked on another one.
        builder.rootAction(LibraryAction.SHOW_DASHBOARD);
        activity.startActivityForResult(builder.showDashboard().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    // Shows the dashboard when the active backend is licensed for it, otherwise the ticket list.
    // Either way the returned request code is LIBRARY_REQUEST_CODE.
    public static int showDefaultRootScreen(Activity activity) {
        TickeosLibraryInternal.init(activity);

        if (BackendManager.getActiveBackend().hasFeatureDashboard()) {
            return showDashboard(activity);
        } else {
            return showTicketListScreen(activity);
        }
    }

    // The only screen launcher here that neither calls init nor checks a license. standalone only
    // decides whether the info screen becomes the root action.
    public static int showInfoScreen(Activity activity, boolean standalone) {
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (standalone) {
            builder.rootAction(LibraryAction.SHOW_INFO_SCREEN);
        }
        activity.startActivityForResult(builder.showInfo().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    // The license check runs before the login check. A backend without the feature throws
    // MissingLicenseException even when nobody is logged in; only a licensed backend with no user
    // gets IllegalStateException.
    public static int showLoginData(Activity activity, boolean standalone) {
        TickeosLibraryInternal.init(activity);

        if (!BackendManager.getActiveBackend().hasFeatureChangeCredentials()) {
            throw new MissingLicenseException("Change Credentials");
        }

        if (!isUserLoggedIn(activity)) {
            throw new IllegalStateException("User not Logged in");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (standalone) {
            builder.rootAction(LibraryAction.SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN);
        }
        activity.startActivityForResult(builder.showChangeLoginCredentials().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    public static int showLoginScreen(Activity activity, boolean standalone) {
        return TickeosLibraryInternal.showLoginScreen(activity, standalone);
    }

    // Same order as showLoginData: init, the CustomerData license, then the IllegalStateException
    // for a missing login, and only then the launch.
    public static int showPersonalData(Activity activity, boolean standalone) {
        TickeosLibraryInternal.init(activity);

        if (!BackendManager.getActiveBackend().hasFeatureCustomerData()) {
            throw new MissingLicenseException("CustomerData");
        }

        if (!isUserLoggedIn(activity)) {
            throw new IllegalStateException("User not Logged in");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (standalone) {
            builder.rootAction(LibraryAction.SHOW_PERSONAL_DATA_SCREEN);
        }
        activity.startActivityForResult(builder.showPersonalData().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    // Launches the product screen whatever the matcher says; the matcher result is only recorded
    // in the invocation event kept in finally.
    public static int showProduct(Activity activity, TICKeosMobileShopProductData data, boolean standalone) {
        boolean result = false;
        Throwable exception = null;
        TickeosLibraryProduct product = null;
        try {
            TickeosLibraryInternal.init(activity);

            product = new TickeosLibraryProduct(data);

            // Runs before the builder, so a matcher exception stops the launch and is recorded,
            // with product already set, before being rethrown.
            result = (new TickeosLibraryProductMatcher(activity.getApplicationContext(), product).isExistingProduct());
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (standalone) {
                builder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            activity.startActivityForResult(builder.showProduct(product).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            exception = ex;
            throw ex;
        } finally {
            JsonObject args = InvocationGson.newActivityArgs(activity);
            if (product != null) {
                args.add("libraryProduct", InvocationGson.getGson().toJsonTree(product, TickeosLibraryProduct.class));
            }
            args.add("productData", InvocationGson.newObjectInfo(data));
            args.add("standaloneScreen", new JsonPrimitive(standalone));
            JsonObject resultValue = InvocationGson.newResult(result);
            resultValue.addProperty("result", 0);
            TickeosLibraryInternal.insertInvocation(activity,
                    new ProductInvocationEvent(2,
                            "showProduct", args, resultValue, exception));
        }
    }

    // requestCode stays 0 unless the activity was started, so the recorded result tells apart a
    // launch from a failure that threw before it.
    public static int showProductListScreen(Activity activity, boolean standalone) {
        Throwable exception = null;
        int requestCode = 0;
        try {

            TickeosLibraryInternal.init(activity);

            // This license failure is thrown inside the try, so it too is recorded as the event's
            // exception before it reaches the caller.
            if (!BackendManager.getActiveBackend().hasFeatureProductList()) {
                throw new MissingLicenseException("ProductList");
            }

            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (standalone) {
                builder.rootAction(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            }
            activity.startActivityForResult(builder.showProductList().create(activity), LIBRARY_REQUEST_CODE);
            requestCode = LIBRARY_REQUEST_CODE;
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException e) {
            exception = e;
            throw e;
        } finally {

            JsonObject args = InvocationGson.newActivityArgs(activity);
            args.addProperty("standaloneScreen", standalone);
            TickeosLibraryInternal.insertInvocation(activity, new InvocationEvent(2,
                    "showProductListScreen", exception, args, InvocationGson.newActivityResult(true, requestCode)));
        }

    }

    // Looks up the stored category tree and opens that category's product list. If no tree is
    // stored or the category is missing, it falls back to the full product list.
    public static int showProductListScreenByCategoryId(Activity activity, boolean standalone, TICKeosCategoryIdentifier categoryIdentifier) {
        TickeosLibraryInternal.init(activity);
        // Converts the public identifier into the internal CategoryIdentifier that
        // CategoryTreeHelper uses to search.
        CategoryIdentifier mCategoryIdentifier = new CategoryIdentifier(categoryIdentifier.getIdentifier(), categoryIdentifier.getType());

        // The license check comes before the tree is read, so a backend without a product list
        // throws even when a stored tree exists.
        if (!BackendManager.getActiveBackend().hasFeatureProductList()) {
            throw new MissingLicenseException("ProductList");
        }

        final String json = SharedPrefs.readString(activity, MobileShopPrefKey.CATEGORIES_TREE, null);
        final ProductEndpointResponse wrapper = GsonUtils.getGson().fromJson(json, ProductEndpointResponse.class);
        // No stored tree, as before the first product sync, so the unfiltered list is shown; that
        // call checks the license again and records its own invocation.
        if (wrapper == null) {
            // Defaulting...
            return showProductListScreen(activity, standalone);
        }

        // Searches the whole stored tree for the identifier and returns null when nothing matches,
        // which leads to the fallback below.
        Category category = CategoryTreeHelper.getCategory(wrapper.getCategoryTree(), mCategoryIdentifier);
        if (category != null) {
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (standalone) {
                builder.rootAction(LibraryAction.SHOW_PRODCUT_LIST_SCREEN);
            }
            activity.startActivityForResult(builder.showProductCategory(category).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        }

        // Defaulting...
        return showProductListScreen(activity, standalone);
    }

    // Init, then a SeasonTicketManagement license check, then the launch; standalone again only
    // adds the root action.
    public static int showSeasonTicketManagementScreen(Activity activity, boolean standalone) {
        TickeosLibraryInternal.init(activity);
        if (!BackendManager.getActiveBackend().hasFeatureSeasonTicketManagement()) {
            throw new MissingLicenseException("SeasonTicketManagement");
        }

        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (standalone) {
            builder.rootAction(LibraryAction.SHOW_SEASON_TICKET_MANAGEMENT_SCREEN);
        }
        activity.startActivityForResult(builder.showSeasonTicketManagementFragment().create(activity), LIBRARY_REQUEST_CODE);
        return LIBRARY_REQUEST_CODE;
    }

    // Needs no init. It throws TicketNotFoundException both for an unknown purchase id and for a
    // ticket whose template has not been downloaded yet, since the ticket screen cannot show it
    // without the template.
    public static void showTicket(Context context, String purchaseId) throws TicketNotFoundException {
        TicketMetaPeer ticketMetaPeer = new TicketMetaPeer(DatabaseProvider.getInstance(context));
        BaseTicketMeta ticket = ticketMetaPeer.getTicketById(purchaseId);
        if (ticket == null || !ticket.hasTemplate()) {
            throw new TicketNotFoundException(purchaseId);
        }

        Intent intent = new Intent(context, TickeosTicketActivity.class);
        // CLEAR_TOP reuses an existing ticket activity in the task and removes whatever sits above
        // it, instead of stacking a second ticket screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The ticket activity finds the ticket by purchase id under the plain "ticket" key, so
        // this key and the reader must stay the same.
        intent.putExtra("ticket", purchaseId);
        context.startActivity(intent);
    }

    // Unlike the other launchers, this one goes through TickeosLibraryInternal.showScreen with a
    // Bundle naming the action, and returns whatever request code showScreen reports.
    public static int showTicketListScreen(Activity activity) {
        TickeosLibraryInternal.init(activity);

        Bundle bundle = new Bundle();
        bundle.putSerializable(DATA_ACTION, LibraryAction.SHOW_TICKET_LIST_SCREEN);
        return TickeosLibraryInternal.showScreen(activity, bundle, true);
    }

    /**
     * @see #syncManifest(Context, boolean)
     * @deprecated
     */
    @Deprecated
    public static boolean syncProducts(Context context, boolean manual) {
        return syncManifest(context, manual);
    }

    // Always asks for an incremental sync (completeRefresh false) and records the call under the
    // name "syncProducts" in finally, whether it returns or throws.
    public static boolean syncManifest(Context context, boolean manual) {
        boolean result = false;
        final boolean completeRefresh = false;
        Throwable exception = null;
        try {
            result = TickeosLibraryInternal.syncManifest(context, manual, completeRefresh);
            return result;
        } catch (RuntimeException e) {
            exception = e;
            throw e;
        } finally {
            // The manual flag is recorded under the "silent" argument name; completeRefresh is
            // recorded as the fixed false used above.
            JsonObject args = InvocationGson.newContextArgs(context);
            args.addProperty("silent", manual);
            args.addProperty("completeRefresh", false);
            JsonObject resultValue = InvocationGson.newResult(result);
            TickeosLibraryInternal.insertInvocation(context, new InvocationEvent(3, "syncProducts",
                    exception, args, resultValue));
        }

    }

    // The short form always forces the sync by passing forced=true to the full overload.
    public static boolean syncTickets(Context context, boolean manual) {
        return syncTickets(context, manual, true);
    }

    // Changes client name and API key on the backend object that BackendManager returns, after
    // rejecting unknown keys with IllegalArgumentException. Whether the change lasts beyond that
    // object depends on BackendManager.
    public static void updateBackend(Context context, String backendKey, String clientName, String APIKey) {
        Backend backend = BackendManager.getBackend(context, backendKey);

        if (backend == null) {
            throw new IllegalArgumentException("no such backend: " + backendKey);
        }

        backend.setClientName(clientName);
        backend.setAPIKey(APIKey);
    }

    // Records the call in finally. The result is logged as true every time, so a failure shows
    // only through the exception field before the exception is rethrown.
    public static void updateOverviewList(Context context) {
        Throwable exception = null;
        try{
            TickeosLibraryInternal.updateOverviewList(context);

        }catch (RuntimeException e) {
            exception = e;
            throw e;
        } finally {
            JsonObject args = InvocationGson.newContextArgs(context);
            JsonObject resultValue = InvocationGson.newResult(true);
            TickeosLibraryInternal.insertInvocation(context, new InvocationEvent(3, "updateOverviewList",
                    exception, args, resultValue));
        }

    }

    /**
     * Requests the download of ticket templates by the given purchase IDs.
     * @param context Context is needed
     * @param purchaseIds the list of purchase IDs to download
     */
    public static boolean downloadTicketTemplates(final Context context, final ArrayList<String> purchaseIds) {
        // Batch form used by the retry dialog; the ids are passed on as given, without any check
        // here.
        return TickeosLibraryInternal.downloadTicketTemplates(context, purchaseIds);
    }

    /**
     * Gets the Storage with the given storageId
     * @param context Context is needed!
     * @param storageId the ID of the storage to get
     * @param callback a callback will soon deliver the result
     */
    public static void getFromCustomerStorage(@NonNull final Context context, @NonNull final String storageId,
                                       @NonNull final GetStorageCallback<Storage> callback) {
        TickeosLibraryInternal.getFromCustomerStorage(context, storageId, callback);
    }

    /**
     * Logs out the current customer.
     * @param context Context is needed!
     * @param callback a callback will notify success or failure upon logout request completion.
     */
    public static void logoutCurrentUser(@NonNull final Context context, @NonNull final LogoutCallback callback) {
        // Passes false as the second logout argument; success and failure reach the caller only
        // through callback.
        MobileShopSession.logout(context, false, callback);
    }

    /**
     * Add multiple items to the customer storage.
     * @param context Context is needed!
     * @param storageId the storageId to add the items - cannot be null or empty
     * @param values key:value map with values to add
     * @param callback callback to get the results when finished
     */
    public static void saveIntoCustomerStorage(@NonNull final Context context, @NonNull final String storageId,
                                         @NonNull final Map<String, String> values, @NonNull final SaveStorageCallback<List<StorageItem>> callback) {
        TickeosLibraryInternal.saveIntoCustomerStorage(context, storageId, values, callback);
    }

    /**
     * Requests a ticket list synchronization with the backend system.
     * @param context the Application context
     * @param manual   whether the sync was requested manually
     * @param forced   whether the sync is forced
     * @return the result of the sync request
     */
    public static boolean syncTickets(Context context, boolean manual, boolean forced) {
        // The fourth argument is always false from this public entry point, so callers cannot
        // enable whatever TickeosLibraryInternal ties to it.
        return TickeosLibraryInternal.syncTickets(context, manual, forced, false);

    }

    /**
     * Shows up the ticket list
     * @param activity the activity launching things
     * @param rootScreen pass TRUE for starting the ticket list as root screen
     * @return result
     */
    public static int showTicketListScreen(Activity activity, boolean rootScreen) {
        // As root, the list is launched directly through the builder with a root action. Otherwise
        // the call falls through to the Bundle-based showScreen path of the one-argument overload.
        if (rootScreen) {
            TickeosLibraryInternal.init(activity);
            activity.startActivityForResult(new TickeosIntentBuilder().rootAction(LibraryAction.SHOW_TICKET_LIST_SCREEN).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        }

        return showTicketListScreen(activity);
    }




    // Opens the ticket list on a given tab: the builder writes the tab choice into its data
    // Bundle, which showScreen then acts on.
    public static int showTicketListScreen(Activity activity, TicketListTabId tabId) {
        TickeosLibraryInternal.init(activity);
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        builder.showTicketsTab(tabId);
        return TickeosLibraryInternal.showScreen(activity, builder.createData(), true);
    }

    // Variant for simple product data that matches only on the TMS identifier, through
    // TickeosLibraryProductPresetMatcher. There is no web-view shortcut here, unlike the full-data
    // overload.
    public static boolean purchaseableProduct(Context context, TICKeosMobileShopSimpleProductData data) {
        boolean result = false;
        Throwable exception = null;
        String id = null;
        try {
            TickeosLibraryInternal.init(context);
            // id is set before matching so that the recorded event carries the identifier even if
            // the matcher throws.
            id = data.getTMSIdentifier();
            final TickeosLibraryProductPresetMatcher tickeosLibraryProductPresetMatcher = new TickeosLibraryProductPresetMatcher(context, id);
            result = tickeosLibraryProductPresetMatcher.isExistingProduct();
            return result;
        } catch (RuntimeException e) {
            exception = e;
            throw e;
        } finally {
            // The code in the finally block will be executed, even if the try block throws an exception
            JsonObject args = InvocationGson.newContextArgs(context);
            if (id != null) {
                args.add("ident", InvocationGson.getGson().toJsonTree(id));
            }
            args.add("simpleProductData", InvocationGson.newObjectInfo(data));
            TickeosLibraryInternal.insertInvocation(context, new ProductInvocationEvent(1,
                    "purchaseableProduct", args,
                    new JsonPrimitive(result), exception));
        }

    }

    // Opens a simple product without any matching or license check, and records the attempt in
    // finally as the other showProduct overloads do.
    public static int showProduct(Activity activity, TICKeosMobileShopSimpleProductData data, boolean standalone) {
        Throwable exception = null;
        TickeosLibrarySimpleProduct product = null;
        try {
            TickeosLibraryInternal.init(activity);
            product = new TickeosLibrarySimpleProduct(data);
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (standalone) {
                builder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            activity.startActivityForResult(builder.showProduct(product).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            exception = ex;
            throw ex;
        } finally {
            // The code in the finally block will be executed, even if the try block throws an exception
            JsonObject args = InvocationGson.newActivityArgs(activity);
            if (product != null) {
                args.add("libProd", InvocationGson.getGson().toJsonTree(product, TickeosLibrarySimpleProduct.class));
            }
            args.add("simpleProductData", InvocationGson.newObjectInfo(data));
            args.add("standaloneScreen", new JsonPrimitive(standalone));
            // No existence check ran, so the recorded result value is false rather than a matcher
            // outcome.
            JsonObject resultValue = InvocationGson.newResult(false);
            resultValue.addProperty("result", 0);
            TickeosLibraryInternal.insertInvocation(activity,
                    new ProductInvocationEvent(2,
                            "showProduct", args, resultValue, exception));
        }
    }

    /**
     * Requests the display of a product by it's <b>External Product Reference Data</b>.
     * @param activity where the library comes from
     * @param relationData the external product reference launch data
     * @param standalone true if our library should be started with a fresh NavBar
     * @return the request code of the started activity
     */
    public static int showProduct(Activity activity, TICKeosMobileShopRelationData relationData, boolean standalone) {
        // Builds an ExternalProductIdentifier from reference, path and service, and opens the
        // product screen that resolves it. The attempt is recorded in finally.
        Throwable exception = null;
        ExternalProductIdentifier externalProductIdentifier = null;

        try {
            TickeosLibraryInternal.init(activity);
            String tmsService = relationData.getTMSService();
            // A null or empty service falls back to the active backend's default service. For
            // example, relation data with service "" uses getExternalProductServiceFallback().
            if(tmsService == null || TextUtils.isEmpty(tmsService)){
                tmsService = BackendManager.getActiveBackend().getExternalProductServiceFallback();
            }
            externalProductIdentifier = new ExternalProductIdentifier(relationData.getTMSReference(), relationData.getTMSPath(), tmsService);
            TickeosIntentBuilder builder = new TickeosIntentBuilder();
            if (standalone) {
                builder.rootAction(LibraryAction.SHOW_PRODUCT_SCREEN);
            }
            activity.startActivityForResult(builder.showProduct(externalProductIdentifier).create(activity), LIBRARY_REQUEST_CODE);
            return LIBRARY_REQUEST_CODE;
        } catch (RuntimeException ex) {
            exception = ex;
            throw ex;
        } finally {
            // The code in the finally block will be executed, even if the try block throws an exception
            JsonObject args = InvocationGson.newActivityArgs(activity);
            if (externalProductIdentifier != null) {
                args.add("prodIdent", InvocationGson.getGson().toJsonTree(externalProductIdentifier, ExternalProductIdentifier.class));
            }
            args.add("relationData", InvocationGson.newObjectInfo(relationData));
            args.add("standaloneScreen", new JsonPrimitive(standalone));
            // The recorded result is a fixed true, because nothing here checks that the external
            // product exists.
            JsonObject resultValue = InvocationGson.newResult(true);
            resultValue.addProperty("result", 0);
            TickeosLibraryInternal.insertInvocation(activity,
                    new ProductInvocationEvent(2,
                            "showProduct", args, resultValue, exception));
        }
    }

    // Screens and actions the library can open. Values are passed as Serializable extras or
    // builder root actions, and enums serialize by name, so renaming a constant changes what
    // senders and receivers agree on.
    public enum LibraryAction {
        SHOW_DASHBOARD,
        SHOW_PRODUCT_SCREEN,
        SHOW_INFO_SCREEN,
        SHOW_PERSONAL_DATA_SCREEN,
        SHOW_PAYMENT_METHODS_SCREEN,
        SHOW_CHANGE_LOGIN_CREDENTIALS_SCREEN,
        SHOW_LOGIN_SCREEN,
        SHOW_TCONNECTBROWSER_SCREEN,
        SHOW_PRODCUT_LIST_SCREEN,
        SHOW_TICKET_LIST_SCREEN,
        SHOW_REQUEST_RECEIPT,
        SHOW_SEASON_TICKET_MANAGEMENT_SCREEN,
        /**
         * Unlike the SHOW_* values, this one enters a tab within a screen rather than opening a
         * screen of its own.
         */
        ENTER_TAB
    }
}
