/*
 * Wraps a CartContext of its own for one quick purchase and carries it through a Parcel as a Gson
 * tree. Unlike the global storage, each unparcelling builds a new CartContext from the written
 * JSON, so a restored screen gets a copy of the state as it was when the arguments were written.
 */
package de.rendavia.mticket.fragment.context;

import android.os.Parcel;

import com.google.gson.Gson;

import de.rendavia.mticket.common.GsonParcelUtils;

/**
 * A cart of its own for a quick purchase from the product screen, apart from the global cart. It
 * travels in the fragment arguments.
 */
public class QuickBuyCartContext implements CartContextProvider {

    public static final Creator<QuickBuyCartContext> CREATOR = new Creator<QuickBuyCartContext>() {
        @Override
        public QuickBuyCartContext createFromParcel(Parcel source) {
            // Reads back the tree writeToParcel wrote, so the two must stay symmetric.
            return new QuickBuyCartContext(new Gson().fromJson(GsonParcelUtils.readFromParcel(source), CartContext.class));
        }

        @Override
        public QuickBuyCartContext[] newArray(int size) {
            return new QuickBuyCartContext[size];
        }
    };

    private final CartContext mCartContext;

    public QuickBuyCartContext() {
        this(new CartContext());
    }

    private QuickBuyCartContext(CartContext cartContext) {
        mCartContext = cartContext;
    }

    @Override
    public CartContext getCartContext() {
        return mCartContext;
    }

    @Override
    public boolean isGlobal() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serialises through the same @SerializedName keys that storage uses.
        GsonParcelUtils.writeToParcel(new Gson().toJsonTree(mCartContext), dest);
    }
}
