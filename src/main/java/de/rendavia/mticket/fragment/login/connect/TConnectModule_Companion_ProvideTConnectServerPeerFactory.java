/*
 * Dagger factory that builds a TConnectServerPeer from an Android Context by calling the companion
 * provider on TConnectModule. Each get() call asks the injected provider for a Context and hands
 * it to the static provideTConnectServerPeer method, which components can also call directly.
 */
package de.rendavia.mticket.fragment.login.connect;

import android.content.Context;

import de.rendavia.mticket.peer.tconnect.TConnectServerPeer;

import java.util.Objects;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TConnectModule_Companion_ProvideTConnectServerPeerFactory implements Factory<TConnectServerPeer> {
  private final Provider<Context> contextProvider;

  public TConnectModule_Companion_ProvideTConnectServerPeerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TConnectServerPeer get() {
    return provideTConnectServerPeer(contextProvider.get());
  }

  public static TConnectModule_Companion_ProvideTConnectServerPeerFactory create(
      Provider<Context> contextProvider) {
    return new TConnectModule_Companion_ProvideTConnectServerPeerFactory(contextProvider);
  }

  public static TConnectServerPeer provideTConnectServerPeer(Context context) {
    // requireNonNull throws a NullPointerException with this message if the module method returns
    // null, so callers of this factory never receive null.
    return Objects.requireNonNull(TConnectModule.Companion.provideTConnectServerPeer(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
