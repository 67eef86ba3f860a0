package de.rendavia.mticket.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import de.rendavia.mticket.LogoutCallback;
import de.rendavia.mticket.exception.NoUsernameException;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.login.Authorization;
import de.rendavia.mticket.peer.storage.StorageRepositoryImpl;
import de.rendavia.mticket.sharedprefs.MobileShopPrefKey;
import de.rendavia.mticket.sharedprefs.SharedPrefs;

/**
 * The customer session, kept in the shared preferences: how it was started, the user name, the
 * access token the backend handed out at login, and whether the user confirmed purchasing.
 */
public final class MobileShopSession {

    private MobileShopSession() {
    }

    public static MobileShopAuthType getAuthType(Context context) {
        return MobileShopAuthType.valueOf(SharedPrefs.readString(context,
                MobileShopPrefKey.SESSION_AUTH_TYPE, MobileShopAuthType.NONE.name()));
    }

    /** Stores a login: its type, the user name and the backend's access token. */
    public static void setSession(Context context, MobileShopAuthType authType, String username, String accessToken) {
        SharedPrefs.saveString(context, MobileShopPrefKey.SESSION_AUTH_TYPE, authType.name());
        SharedPrefs.saveString(context, MobileShopPrefKey.SESSION_USERNAME, username);
        SharedPrefs.saveString(context, MobileShopPrefKey.SESSION_ACCESS_TOKEN, accessToken);
    }

    public static void setTConnectAccessToken(Context context, String accessToken, String email,
                                              String firstName, String lastName) {
        setSession(context, MobileShopAuthType.TCONNECT, email, accessToken);
        SharedPrefs.saveString(context, MobileShopPrefKey.SESSION_TCONNECT_USERNAME,
                ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim());
    }

    public static void setAnonymous(Context context, boolean anonymous) {
        SharedPrefs.saveString(context, MobileShopPrefKey.SESSION_AUTH_TYPE,
                (anonymous ? MobileShopAuthType.ANONYMOUS : MobileShopAuthType.NONE).name());
    }

    public static String getAccessToken(Context context) {
        return SharedPrefs.readString(context, MobileShopPrefKey.SESSION_ACCESS_TOKEN, null);
    }

    public static boolean isAuthenticated(Context context) {
        return isCurrentAuthTypeRegistered(context) && getAccessToken(context) != null;
    }

    public static boolean isCurrentAuthTypeRegistered(Context context) {
        MobileShopAuthType type = getAuthType(context);
        return type == MobileShopAuthType.USER_PASSWORD || type == MobileShopAuthType.AUTHORIZATION
                || type == MobileShopAuthType.TCONNECT;
    }

    public static boolean isRegisteredAndAuthenticated(Context context) {
        return isAuthenticated(context);
    }

    public static String getUsername(Context context) throws NoUsernameException {
        String username = SharedPrefs.readString(context, MobileShopPrefKey.SESSION_USERNAME, null);
        if (username == null) {
            throw new NoUsernameException();
        }
        return username;
    }

    public static void updateUsername(Context context, String username) {
        SharedPrefs.saveString(context, MobileShopPrefKey.SESSION_USERNAME, username);
    }

    public static String getTconnectUsername(Context context) {
        return SharedPrefs.readString(context, MobileShopPrefKey.SESSION_TCONNECT_USERNAME, null);
    }

    public static boolean hasUserConfirmedPurchase(Context context) {
        return SharedPrefs.readBoolean(context, MobileShopPrefKey.SESSION_PURCHASE_CONFIRMED, false);
    }

    public static void setPurchaseConfirmation(Context context, boolean confirmed) {
        SharedPrefs.saveBoolean(context, MobileShopPrefKey.SESSION_PURCHASE_CONFIRMED, confirmed);
    }

    /**
     * Withdraws the purchase confirmation, unless the user chose to keep it (the confirm-purchase
     * setting) and force is false.
     */
    public static void revokePurchaseConfirmation(Context context, boolean force) {
        if (force || !SharedPrefs.readBoolean(context, MobileShopPrefKey.CHECKBOX_CONFIRM_PURCHASE, false)) {
            setPurchaseConfirmation(context, false);
        }
    }

    /**
     * Ends the session (automatic: the backend refused the session, not the user's choice), then
     * cleans up after the customer (LogoutTask) and reports on the main thread.
     */
    public static void logout(Context context, boolean automatic, LogoutCallback callback) {
        SharedPrefs.removeValue(context, MobileShopPrefKey.SESSION_AUTH_TYPE);
        SharedPrefs.removeValue(context, MobileShopPrefKey.SESSION_ACCESS_TOKEN);
        SharedPrefs.removeValue(context, MobileShopPrefKey.SESSION_TCONNECT_USERNAME);
        SharedPrefs.removeValue(context, MobileShopPrefKey.SESSION_PURCHASE_CONFIRMED);
        Context appContext = context.getApplicationContext();
        new LogoutCleanUpUseCaseImpl(appContext, new StorageRepositoryImpl(appContext)).logout(callback);
    }

    /**
     * Stores the login the backend granted (its first authorization's token) and reports on the
     * main thread; a login without authorization is an error.
     */
    public static void asyncLogin(Context context, String username, List<Authorization> authorizations,
                                  boolean stayLoggedIn, LoginCallback callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (authorizations == null || authorizations.isEmpty()) {
            mainHandler.post(() -> callback.onLoginError(new IllegalStateException("login without authorization")));
            return;
        }
        setSession(context, MobileShopAuthType.USER_PASSWORD, username, authorizations.get(0).getToken());
        mainHandler.post(() -> {
            TickeosLibraryInternal.notifyListenerUserLoggedIn();
            callback.onLoginSuccess();
        });
    }
}
