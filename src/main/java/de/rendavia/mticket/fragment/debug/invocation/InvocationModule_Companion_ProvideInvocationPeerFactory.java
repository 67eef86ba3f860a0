/*
 * Dagger factory that obtains an InvocationPeer from
 * InvocationModule.Companion.provideInvocationPeer. Its get() fetches a Context and a
 * DatabaseProvider from their providers on each call and passes both through. create only stores
 * the providers and builds nothing.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.InvocationPeer;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InvocationModule_Companion_ProvideInvocationPeerFactory implements Factory<InvocationPeer> {
  private final Provider<Context> contextProvider;

  private final Provider<DatabaseProvider> databaseProvider;

  public InvocationModule_Companion_ProvideInvocationPeerFactory(Provider<Context> contextProvider,
      Provider<DatabaseProvider> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public InvocationPeer get() {
    return provideInvocationPeer(contextProvider.get(), databaseProvider.get());
  }

  public static InvocationModule_Companion_ProvideInvocationPeerFactory create(
      Provider<Context> contextProvider, Provider<DatabaseProvider> databaseProvider) {
    return new InvocationModule_Companion_ProvideInvocationPeerFactory(contextProvider, databaseProvider);
  }

  public static InvocationPeer provideInvocationPeer(Context context,
      DatabaseProvider databaseProvider) {
    InvocationPeer peer = InvocationModule.Companion.provideInvocationPeer(context, databaseProvider);
    // A null from the module method fails here with a NullPointerException carrying this message,
    // so consumers never receive a null peer.
    Objects.requireNonNull(peer, "Cannot return null from a non-@Nullable @Provides method");
    return peer;
  }
}
