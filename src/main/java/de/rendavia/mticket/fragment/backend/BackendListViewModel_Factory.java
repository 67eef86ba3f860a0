package de.rendavia.mticket.fragment.backend;

/**
 * Builds a new BackendListViewModel on every get(). BackendListViewModel is assisted-injected
 * without assisted parameters, so no provider is needed.
 */
public final class BackendListViewModel_Factory {
  public BackendListViewModel get() {
    return newInstance();
  }

  public static BackendListViewModel_Factory create() {
    return new BackendListViewModel_Factory();
  }

  public static BackendListViewModel newInstance() {
    return new BackendListViewModel();
  }
}
