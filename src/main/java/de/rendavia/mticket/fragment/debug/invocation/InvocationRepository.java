package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.peer.invocation.InvocationEvent;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * InvocationListViewModel receives an implementation of this through its constructor.
 */
public interface InvocationRepository {
    Object queryAllByTimeDesc(Continuation<? super List<? extends InvocationEvent>> continuation);
}
