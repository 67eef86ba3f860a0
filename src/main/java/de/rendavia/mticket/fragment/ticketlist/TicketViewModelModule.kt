/*
 * Lets ViewModelProvider build a TicketListViewModel that needs a tab ID at construction:
 * provideFactory wraps an injected factory in a provider factory that holds the tab ID.
 */
package de.rendavia.mticket.fragment.ticketlist

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

interface TicketViewModelModule {

    /**
     * A Factory which will create [TicketListViewModel]
     */
    interface TicketListViewModelFactory {
        fun create(
            tabId: TicketListTabId
        ): TicketListViewModel
    }

    companion object {
        /**
         * Provides custom factory for viewmodel which takes in assisted dependency.
         */
        fun provideFactory(
            assistedFactory: TicketListViewModelFactory,
            tabId: TicketListTabId,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * modelClass is never checked: every request returns what
                 * assistedFactory.create(tabId) gives, cast unchecked to T.
                 */
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    return assistedFactory.create(tabId) as T
                }
            }
        }
    }
}
