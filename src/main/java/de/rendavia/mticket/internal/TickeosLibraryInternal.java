/*
 * Holds the library's process-wide state in static fields for the public API and the screens. init
 * reloads the backends on every call but builds DI and the drawable cache only once, guarded by a
 * flag under the class lock. The listener lists are copy-on-write lists that the notify methods
 * and other parts of the library walk to report events. Host intents and external trackers are
 * stored per backend key and read for whichever backend is active. The remaining methods start
 * sync and download services, use customer storage, request customer data and read valid purchases
 * from the local database.
 */
package de.rendavia.mticket.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import de.rendavia.mticket.TICKeosMobileShopPurchaseWithProductData;
import de.rendavia.mticket.TICKeosMobileShopPurchaseWithSimpleProductData;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosIntentBuilder;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryExternalTracker;
import de.rendavia.mticket.TickeosLibraryLoginEventListener;
import de.rendavia.mticket.TickeosLibraryProductSyncEventListener;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryResourceDownloadListener;
import de.rendavia.mticket.helper.ResourceUtils;
import androidx.core.content.ContextCompat;
import android.graphics.drawable.Drawable;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.TickeosLibraryTicketSyncEventListener2;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.buyticket.product.ExternalProductReceiver;
import de.rendavia.mticket.cache.UrlDrawableCache;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.product.ProductPreset;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.storage.Storage;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.InvocationPeer;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.rendavia.mticket.peer.product.ProductPresetPeer;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.customer.CustomerDataRequest;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.peer.storage.StorageRepositoryImpl;
import de.rendavia.mticket.peer.storage.StorageRepository;
import de.rendavia.mticket.peer.storage.GetStorageCallback;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.request.customer.CustomerDataRequestCallback;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's engine behind {@link TickeosLibrary}: initialisation, the host's listeners and
 * intents, and the screen launchers. Methods of the sync, storage, purchase-data and invocation
 * areas forward to those areas' classes.
 */
public final class TickeosLibraryInternal {

    /** Set by {@link TickeosLibrary#setDrawerToggleIsBackButton}, read by the activity. */
    public static boolean sActionBarDrawerToggleIsBackButton = false;

    /** The initialised library (DI); set by {@link #init}. */
    public static MobileShopLibrary mobileShopLibrary;

    /**
     * Read and written only inside the synchronized init.
     */
    private static boolean sInitialized;
    /**
     * These flags are package-visible, and this class only ever sets them to true: for products
     * when a product sync finishes, for tickets when a ticket sync is started.
     */
    static boolean sHasSyncedProducts;
    static boolean sHasSyncedTickets;

    /**
     * Copy-on-write lists let a listener add or remove itself during a notification loop; the
     * running loop still sees the list as it was when it began.
     */
    private static final List<ExternalProductReceiver> sExternalProductReceivers = new CopyOnWriteArrayList<>();
    private static final List<TickeosLibraryLoginEventListener> sLoginEventListeners = new CopyOnWriteArrayList<>();
    private static final List<TickeosLibraryProductSyncEventListener> sProductSyncEventListeners = new CopyOnWriteArrayList<>();
    private static final List<TickeosLibraryPurchaseEventListener> sPurchaseEventListeners = new CopyOnWriteArrayList<>();
    private static final List<TickeosLibraryTicketDownloadEventListener> sTicketDownloadEventListeners = new CopyOnWriteArrayList<>();
    private static final List<TickeosLibraryTicketSyncEventListener2> sTicketSyncEventListeners = new CopyOnWriteArrayList<>();
    private static final List<TickeosLibraryResourceDownloadListener> sResourceDownloadListeners = new CopyOnWriteArrayList<>();

    // host intents and trackers, per backend key
    private static final Map<String, Intent> sJourneyPlannerIntents = new HashMap<>();
    /**
     * Each map holds one value per backend key, and setting it again for the same key replaces the
     * earlier value.
     */
    private static final Map<String, Intent> sLocationPickerIntents = new HashMap<>();
    private static final Map<String, Intent> sProductListIntents = new HashMap<>();
    private static final Map<String, Intent> sTicketListIntents = new HashMap<>();
    /**
     * The trackers are kept here as well as handed to Tracking, so getExternalTracker can answer
     * for the active backend.
     */
    private static final Map<String, TickeosLibraryExternalTracker> sExternalTrackers = new HashMap<>();

    private TickeosLibraryInternal() {
    }

    /**
     * Loads the backends, starts DI and the drawable cache. Safe to call any number of times.
     */
    public static synchronized void init(Context context) {
        // Everything built below gets the application context, so no activity is retained.
        Context appContext = context.getApplicationContext();
        // This runs outside the flag, so the backends are loaded again on every call.
        BackendManager.initBackends(appContext);
        if (!sInitialized) {
            // If initialize throws, the flag is not set yet, and the next init call tries again.
            mobileShopLibrary = MobileShopLibraryFactory.INSTANCE.initialize(appContext);
            UrlDrawableCache.initDefault(appContext);
            sInitialized = true;
        }
        // Shortcuts are refreshed on every call, after the backends are loaded.
        ApplicationShortcutHandler.updateTicketShortcuts(appContext);
    }

    // ---------------------------------------------------------------------------------------------
    // listeners

    private static <T> boolean add(List<T> list, T listener) {
        // The checks short-circuit: a null listener or one already in the list is refused, and the
        // result is true only when the listener was added. E.g. adding the same receiver twice
        // gives true, then false.
        return listener != null && !list.contains(listener) && list.add(listener);
    }

    public static boolean addExternalProductReceiver(ExternalProductReceiver receiver) {
        return add(sExternalProductReceivers, receiver);
    }

    public static boolean removeExternalProductReceiver(ExternalProductReceiver receiver) {
        // The result tells whether the receiver was in the list.
        return sExternalProductReceivers.remove(receiver);
    }

    public static List<ExternalProductReceiver> getExternalProductReceivers() {
        // This is the live list, not a copy, so changes to it change what the library sees.
        return sExternalProductReceivers;
    }

    public static boolean addLoginEventListener(TickeosLibraryLoginEventListener listener) {
        return add(sLoginEventListeners, listener);
    }

    public static boolean removeLoginEventListener(TickeosLibraryLoginEventListener listener) {
        return sLoginEventListeners.remove(listener);
    }

    public static boolean addProductSyncEventListener(TickeosLibraryProductSyncEventListener listener) {
        return add(sProductSyncEventListeners, listener);
    }

    public static boolean removeProductSyncEventListener(TickeosLibraryProductSyncEventListener listener) {
        return sProductSyncEventListeners.remove(listener);
    }

    public static boolean addPurchaseEventListener(TickeosLibraryPurchaseEventListener listener) {
        return add(sPurchaseEventListeners, listener);
    }

    public static boolean removePurchaseEventListener(TickeosLibraryPurchaseEventListener listener) {
        return sPurchaseEventListeners.remove(listener);
    }

    public static boolean addTicketDownloadEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return add(sTicketDownloadEventListeners, listener);
    }

    public static boolean removeTicketDownloadEventListener(TickeosLibraryTicketDownloadEventListener listener) {
        return sTicketDownloadEventListeners.remove(listener);
    }

    public static boolean addTicketSyncEventListener(TickeosLibraryTicketSyncEventListener2 listener) {
        return add(sTicketSyncEventListeners, listener);
    }

    public static boolean removeTicketSyncEventListener(TickeosLibraryTicketSyncEventListener2 listener) {
        return sTicketSyncEventListeners.remove(listener);
    }

    /** The ticket sync listeners, for the ticket sync to report to. */
    public static List<TickeosLibraryTicketSyncEventListener2> getTicketSyncEventListeners() {
        return sTicketSyncEventListeners;
    }

    /** The template download listeners, for the ticket download to report to. */
    public static List<TickeosLibraryTicketDownloadEventListener> getTicketDownloadEventListeners() {
        return sTicketDownloadEventListeners;
    }

    public static void notifyListenerUserLoggedIn() {
        // Listeners run on the caller's thread in the order they were added.
        for (TickeosLibraryLoginEventListener listener : sLoginEventListeners) {
            listener.onUserLoggedIn();
        }
    }

    public static void notifyListenerUserLoggedOut() {
        for (TickeosLibraryLoginEventListener listener : sLoginEventListeners) {
            listener.onUserLoggedOut();
        }
    }

    public static void notifyListenerProductSyncFinished() {
        // The flag is set before the listeners run, so a listener calling hasSyncedProducts
        // already gets true.
        sHasSyncedProducts = true;
        for (TickeosLibraryProductSyncEventListener listener : sProductSyncEventListeners) {
            listener.onProductSyncFinished();
        }
    }

    public static void notifyListenerProductSyncFailed(int errorCode) {
        // A failed sync leaves sHasSyncedProducts as it was.
        for (TickeosLibraryProductSyncEventListener listener : sProductSyncEventListeners) {
            listener.onProductSyncFailed(errorCode);
        }
    }

    public static void notifyListenerPurchaseFinished(boolean hasTickets, boolean hasCredits) {
        for (TickeosLibraryPurchaseEventListener listener : sPurchaseEventListeners) {
            listener.onPurchaseFinished(hasTickets, hasCredits);
        }
    }

    public static void notifyListenerPurchaseInterrupted() {
        for (TickeosLibraryPurchaseEventListener listener : sPurchaseEventListeners) {
            listener.onPurchaseInterrupted();
        }
    }

    public static void addResourceDownloadListener(TickeosLibraryResourceDownloadListener listener) {
        // A listener already in the list is skipped, and the caller gets no result saying whether
        // it was added.
        if (!sResourceDownloadListeners.contains(listener)) {
            sResourceDownloadListeners.add(listener);
        }
    }

    public static void removeResourceDownloadListener(TickeosLibraryResourceDownloadListener listener) {
        sResourceDownloadListeners.remove(listener);
    }

    /**
     * The drawable of the app's resources with the given name, or null.
     */
    public static Drawable getDrawableByIdentifier(Context context, String identifier) {
        // A null name, or a name with no drawable, gives id 0 and so null without calling
        // ContextCompat.
        int id = identifier == null ? 0 : ResourceUtils.getIdentifier(context.getResources(), identifier, "drawable");
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }

    public static void notifyListenerResourceDownloaded(Resource resource, File file) {
        for (TickeosLibraryResourceDownloadListener listener : sResourceDownloadListeners) {
            listener.onResourceDownloaded(resource, file);
        }
    }

    public static void notifyListenerResourceDownloadFinished(boolean success) {
        for (TickeosLibraryResourceDownloadListener listener : sResourceDownloadListeners) {
            listener.onResourceDownloadFinished(success);
        }
    }

    /**
     * True once any product sync has finished in this process.
     */
    public static boolean hasSyncedProducts() {
        return sHasSyncedProducts;
    }

    /**
     * True once a ticket sync has been started in this process, whether or not it has finished.
     */
    public static boolean hasSyncedTickets() {
        return sHasSyncedTickets;
    }

    // ---------------------------------------------------------------------------------------------
    // host intents and tracker

    public static boolean setJourneyPlannerIntent(Context context, String backendKey, Intent intent) {
        // HashMap.put returns the earlier value, so the result is true when no intent (or null)
        // was stored for the key, and false when one was replaced.
        return sJourneyPlannerIntents.put(backendKey, intent) == null;
    }

    public static Intent getJourneyPlannerIntent() {
        // The lookup uses the active backend's key at call time, so switching backends switches
        // the intent; it gives null when none was set for that backend.
        return sJourneyPlannerIntents.get(BackendManager.getActiveBackend().getKey());
    }

    public static void setLocationPickerIntent(Context context, String backendKey, Intent intent) {
        sLocationPickerIntents.put(backendKey, intent);
    }

    public static Intent getLocationPickerIntent() {
        return sLocationPickerIntents.get(BackendManager.getActiveBackend().getKey());
    }

    public static void setProductListIntent(Context context, String backendKey, Intent intent) {
        sProductListIntents.put(backendKey, intent);
    }

    public static Intent getProductListIntent() {
        return sProductListIntents.get(BackendManager.getActiveBackend().getKey());
    }

    public static void setTicketListIntent(Context context, String backendKey, Intent intent) {
        sTicketListIntents.put(backendKey, intent);
    }

    public static Intent getTicketListIntent() {
        return sTicketListIntents.get(BackendManager.getActiveBackend().getKey());
    }

    public static void setExternalTrackerForBackend(Context context, String backendKey, TickeosLibraryExternalTracker tracker) {
        // The tracker is stored under the given key and also registered with Tracking under the
        // same key.
        sExternalTrackers.put(backendKey, tracker);
        Tracking.setTracker(backendKey, tracker);
    }

    public static TickeosLibraryExternalTracker getExternalTracker() {
        // Gives null when no tracker was set for the active backend.
        return sExternalTrackers.get(BackendManager.getActiveBackend().getKey());
    }

    // ---------------------------------------------------------------------------------------------
    // screens

    /**
     * Shows the screen named by the data bundle: in the activity itself when it is the library's
     * activity, else by starting it (as root screen when asRoot is set).
     *
     * @return the request code of the started activity, or 0 when shown in place
     */
    public static int showScreen(Activity activity, Bundle data, boolean asRoot) {
        // getSerializable gives null when the bundle has no action, and a value of another type
        // fails the cast with ClassCastException.
        TickeosLibrary.LibraryAction action = (TickeosLibrary.LibraryAction) data.getSerializable(TickeosLibrary.DATA_ACTION);
        // Inside the library's own activity the screen is shown there and no activity is started,
        // which is why 0 is returned.
        if (activity instanceof TickeosActivity) {
            ((TickeosActivity) activity).showScreen(action, data, true);
            return 0;
        }
        Intent intent = new Intent(activity, TickeosActivity.class);
        intent.putExtra(TickeosLibrary.EXTRA_DATA, data);
        if (asRoot) {
            // Only with asRoot does the intent also carry the action as EXTRA_ROOT_ACTION; the
            // full bundle goes in EXTRA_DATA either way.
            intent.putExtra(TickeosIntentBuilder.EXTRA_ROOT_ACTION, action);
        }
        // The result reaches the host's onActivityResult under LIBRARY_REQUEST_CODE, the same code
        // this method returns.
        activity.startActivityForResult(intent, TickeosLibrary.LIBRARY_REQUEST_CODE);
        return TickeosLibrary.LIBRARY_REQUEST_CODE;
    }

    public static int showLoginScreen(Activity activity, boolean standalone) {
        // init runs first, so the backends and DI exist even if the host never called init.
        init(activity);
        TickeosIntentBuilder builder = new TickeosIntentBuilder();
        if (standalone) {
            // Only a standalone login sets the login action as the root action.
            builder.rootAction(TickeosLibrary.LibraryAction.SHOW_LOGIN_SCREEN);
        }
        activity.startActivityForResult(builder.showLogin().create(activity), TickeosLibrary.LIBRARY_REQUEST_CODE);
        return TickeosLibrary.LIBRARY_REQUEST_CODE;
    }

    public static boolean isUserLoggedIn(Context context) {
        return MobileShopSession.isAuthenticated(context);
    }

    // ---------------------------------------------------------------------------------------------
    // Methods of other areas (ticket sync and download, manifest sync, customer storage and data,
    // purchase data, invocation records). Each area fills its method.

    public static boolean syncManifest(Context context, boolean manual, boolean completeRefresh) {
        // init runs before the service starts, so the manifest sync works on loaded backends.
        init(context);
        return ManifestSyncService.start(context);
    }

    /**
     * Brings the ticket overview up to date: a forced sync, then the missing templates.
     */
    public static void updateOverviewList(Context context) {
        // The "|=" keeps the flag true once it is set; a sync that does not start leaves it
        // unchanged.
        sHasSyncedTickets |= de.rendavia.mticket.services.sync.tickets.TicketSyncService.start(context, true, true);
    }

    public static boolean syncTickets(Context context, boolean manual, boolean forced, boolean showNoTicketError) {
        // forced is passed through, and the third argument is false here where updateOverviewList
        // passes true.
        boolean started = de.rendavia.mticket.services.sync.tickets.TicketSyncService.start(context, forced, false);
        sHasSyncedTickets |= started;
        return started;
    }

    /**
     * Downloads the templates of all stored tickets that have none yet.
     */
    public static boolean downloadTicketTemplates(Context context) {
        // Same service as the overload below, with null in place of a list of purchase ids.
        return de.rendavia.mticket.services.sync.tickets.TicketDownloadService.start(context, null);
    }

    public static boolean downloadTicketTemplates(Context context, List<String> purchaseIds) {
        return de.rendavia.mticket.services.sync.tickets.TicketDownloadService.start(context, purchaseIds);
    }

    private static StorageRepository storage(Context context) {
        // A new repository is built on each call with the application context, so nothing is
        // cached between calls.
        return new StorageRepositoryImpl(context.getApplicationContext());
    }

    public static void saveIntoCustomerStorage(Context context, String storageId, String key, String value,
                                               SaveStorageCallback<StorageItem> callback) {
        storage(context).save(storageId, new StorageItem(key, value), callback);
    }

    public static void saveIntoCustomerStorage(Context context, String storageId, Map<String, String> values,
                                               SaveStorageCallback<List<StorageItem>> callback) {
        // Each map entry becomes one item in the map's iteration order, and all items are saved
        // together as one Storage under the id; an empty map saves a Storage with no items.
        List<StorageItem> items = new ArrayList<>();
        for (Map.Entry<String, String> value : values.entrySet()) {
            items.add(new StorageItem(value.getKey(), value.getValue()));
        }
        storage(context).save(new Storage(storageId, items), callback);
    }

    public static void getFromCustomerStorage(Context context, String storageId, String key,
                                              GetStorageCallback<StorageItem> callback) {
        storage(context).getStorageItem(storageId, key, callback);
    }

    public static void getFromCustomerStorage(Context context, String storageId, GetStorageCallback<Storage> callback) {
        storage(context).getStorage(storageId, callback);
    }

    public static void deleteFromCustomerStorage(Context context, String storageId, String key,
                                                 DeleteStorageCallback callback) {
        // Deleting needs only the key, so the item is built with a null value.
        storage(context).delete(storageId, new StorageItem(key, null), callback);
    }

    public static void requestCustomerData(Context context, final CustomerDataRequestCallback callback) {
        // Without an authenticated session no request is sent, and the callback gets -2 at once on
        // the caller's thread.
        if (!MobileShopSession.isAuthenticated(context)) {
            callback.onCustomerDataRequestFailed(-2);
            return;
        }
        // Failures pass on the HTTP status code, so a failing callback receives either -2 from the
        // check above or the server's code.
        new RequestHandler<CustomerData>(new RequestResultCallback<CustomerData>() {
            @Override
            public void onSuccess(CustomerData result) {
                callback.onCustomerDataAvailable(result);
            }

            @Override
            public void onError(HttpResponseStatus status) {
                callback.onCustomerDataRequestFailed(status.getStatusCode());
            }
        }).executeWithName(new CustomerDataRequest(context), "requestCustomerData");
    }

    /** The catalogue products of the stored valid tickets, named by their buy-again action. */
    private static List<ProductIdentifier> getValidPurchaseProducts(Context context) {
        ProductPeer productPeer = new ProductPeer(DatabaseProvider.getInstance(context));
        List<ProductIdentifier> products = new ArrayList<>();
        // A ticket counts only when it is valid and can be bought again. Its next action's product
        // id is looked up with the type "product", and tickets whose product is not in the
        // catalogue are dropped. Two tickets for the same product add it twice.
        for (BaseTicketMeta ticket : new TicketMetaPeer(DatabaseProvider.getInstance(context)).getAllTickets()) {
            BaseProduct product = ticket.isValid() && ticket.canBuyAgain() ? productPeer.getProductByIdentifier(
                    new ProductIdentifier(ticket.getRebuyNextAction().getProductId(), "product")) : null;
            if (product != null) {
                // The catalogue product's own identifier is added, not the lookup key built above.
                products.add(product.getProductIdentifier());
            }
        }
        return products;
    }

    public static Collection<TICKeosMobileShopPurchaseWithProductData> getValidPurchasesWithProductData(Context context) {
        Collection<TICKeosMobileShopPurchaseWithProductData> purchases = new ArrayList<>();
        for (ProductIdentifier product : getValidPurchaseProducts(context)) {
            // Each result is a lambda that returns the identifier, so
            // TICKeosMobileShopPurchaseWithProductData has a single abstract method.
            purchases.add(() -> product);
        }
        return purchases;
    }

    /** The presets that name the product of a valid purchase. */
    public static Collection<TICKeosMobileShopPurchaseWithSimpleProductData> getValidPurchasesWithSimpleProductData(Context context) {
        List<ProductIdentifier> products = getValidPurchaseProducts(context);
        Collection<TICKeosMobileShopPurchaseWithSimpleProductData> purchases = new ArrayList<>();
        for (ProductPreset preset : new ProductPresetPeer(DatabaseProvider.getInstance(context)).getAllPresets()) {
            // contains compares with ProductIdentifier's equals. A preset is added once, however
            // many tickets share its product.
            if (products.contains(preset.getCartProduct().getProductIdentifier())) {
                // Each result only answers with the preset's id, read when the method is called.
                purchases.add(preset::getId);
            }
        }
        return purchases;
    }

    public static void insertInvocation(Context context, InvocationEvent event) {
        // A new peer is built for each insert, using the DatabaseProvider instance for the
        // context.
        new InvocationPeer(DatabaseProvider.getInstance(context)).insert(event);
    }
}
