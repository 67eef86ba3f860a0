/*
 * Lets Dagger build TripFragmentViewModel with a trip id supplied at runtime. The assisted factory
 * takes the id, and provideFactory wraps it in a ViewModelProvider.Factory that ignores the
 * requested class and returns that model through an unchecked cast.
 */
package de.rendavia.mticket.fragment.trip

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import dagger.Module
import dagger.assisted.AssistedFactory

@Module
interface TripViewModelModule {
    @AssistedFactory
    interface TripFragmentViewModelFactory {
        fun create(tripDatabaseId: Long): TripFragmentViewModel
    }

    companion object {
        fun provideFactory(
            assistedFactory: TripFragmentViewModelFactory,
            tripDatabaseId: Long
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    @Suppress("UNCHECKED_CAST")
                    return assistedFactory.create(tripDatabaseId) as T
                }
            }
        }
    }
}
