package de.rendavia.mticket.helper;

import android.content.Context;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import de.rendavia.mticket.session.MobileShopSession;

/**
 * Reads the session's access token when it is a JWT.
 */
public class JWTHelper {

    /**
     * A token that stays valid at least this long counts as long lasting.
     */
    private static final long LONG_LASTING_SECONDS = 24 * 60 * 60;

    private JWTHelper() {
    }

    /**
     * True when the access token is a JWT whose expiry ("exp") lies at least a day after its issue
     * ("iat"). Any other token is not long lasting.
     */
    public static boolean isJWTLongLasting(Context context) {
        String token = MobileShopSession.getAccessToken(context);
        String[] parts = token != null ? token.split("\\.") : new String[0];
        if (parts.length != 3) {
            return false;
        }
        try {
            JsonObject claims = JsonParser.parseString(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8)).getAsJsonObject();
            return claims.has("exp") && claims.has("iat")
                    && claims.get("exp").getAsLong() - claims.get("iat").getAsLong() >= LONG_LASTING_SECONDS;
        } catch (RuntimeException notAJwt) {
            return false;
        }
    }
}
