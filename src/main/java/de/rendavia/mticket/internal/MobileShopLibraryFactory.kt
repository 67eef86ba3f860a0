/*
 * Builds one MobileShopLibrary on the first initialize call and returns that same instance on
 * every later call, using double-checked locking on a volatile flag.
 */
package de.rendavia.mticket.internal

import android.content.Context
import androidx.annotation.VisibleForTesting

object MobileShopLibraryFactory {
    private lateinit var mobileShopLibrary: MobileShopLibrary

    private val initLock = Any()
    @Volatile
    private var isInitialized = false

    private val defaultMobileShopLibraryFactory: () -> MobileShopLibrary = fun (): MobileShopLibrary {
        // The provider lambda reads this variable, which is assigned only after create returns, so
        // invoking the provider any earlier would throw.
        lateinit var mobileShopLibrary: MobileShopLibraryImpl
        val library = MobileShopLibrary.create { mobileShopLibrary }
        mobileShopLibrary = library as MobileShopLibraryImpl
        return library
    }

    @VisibleForTesting
    var mobileShopLibraryFactory: () -> MobileShopLibrary = defaultMobileShopLibraryFactory

    fun initialize(context: Context): MobileShopLibrary {
        if (!isInitialized) {
            synchronized(initLock) {
                if (!isInitialized) {
                    mobileShopLibrary = mobileShopLibraryFactory()
                    mobileShopLibrary.initialize(context)
                    // Set only after initialize succeeds, so a failure leaves the flag false and a
                    // later call retries.
                    isInitialized = true
                }
            }
        }

        return mobileShopLibrary
    }
}
