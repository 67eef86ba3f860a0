/*
 * Contract for reading, adding and removing TConnectServer entries, written as Kotlin suspend
 * functions in their Java form. Each method takes a Continuation and returns Object, which is
 * either the result or the coroutine suspension marker.
 */
package de.rendavia.mticket.fragment.login.connect;

import de.rendavia.mticket.model.tconnect.TConnectServer;

import java.util.List;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

public interface TConnectRepository {

    Object getTConnectServerList(final Continuation<? super List<? extends TConnectServer>> continuation);

    Object addTConnectServerList(final List<? extends TConnectServer> list, final Continuation<? super Unit> continuation);

    Object removeTConnectServer(final TConnectServer tConnectServer, final Continuation<? super Unit> continuation);

}
