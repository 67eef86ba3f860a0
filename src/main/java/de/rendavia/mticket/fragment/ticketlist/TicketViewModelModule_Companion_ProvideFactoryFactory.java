/*
 * A Dagger Factory that builds the ViewModelProvider.Factory for one ticket list tab. Each get()
 * pulls the assisted view model factory and the tab id from their providers and hands both to
 * TicketViewModelModule.Companion.provideFactory. Nothing is cached here, so every get() calls
 * provideFactory again.
 */
package de.rendavia.mticket.fragment.ticketlist;

import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TicketViewModelModule_Companion_ProvideFactoryFactory implements Factory<ViewModelProvider.Factory> {
    private final Provider<TicketViewModelModule.TicketListViewModelFactory> assistedFactoryProvider;
    private final Provider<TicketListTabId> tabIdProvider;

    public TicketViewModelModule_Companion_ProvideFactoryFactory(Provider<TicketViewModelModule.TicketListViewModelFactory> assistedFactoryProvider, Provider<TicketListTabId> tabIdProvider) {
        this.assistedFactoryProvider = assistedFactoryProvider;
        this.tabIdProvider = tabIdProvider;
    }

    public static TicketViewModelModule_Companion_ProvideFactoryFactory create(Provider<TicketViewModelModule.TicketListViewModelFactory> assistedFactoryProvider, Provider<TicketListTabId> tabIdProvider) {
        return new TicketViewModelModule_Companion_ProvideFactoryFactory(assistedFactoryProvider, tabIdProvider);
    }

    public static ViewModelProvider.Factory provideFactory(TicketViewModelModule.TicketListViewModelFactory ticketListViewModelFactory, TicketListTabId ticketListTabId) {
        ViewModelProvider.Factory provideFactory = TicketViewModelModule.Companion.provideFactory(ticketListViewModelFactory, ticketListTabId);
        // Dagger requires a non-null result from a non-@Nullable @Provides method. A null result
        // fails right here with a NullPointerException carrying this message.
        Objects.requireNonNull(provideFactory, "Cannot return null from a non-@Nullable @Provides method");
        return provideFactory;
    }

    @Override // javax.inject.Provider
    public ViewModelProvider.Factory get() {
        // Both providers are queried on every call, so any scoping of the tab id or the assisted
        // factory is decided by those providers.
        return provideFactory(this.assistedFactoryProvider.get(), this.tabIdProvider.get());
    }
}
