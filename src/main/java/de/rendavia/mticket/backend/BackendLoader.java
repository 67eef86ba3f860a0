/*
 * Turns the raw JSON resource into Backend objects, then applies an optional URL override from a
 * system property. Every caller gets a freshly parsed list, because nothing is cached.
 */
package de.rendavia.mticket.backend;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonUtils;
import de.tickeos.mobile.android.R;

/**
 * Reads the bundled backend configuration (res/raw/eos_ms_backends.json). The system property
 * {@value #URL_PROPERTY}, when set, replaces the backends' URL: that is how a run points the
 * library at another server.
 */
public final class BackendLoader {

    public static final String URL_PROPERTY = "tickeos.backend.url";

    private BackendLoader() {
    }

    /**
     * Expects a top-level JSON object with a "backends" array. Gson fills each Backend's fields
     * from that array's entries.
     */
    public static List<Backend> loadBackends(Context context) {
        List<Backend> backends;
        // The try-with-resources block closes both the reader and the stream, even when parsing
        // throws.
        try (InputStream in = context.getResources().openRawResource(R.raw.eos_ms_backends);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject config = JsonParser.parseReader(reader).getAsJsonObject();
            backends = GsonUtils.getGson().fromJson(config.get("backends"),
                    new TypeToken<List<Backend>>() { }.getType());
        } catch (IOException e) {
            // Only I/O failures are wrapped here. Malformed JSON makes Gson throw its own
            // unchecked exception, which passes through unchanged.
            throw new IllegalStateException("Backend configuration unreadable", e);
        }
        String url = System.getProperty(URL_PROPERTY);
        // An empty property counts as unset. Otherwise the override replaces the URL of every
        // backend alike, not only the default one.
        if (url != null && !url.isEmpty()) {
            for (Backend backend : backends) {
                backend.setUrl(url);
            }
        }
        return backends;
    }
}
