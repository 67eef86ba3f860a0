package de.rendavia.mticket.request;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.backend.structure.Backend;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.error.ErrorDialogInfo;
import de.rendavia.mticket.session.LoggingLogoutCallback;
import de.rendavia.mticket.session.MobileShopSession;

/**
 * A JSON request to an endpoint of the active backend. The body object is sent as JSON, the
 * response body is read as responseType (null: the body is ignored). Every request carries the
 * backend's client name and API key, and the session's access token when there is one.
 * An error body {"message": ..., "errorDialog": {...}} fills the status.
 */
public class TickeosRequest<T> extends BaseHttpRequest<T> {

    public static final String HEADER_API_KEY = "X-Api-Key";
    public static final String HEADER_CLIENT_NAME = "X-Client-Name";

    private final Object mBody;
    private final Type mResponseType;
    private boolean mAutoLogout = true;
    private boolean mAuthRequired;
    private boolean mSentToken;

    public TickeosRequest(Context context, String method, String endpoint, Object body, Type responseType) {
        super(context, method, endpointUrl(endpoint));
        mBody = body;
        mResponseType = responseType;
    }

    static URL endpointUrl(String endpoint) {
        String base = BackendManager.getActiveBackend().getUrl();
        try {
            return new URL(base.endsWith("/") ? base + endpoint : base + "/" + endpoint);
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Backend URL " + base, e);
        }
    }

    /** Whether a 401 answer logs the session out (on by default). */
    public void setAutoLogout(boolean autoLogout) {
        mAutoLogout = autoLogout;
    }

    @Override
    public boolean isAutoLogout() {
        return mAutoLogout;
    }

    /** Marks the request as one that only a logged-in customer may send. */
    public void setAuthRequired(boolean authRequired) {
        mAuthRequired = authRequired;
    }

    @Override
    public boolean isAuthRequired() {
        return mAuthRequired && !MobileShopSession.isAuthenticated(getContext());
    }

    @Override
    protected void prepare() {
        Backend backend = BackendManager.getActiveBackend();
        addRequestHeader("Accept", "application/json");
        addRequestHeader("Accept-Language", Locale.getDefault().getLanguage());
        addRequestHeader(HEADER_CLIENT_NAME, backend.getClientName());
        addRequestHeader(HEADER_API_KEY, backend.getAPIKey());
        if (mBody != null) {
            addRequestHeader("Content-Type", "application/json; charset=utf-8");
        }
        String token = MobileShopSession.getAccessToken(getContext());
        mSentToken = token != null;
        if (mSentToken) {
            addRequestHeader("Authorization", "Bearer " + token);
        }
    }

    @Override
    protected byte[] getBody() {
        return mBody == null ? null : GsonUtils.getGson().toJson(mBody).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected T createResponseObject(InputStream is) throws IOException {
        if (mResponseType == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
            return GsonUtils.getGson().fromJson(reader, mResponseType);
        }
    }

    @Override
    protected void readErrorBody(HttpResponseStatus status, String body) {
        try {
            JsonObject error = JsonParser.parseString(body).getAsJsonObject();
            if (error.has("message") && error.get("message").isJsonPrimitive()) {
                status.setServerMessage(error.get("message").getAsString());
            }
            if (error.has("errorDialog")) {
                status.setErrorDialog(GsonUtils.getGson().fromJson(error.get("errorDialog"), ErrorDialogInfo.class));
            }
        } catch (JsonParseException | IllegalStateException e) {
            // Not a JSON error body: the status code alone tells what happened.
        }
    }

    @Override
    public void onUnauthorized() {
        if (mAutoLogout && mSentToken && MobileShopSession.isAuthenticated(getContext())) {
            MobileShopSession.logout(getContext(), true, new LoggingLogoutCallback());
        }
    }
}
