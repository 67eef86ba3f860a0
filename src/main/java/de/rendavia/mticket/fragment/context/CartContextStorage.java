/*
 * Keeps the one process-wide cart and saves it as JSON in private shared preferences. getInstance
 * builds it lazily from the saved JSON; callers change the returned CartContext in place and call
 * onPause to write it. Unparcelling hands back the existing singleton rather than a copy.
 */
package de.rendavia.mticket.fragment.context;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The global cart shared by all cart screens. It outlives the process: it is written to the
 * preferences when a cart screen pauses and read back on first use.
 */
public class CartContextStorage implements CartContextProvider {

    private static final String PREFS = "de.rendavia.mticket.cart_context";
    private static final String KEY_CART_CONTEXT = "cart_context";

    private static CartContextStorage sInstance;

    public static final Creator<CartContextStorage> CREATOR = new Creator<CartContextStorage>() {
        @Override
        public CartContextStorage createFromParcel(Parcel source) {
            // The parcel carries no data; a provider read back from arguments is the in-memory
            // singleton, so every screen shares one object.
            return sInstance;
        }

        @Override
        public CartContextStorage[] newArray(int size) {
            return new CartContextStorage[size];
        }
    };

    private final SharedPreferences mPrefs;
    /**
     * Never null after construction; clearCartContext replaces the object, so a reference held to
     * the old cart is no longer the stored one.
     */
    private CartContext mCartContext;

    private CartContextStorage(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        try {
            // A missing key makes Gson return null, as does unreadable JSON via the catch, and an
            // empty cart then takes its place.
            mCartContext = new Gson().fromJson(mPrefs.getString(KEY_CART_CONTEXT, null), CartContext.class);
        } catch (JsonParseException e) {
            mCartContext = null;
        }
        if (mCartContext == null) {
            mCartContext = new CartContext();
        }
    }

    /**
     * Synchronised so two first calls cannot build two instances with diverging carts.
     */
    public static synchronized CartContextStorage getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CartContextStorage(context);
        }
        return sInstance;
    }

    @Override
    public CartContext getCartContext() {
        return mCartContext;
    }

    @Override
    public boolean isGlobal() {
        return true;
    }

    public void clearCartContext() {
        mCartContext = new CartContext();
        // Writes the emptied cart at once so a restart does not bring the old one back.
        onPause();
    }

    public void onPause() {
        // The whole cart is serialised again on each call, and apply() writes it asynchronously.
        mPrefs.edit().putString(KEY_CART_CONTEXT, new Gson().toJson(mCartContext)).apply();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
