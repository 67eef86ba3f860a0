package de.rendavia.mticket.fragment.context;

import android.os.Parcelable;

/**
 * Hands a screen its cart: the shared global cart (CartContextStorage) or a quick-buy cart of its
 * own (QuickBuyCartContext), which travels in the fragment's arguments.
 */
public interface CartContextProvider extends Parcelable {

    CartContext getCartContext();

    boolean isGlobal();
}
