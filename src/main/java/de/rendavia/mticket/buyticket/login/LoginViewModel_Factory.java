/*
 * Dagger factory that builds a LoginViewModel around the TConnectRepository its single Provider
 * supplies, and resolves that Provider again on every get.
 */
package de.rendavia.mticket.buyticket.login;

import de.rendavia.mticket.fragment.login.connect.TConnectRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<TConnectRepository> tConnectRepositoryProvider;

  public LoginViewModel_Factory(Provider<TConnectRepository> tConnectRepositoryProvider) {
    this.tConnectRepositoryProvider = tConnectRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(tConnectRepositoryProvider.get());
  }

  /**
   * create resolves nothing.
   */
  public static LoginViewModel_Factory create(Provider<TConnectRepository> tConnectRepositoryProvider) {
    return new LoginViewModel_Factory(tConnectRepositoryProvider);
  }

  /**
   * get goes through newInstance as well, so both paths construct the view model the same way.
   */
  public static LoginViewModel newInstance(TConnectRepository tConnectRepository) {
    return new LoginViewModel(tConnectRepository);
  }
}
