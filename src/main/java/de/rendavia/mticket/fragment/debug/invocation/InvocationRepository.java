package de.rendavia.mticket.fragment.debug.invocation;

import de.rendavia.mticket.peer.invocation.InvocationEvent;

import java.util.List;

import z.d_2;

/**
 * InvocationListViewModel receives an implementation of this through its constructor.
 */
public interface InvocationRepository {
    Object queryAllByTimeDesc(d_2<? super List<? extends InvocationEvent>> continuation);
}
