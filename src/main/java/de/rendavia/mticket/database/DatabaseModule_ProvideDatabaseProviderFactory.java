/*
 * Dagger factory that builds a DatabaseProvider by passing the Context from contextProvider to the
 * module's provideDatabaseProvider method. get() resolves the context anew on each call. The
 * static helper holds the module call and its null check, so both get() and direct callers go
 * through the same check.
 */
package de.rendavia.mticket.database;

import android.content.Context;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DatabaseModule_ProvideDatabaseProviderFactory implements Factory<DatabaseProvider> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  public DatabaseModule_ProvideDatabaseProviderFactory(DatabaseModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DatabaseProvider get() {
    return provideDatabaseProvider(module, contextProvider.get());
  }

  public static DatabaseModule_ProvideDatabaseProviderFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new DatabaseModule_ProvideDatabaseProviderFactory(module, contextProvider);
  }

  public static DatabaseProvider provideDatabaseProvider(DatabaseModule instance,
      Context context) {
    DatabaseProvider provider = instance.provideDatabaseProvider(context);
    // A null result from the module method throws NullPointerException with this message, because
    // the binding is not declared nullable.
    Objects.requireNonNull(provider, "Cannot return null from a non-@Nullable @Provides method");
    return provider;
  }
}
