package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.peer.invocation.InvocationPeer;

import java.util.Objects;

import t.d_2;

import v.a_2;

/**
 * Supplies the InvocationPeer from InvocationModule.Companion, using the context and database
 * taken from their providers.
 */
public final class InvocationModule_Companion_ProvideInvocationPeerFactory implements d_2<InvocationPeer> {
  private final a_2<Context> contextProvider;

  private final a_2<DatabaseProvider> databaseProvider;

  public InvocationModule_Companion_ProvideInvocationPeerFactory(a_2<Context> contextProvider,
      a_2<DatabaseProvider> databaseProvider) {
    this.contextProvider = contextProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public InvocationPeer get() {
    return provideInvocationPeer(contextProvider.get(), databaseProvider.get());
  }

  public static InvocationModule_Companion_ProvideInvocationPeerFactory create(
      a_2<Context> contextProvider, a_2<DatabaseProvider> databaseProvider) {
    return new InvocationModule_Companion_ProvideInvocationPeerFactory(contextProvider, databaseProvider);
  }

  public static InvocationPeer provideInvocationPeer(Context context,
      DatabaseProvider databaseProvider) {
    InvocationPeer peer = InvocationModule.Companion.provideInvocationPeer(context, databaseProvider);
    // A null peer fails here with a NullPointerException instead of being passed on to dependents.
    Objects.requireNonNull(peer, "Cannot return null from a non-@Nullable @Provides method");
    return peer;
  }
}
