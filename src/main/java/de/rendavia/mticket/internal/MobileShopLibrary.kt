package de.rendavia.mticket.internal

import android.content.Context
import de.rendavia.mticket.di.product.DaggerMainComponent

/**
 * Marks [Context]s as initialized for accessing de.rendavia.mticket lib.
 */
interface MobileShopLibrary {

    /**
     * Mark a context as initialized for accessing de.rendavia.mticket.
     *
     * @param context context to be marked (Will be converted into application context).
     * @throws IllegalStateException will be thrown if [initialize] is called more than once on the same library
     */
    fun initialize(context: Context)

    /**
     * Use this method to override the default Library implementation used for production.
     *
     * Note: this does not create the main component, which is done lazily on initialize.
     *
     * @param libraryProvider that provides a custom MobileShopLibrary (should be used for tests only).
     */
    companion object {
        fun create(libraryProvider: ((Context) -> MobileShopLibrary)? = null): MobileShopLibrary {
            // Providers are registered before the instance is built, and again on every call of
            // create.
            MobileShopLibraryImpl.staticSetup(libraryProvider)
            // The factory is only invoked in initialize, so no MainComponent exists until then.
            return MobileShopLibraryImpl { DaggerMainComponent.factory() }
        }
    }
}
