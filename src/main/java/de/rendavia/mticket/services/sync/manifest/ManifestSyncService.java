package de.rendavia.mticket.services.sync.manifest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import de.rendavia.mticket.MessagesChecker;
import de.rendavia.mticket.buyticket.category.CategoryRepositoryImpl;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.model.product.ProductPreset;
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.rendavia.mticket.peer.product.ProductPresetPeer;
import de.rendavia.mticket.request.BaseHttpResponse;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.product.PersonalTopSellerRequest;
import de.rendavia.mticket.request.product.ProductEndpointResponse;
import de.rendavia.mticket.request.product.ProductPresetRequest;
import de.rendavia.mticket.request.product.ProductRequest;
import de.rendavia.mticket.session.MobileShopSession;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/**
 * Syncs the catalogue in the background, one run at a time: the products with their category tree
 * (products into ProductPeer, the tree into SharedPrefs CATEGORIES_TREE), the manifest's messages
 * (into MessagesChecker and SharedPrefs MANIFEST_MESSAGES), the Tickeos Connect servers, the product
 * presets and, for a logged-in customer, the personal top sellers. The product sync listeners hear
 * the outcome on the main thread; the last sync date is kept in uptime millis (see getLastManifestSyncDate).
 */
public class ManifestSyncService {
    private static final String TAG = "ManifestSyncService";
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static volatile boolean sRunning;

    private ManifestSyncService() {
    }

    public static boolean isRunning(Context context) {
        return sRunning;
    }

    /**
     * Starts a sync unless one is running; returns whether it started. Each sync replaces the
     * whole catalogue, so a manual or complete refresh runs the same way as an automatic one.
     */
    public static synchronized boolean start(Context context) {
        if (sRunning) {
            return false;
        }
        sRunning = true;
        final Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            int failure;
            try {
                failure = sync(appContext);
            } catch (RuntimeException | InterruptedException e) {
                LogCat.e(TAG, "product sync failed: " + e);
                failure = HttpResponseStatus.UNKNOWN_ERROR;
            }
            sRunning = false;
            final int result = failure;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result == 0) {
                    TickeosLibraryInternal.notifyListenerProductSyncFinished();
                } else {
                    TickeosLibraryInternal.notifyListenerProductSyncFailed(result);
                }
            });
        });
        return true;
    }

    /** Runs the whole sync on the calling thread; returns 0 or the failing status code. */
    static int sync(Context context) throws InterruptedException {
        BaseHttpResponse<ProductEndpointResponse> products = new ProductRequest(context).execute();
        if (!products.isSuccessful()) {
            LogCat.w(TAG, "product sync failed: " + products.getHttpResponseStatus());
            return Math.max(1, products.getHttpResponseStatus().getStatusCode());
        }
        DatabaseProvider db = DatabaseProvider.getInstance(context);
        new ProductPeer(db).replaceAll(products.getResult().getProducts());
        SharedPrefs.saveString(context, MobileShopPrefKey.CATEGORIES_TREE, products.getResult().getCategoriesJsonArray());
        SharedPrefs.saveString(context, MobileShopPrefKey.MANIFEST_MESSAGES, GsonUtils.getGson().toJson(products.getResult().getMessages()));
        MessagesChecker.getInstance().setMessages(products.getResult().getMessages());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> MainComponentLocator
                .getMainComponent(context).getTConnectRepository().addTConnectServerList(products.getResult().getTConnectServers(), continuation));

        BaseHttpResponse<List<ProductPreset>> presets = new ProductPresetRequest(context).execute();
        if (presets.isSuccessful()) {
            new ProductPresetPeer(db).replaceAll(presets.getResult());
        }
        List<BasePersonalTopSeller> topSellers = new ArrayList<>();
        boolean topSellersLoaded = true;
        if (MobileShopSession.isAuthenticated(context)) {
            BaseHttpResponse<List<BasePersonalTopSeller>> answer = new PersonalTopSellerRequest(context).execute();
            if (answer.isSuccessful()) {
                topSellers = answer.getResult();
            } else {
                topSellersLoaded = false;
            }
        }
        if (topSellersLoaded) {
            new PersonalTopSellerPeer(db).replaceAll(topSellers);
        }

        SharedPrefs.saveLong(context, MobileShopPrefKey.LAST_MANIFEST_SYNC, SystemClock.uptimeMillis());
        CategoryRepositoryImpl.notifyCategoriesChanged();
        return 0;
    }
}
