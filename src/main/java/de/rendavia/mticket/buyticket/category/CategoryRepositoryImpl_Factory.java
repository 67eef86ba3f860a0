/*
 * Dagger factory for CategoryRepositoryImpl: it keeps the two Providers and asks each for a value
 * on every get, so each get builds a new repository.
 */
package de.rendavia.mticket.buyticket.category;

import android.content.Context;

import dagger.internal.Factory;
import de.rendavia.mticket.utils.CoDispatchers;

import javax.inject.Provider;

public final class CategoryRepositoryImpl_Factory implements Factory<CategoryRepositoryImpl> {
  private final Provider<Context> contextProvider;

  private final Provider<CoDispatchers> coDispatchersProvider;

  public CategoryRepositoryImpl_Factory(Provider<Context> contextProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    this.contextProvider = contextProvider;
    this.coDispatchersProvider = coDispatchersProvider;
  }

  @Override
  public CategoryRepositoryImpl get() {
    return newInstance(contextProvider.get(), coDispatchersProvider.get());
  }

  /**
   * create only wraps the Providers; nothing is resolved until get runs.
   */
  public static CategoryRepositoryImpl_Factory create(Provider<Context> contextProvider,
      Provider<CoDispatchers> coDispatchersProvider) {
    return new CategoryRepositoryImpl_Factory(contextProvider, coDispatchersProvider);
  }

  /**
   * Lets callers that already hold a context and dispatchers build the repository without
   * Providers.
   */
  public static CategoryRepositoryImpl newInstance(Context context, CoDispatchers coDispatchers) {
    return new CategoryRepositoryImpl(context, coDispatchers);
  }
}
