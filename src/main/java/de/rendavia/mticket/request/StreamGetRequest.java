package de.rendavia.mticket.request;

import android.content.Context;

import java.net.URL;

/**
 * A plain GET of a URL whose body the subclass reads itself.
 */
public abstract class StreamGetRequest<T> extends BaseHttpRequest<T> {

    public StreamGetRequest(Context context, URL url) {
        super(context, "GET", url);
    }
}
