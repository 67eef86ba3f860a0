/*
 * Keeps downloaded drawables in memory, keyed by URL, and fetches missing ones in the background.
 * Each key maps to one of three things: a drawable, the LOADING marker while a request runs, or
 * the INVALID marker for a URL that could not be parsed. get and getDrawableOrLoad return null for
 * both markers. getDrawableOrLoad starts a load for an unknown URL; on success the drawable is
 * cached and every registered listener is told, so callers redraw from the callback. All members
 * are meant for the main thread.
 */
package de.rendavia.mticket.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.MainThread;
import androidx.collection.LruCache;

import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.request.RequestHandler;
import de.rendavia.mticket.request.RequestResultCallback;
import de.rendavia.mticket.request.StreamGetRequest;
import de.rendavia.ticketkauf.service.RequestFailureInfo;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class UrlDrawableCache {
    private static final String TAG = "UrlDrawableCache";
    private static UrlDrawableCache sDefault;
    /**
     * Holds at most 128 entries, counted one per URL whatever the drawable's size, so markers also
     * take up slots.
     */
    final LruCache<String, Object> mCache;
    private final Context mContext;
    private final ArrayList<Listener> mListeners = new ArrayList<>();
    private static final Object LOADING = new Object();
    private static final Object INVALID = new Object();

    public interface Listener {
        void onDrawableLoaded(String url, Drawable d);
    }

    @MainThread
    public UrlDrawableCache(Context context) {
        this.mContext = context;
        this.mCache = new LruCache<>(128);
    }

    @MainThread
    public static UrlDrawableCache getDefault() {
        return sDefault;
    }

    @MainThread
    public static void initDefault(Context context) {
        // getDefault returns null until this has run.
        sDefault = new UrlDrawableCache((Context) new WeakReference(context).get());
    }

    @MainThread
    private void load(final String url) {
        URL urlInstance;
        try {
            urlInstance = new URL(url);
        } catch (MalformedURLException e) {
            LogCat.stackTrace(TAG, e);
            // INVALID stays until evicted, so later calls for the same bad URL return null without
            // parsing it again.
            this.mCache.put(url, INVALID);
            return;
        }
        StreamGetRequest<Drawable> request = new StreamGetRequest<Drawable>(this.mContext, urlInstance) {
            @Override
            protected Drawable createResponseObject(InputStream is) {
                Drawable d = Drawable.createFromStream(is, url);
                try {
                    is.close();
                } catch (IOException e) {
                    LogCat.e("BaseHttpRequest", "IOException: " + e.getMessage());
                }
                return d;
            }
        };
        new RequestHandler<Drawable>(new RequestResultCallback<Drawable>() {
            @Override
            public void onError(HttpResponseStatus status) {
            }

            @Override
            public void onSuccess(Drawable response) {
                UrlDrawableCache.this.mCache.put(url, response);
                UrlDrawableCache.this.notifyListeners(url, response);
            }
        }) {
            @Override
            protected void onRequestFailed(RequestFailureInfo<Drawable> info) {
                // Dropping the LOADING marker lets a later getDrawableOrLoad retry the URL instead
                // of returning null for it from then on.
                UrlDrawableCache.this.mCache.remove(url);
                super.onRequestFailed(info);
            }
        }.executeWithName(request, TAG);
    }

    @MainThread
    private void notifyListeners(String url, Drawable d) {
        // Listeners must not add or remove listeners from inside onDrawableLoaded, because the
        // list is iterated directly.
        for (Listener listener : this.mListeners) {
            listener.onDrawableLoaded(url, d);
        }
    }

    @MainThread
    public void addListener(Listener listener) {
        this.mListeners.add(listener);
    }

    @MainThread
    public Drawable get(String url) {
        Object o = this.mCache.get(url);
        if (o == LOADING || o == INVALID) {
            return null;
        }
        return (Drawable) o;
    }

    @MainThread
    public Drawable getDrawableOrLoad(String url) {
        Object o = this.mCache.get(url);
        if (o == LOADING || o == INVALID) {
            return null;
        }
        if (o == null) {
            // Marking the URL as LOADING before the request starts keeps repeated calls during the
            // download from issuing duplicate requests.
            this.mCache.put(url, LOADING);
            load(url);
            return null;
        }
        return (Drawable) o;
    }

    @MainThread
    public void removeListener(Listener listener) {
        this.mListeners.remove(listener);
    }
}
