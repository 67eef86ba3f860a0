package de.rendavia.mticket.misc;

import java.lang.reflect.Field;

import de.rendavia.mticket.internal.MobileShopLibraryFactory;
import de.rendavia.mticket.internal.TickeosLibraryInternal;

/**
 * The library builds its component once per process, with the first application's context. Each
 * Robolectric test has its own application (and database): this lets the next init build the
 * component again for it.
 */
final class FreshLibrary {

    private FreshLibrary() {
    }

    static void reset() throws ReflectiveOperationException {
        clear(TickeosLibraryInternal.class, "sInitialized");
        clear(MobileShopLibraryFactory.class, "isInitialized");
    }

    private static void clear(Class<?> type, String flag) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(flag);
        field.setAccessible(true);
        field.setBoolean(null, false);
    }
}
