/*
 * Lets Dagger build BackendListViewModel through a generated assisted factory and adapts that into
 * the ViewModelProvider.Factory the fragment passes to ViewModelProvider.
 */
package de.rendavia.mticket.fragment.backend

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import dagger.Module
import dagger.Provides
import dagger.assisted.AssistedFactory

@Module
interface BackendListViewModelModule {
    @AssistedFactory
    interface BackendListViewModelFactory {
        fun create(): BackendListViewModel
    }

    companion object {
        @Provides
        fun provideFactory(assistedFactory: BackendListViewModelFactory): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // modelClass is ignored, so this factory only works when BackendListViewModel
                    // is requested.
                    return assistedFactory.create() as T
                }
            }
        }
    }
}
