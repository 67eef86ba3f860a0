/*
 * Dagger wiring for the ticket list: the two @Binds map the interfaces to their Impl classes, and
 * the companion provides a TicketMetaPeer built from the DatabaseProvider.
 */
package de.rendavia.mticket.fragment.ticketlist

import dagger.Binds
import dagger.Module
import dagger.Provides
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.ticket.TicketMetaPeer

@Module
interface TicketModule {

    @Binds
    fun ticketRepository(ticketRepository: TicketRepositoryImpl): TicketRepository

    @Binds
    fun ticketMetaPeerWrapper(peer: TicketMetaPeerWrapperImpl): TicketMetaPeerWrapper

    companion object {
        @Provides
        fun provideTicketPeer(databaseProvider: DatabaseProvider): TicketMetaPeer {
            return TicketMetaPeer(databaseProvider)
        }
    }
}
