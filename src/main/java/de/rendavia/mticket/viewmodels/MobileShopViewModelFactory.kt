/*
 * Builds view models from a map of providers keyed by class.
 */
package de.rendavia.mticket.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class MobileShopViewModelFactory(private val providers: Map<Class<out ViewModel>, Provider<ViewModel>>) :
    ViewModelProvider.Factory {
    /**
     * With no provider for the class, Class.cast(null) yields null and error throws
     * IllegalStateException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.cast(providers[modelClass]?.get())
            ?: error("Provider not found for ${modelClass.name}")
}
