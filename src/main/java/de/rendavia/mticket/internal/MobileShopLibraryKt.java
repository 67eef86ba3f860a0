/*
 * Static entry point that passes a context-to-library factory straight to MobileShopLibrary's
 * companion create method.
 */
package de.rendavia.mticket.internal;

import android.content.Context;

import kotlin.jvm.functions.Function1;

public final class MobileShopLibraryKt {
    public static final MobileShopLibrary create(Function1<? super Context, ? extends MobileShopLibrary> factory) {
        return MobileShopLibrary.Companion.create(factory);
    }
}
