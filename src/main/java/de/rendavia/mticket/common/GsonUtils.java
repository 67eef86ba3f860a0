package de.rendavia.mticket.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * The one Gson the library reads and writes its JSON with. Dates are ISO 8601 with offset.
 */
public final class GsonUtils {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssXXX";

    private static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static boolean isNull(JsonElement element) {
        return element == null || element.isJsonNull();
    }
}
