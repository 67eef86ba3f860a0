/*
 * Wraps an in-memory java.net cookie store and mirrors its cookies with a positive max age into
 * SharedPreferences as a JSON array. A process-wide instance comes from getInstance. save does
 * nothing until init has set the preferences. mExpires records each cookie's absolute expiry in
 * epoch milliseconds: save writes that deadline, and init turns it back into a remaining max age.
 * Reading, listing and removing go straight to the inner store.
 */
package de.rendavia.mticket.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cookies the backend sets on java.net connections (e.g. its maintenance cookie), kept across
 * app starts: loaded by {@link #init} (once per application), written by {@link #save}. Session cookies (no max age) are
 * not written.
 */
public class MaintenanceCookieStore implements CookieStore {

    private static final String PREFS_NAME = "de.rendavia.mticket.cookies";
    private static final String KEY_COOKIES = "cookies";

    private static MaintenanceCookieStore sInstance;

    private final CookieStore mStore = new CookieManager().getCookieStore();
    /**
     * Absolute expiry per cookie, looked up by HttpCookie equality; a concurrent map because add
     * runs outside the synchronized methods.
     */
    private final Map<HttpCookie, Long> mExpires = new ConcurrentHashMap<>();
    private Context mContext;
    private SharedPreferences mPrefs;

    public static synchronized MaintenanceCookieStore getInstance() {
        if (sInstance == null) {
            sInstance = new MaintenanceCookieStore();
        }
        return sInstance;
    }

    public synchronized void init(Context context) {
        // A repeat call with the same application context keeps the loaded cookies instead of
        // loading them again.
        if (context.getApplicationContext() == mContext) {
            return;
        }
        mContext = context.getApplicationContext();
        // Drops cookies from an earlier context before loading the saved set.
        mStore.removeAll();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        for (JsonElement element : JsonParser.parseString(mPrefs.getString(KEY_COOKIES, "[]")).getAsJsonArray()) {
            JsonObject saved = element.getAsJsonObject();
            // Remaining whole seconds, rounded toward zero: an expiry 90,500 ms after now gives
            // 90, and less than one second left gives 0, so the cookie is skipped.
            long maxAge = (saved.get("expires").getAsLong() - now) / 1000;
            if (maxAge <= 0) {
                continue;
            }
            HttpCookie cookie = new HttpCookie(saved.get("name").getAsString(), saved.get("value").getAsString());
            cookie.setDomain(saved.has("domain") ? saved.get("domain").getAsString() : null);
            cookie.setPath(saved.has("path") ? saved.get("path").getAsString() : null);
            cookie.setSecure(saved.get("secure").getAsBoolean());
            cookie.setMaxAge(maxAge);
            // The expiry is rebuilt from whole seconds, so the sub-second part is lost.
            mExpires.put(cookie, now + maxAge * 1000);
            mStore.add(URI.create(saved.get("uri").getAsString()), cookie);
        }
    }

    public synchronized void save() {
        if (mPrefs == null) {
            return;
        }
        JsonArray cookies = new JsonArray();
        long now = System.currentTimeMillis();
        for (URI uri : mStore.getURIs()) {
            for (HttpCookie cookie : mStore.get(uri)) {
                // Session cookies (max age -1) and cookies with no time left are not written.
                if (cookie.getMaxAge() <= 0) {
                    continue;
                }
                JsonObject saved = new JsonObject();
                saved.addProperty("uri", uri.toString());
                saved.addProperty("name", cookie.getName());
                saved.addProperty("value", cookie.getValue());
                saved.addProperty("domain", cookie.getDomain());
                saved.addProperty("path", cookie.getPath());
                saved.addProperty("secure", cookie.getSecure());
                Long expires = mExpires.get(cookie);
                // A cookie missing from mExpires gets its max age counted from now.
                saved.addProperty("expires", expires != null ? expires : now + cookie.getMaxAge() * 1000);
                cookies.add(saved);
            }
        }
        // apply writes in the background; each save replaces the whole stored list.
        mPrefs.edit().putString(KEY_COOKIES, cookies.toString()).apply();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Max age is in seconds: 3600 records an expiry one hour from now.
        if (cookie.getMaxAge() > 0) {
            mExpires.put(cookie, System.currentTimeMillis() + cookie.getMaxAge() * 1000);
        }
        mStore.add(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return mStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return mStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return mStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return mStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        return mStore.removeAll();
    }
}
