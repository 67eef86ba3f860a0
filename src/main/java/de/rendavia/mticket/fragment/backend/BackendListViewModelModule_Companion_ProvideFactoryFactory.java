/*
 * Dagger factory for the ViewModelProvider.Factory binding used by the backend list screen. get()
 * takes a BackendListViewModelFactory from its provider and passes it to the static
 * provideFactory. provideFactory hands it to the module's Companion.provideFactory and returns the
 * result. The static method holds the actual work, so direct callers and get() share the same null
 * check.
 */
package de.rendavia.mticket.fragment.backend;

import androidx.lifecycle.ViewModelProvider;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackendListViewModelModule_Companion_ProvideFactoryFactory implements Factory<ViewModelProvider.Factory> {
  private final Provider<BackendListViewModelModule.BackendListViewModelFactory> assistedFactoryProvider;

  public BackendListViewModelModule_Companion_ProvideFactoryFactory(
      Provider<BackendListViewModelModule.BackendListViewModelFactory> assistedFactoryProvider) {
    this.assistedFactoryProvider = assistedFactoryProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    return provideFactory(assistedFactoryProvider.get());
  }

  public static BackendListViewModelModule_Companion_ProvideFactoryFactory create(
      Provider<BackendListViewModelModule.BackendListViewModelFactory> assistedFactoryProvider) {
    return new BackendListViewModelModule_Companion_ProvideFactoryFactory(assistedFactoryProvider);
  }

  public static ViewModelProvider.Factory provideFactory(
      BackendListViewModelModule.BackendListViewModelFactory assistedFactory) {
    ViewModelProvider.Factory factory = BackendListViewModelModule.Companion.provideFactory(assistedFactory);
    // Throws NullPointerException with this message if the Companion method returns null, since
    // the binding is not declared nullable.
    Objects.requireNonNull(factory, "Cannot return null from a non-@Nullable @Provides method");
    return factory;
  }
}
