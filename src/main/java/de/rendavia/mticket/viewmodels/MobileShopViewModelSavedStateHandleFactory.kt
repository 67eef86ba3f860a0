/*
 * Builds view models for a saved-state owner. It prefers a factory that takes the SavedStateHandle
 * and falls back to a plain provider. Dagger assisted injection supplies the owner and default
 * arguments through the nested Factory, and injects both maps. AbstractSavedStateViewModelFactory
 * passes the handle into create.
 */
package de.rendavia.mticket.viewmodels

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import javax.inject.Provider

class MobileShopViewModelSavedStateHandleFactory @AssistedInject constructor(
    @Assisted owner: SavedStateRegistryOwner,
    @Assisted defaultArgs: Bundle?,
    private val providers: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>,
    private val savedStateProviders: Map<Class<out ViewModel>, @JvmSuppressWildcards SavedStateViewModelFactory<*>>
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
        val factory = savedStateProviders[modelClass]
        // A class found in savedStateProviders never reaches providers, so a class listed in both
        // maps is built with the handle.
        val model = if (factory == null) providers[modelClass]?.get() else factory.create(handle)
        // Class.cast throws ClassCastException if the instance has another type. A null model ends
        // in IllegalStateException.
        return modelClass.cast(model) ?: error("Provider not found for ${modelClass.name}")
    }

    @AssistedFactory
    interface Factory {
        fun create(owner: SavedStateRegistryOwner, defaultArgs: Bundle? = null): MobileShopViewModelSavedStateHandleFactory
    }
}
