package de.rendavia.mticket.request.location;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.location.BaseLocation;
import de.rendavia.mticket.request.TickeosRequest;

import java.net.URLEncoder;
import java.util.List;

/**
 * GET [url]?text=...: the backend's stations whose name matches the typed text. The url is the
 * location field's autocompletion endpoint, relative to the backend.
 */
public class LocationAutoCompleteRequest extends TickeosRequest<List<BaseLocation>> {

    private LocationAutoCompleteRequest(Context context, String endpoint) {
        super(context, "GET", endpoint, null, new TypeToken<List<BaseLocation>>() { }.getType());
    }

    public static LocationAutoCompleteRequest create(Context context, String url, String text) throws Exception {
        if (url == null || url.isEmpty()) {
            throw new IllegalArgumentException("No autocompletion URL");
        }
        String endpoint = url + (url.contains("?") ? "&" : "?") + "text=" + URLEncoder.encode(text, "UTF-8");
        return new LocationAutoCompleteRequest(context, endpoint);
    }
}
