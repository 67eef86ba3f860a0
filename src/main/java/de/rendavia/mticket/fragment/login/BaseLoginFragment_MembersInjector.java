/*
 * Writes two fields of an existing BaseLoginFragment: viewModelFactoryProvider from a
 * MobileShopViewModelFactory provider and storageRepository from a StorageRepositoryImpl provider.
 * injectMembers fetches one value from each provider and passes it to that field's static setter,
 * and the setters can also be called on their own with ready values.
 */
package de.rendavia.mticket.fragment.login;

import de.rendavia.mticket.peer.storage.StorageRepositoryImpl;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseLoginFragment_MembersInjector implements MembersInjector<BaseLoginFragment> {
  private final Provider<MobileShopViewModelFactory> viewModelFactoryProvider;

  private final Provider<StorageRepositoryImpl> storageRepositoryProvider;

  public BaseLoginFragment_MembersInjector(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider,
      Provider<StorageRepositoryImpl> storageRepositoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.storageRepositoryProvider = storageRepositoryProvider;
  }

  public static MembersInjector<BaseLoginFragment> create(
      Provider<MobileShopViewModelFactory> viewModelFactoryProvider,
      Provider<StorageRepositoryImpl> storageRepositoryProvider) {
    return new BaseLoginFragment_MembersInjector(viewModelFactoryProvider, storageRepositoryProvider);
  }

  @Override
  public void injectMembers(BaseLoginFragment instance) {
    // The factory is fetched and written before the storage repository, so if a provider's get
    // throws, any later field stays unset.
    injectViewModelFactoryProvider(instance, viewModelFactoryProvider.get());
    injectStorageRepository(instance, storageRepositoryProvider.get());
  }

  public static void injectViewModelFactoryProvider(BaseLoginFragment instance,
      MobileShopViewModelFactory viewModelFactoryProvider) {
    instance.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static void injectStorageRepository(BaseLoginFragment instance,
      StorageRepositoryImpl storageRepository) {
    // Assigns the field directly, without any check on the value.
    instance.storageRepository = storageRepository;
  }
}
