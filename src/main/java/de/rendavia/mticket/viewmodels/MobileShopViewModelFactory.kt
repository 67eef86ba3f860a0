package de.rendavia.mticket.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import v.a_2

class MobileShopViewModelFactory(private val providers: Map<Class<out ViewModel>, a_2<ViewModel>>) :
    ViewModelProvider.Factory {
    /**
     * The key must be the exact class; a missing provider or a null result throws
     * IllegalStateException.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        modelClass.cast(providers[modelClass]?.get())
            ?: error("Provider not found for ${modelClass.name}")
}
