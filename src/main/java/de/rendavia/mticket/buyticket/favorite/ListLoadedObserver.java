/*
 * A single Observer class serves several screens: the mode chosen at construction decides which
 * target receives each list the observed data emits. Modes 0 through 4 call the favorite, backend,
 * invocation, location or login-server handler. The value arrives untyped and is cast to List
 * without checks.
 */
package de.rendavia.mticket.buyticket.favorite;

import androidx.lifecycle.Observer;

import de.rendavia.mticket.fragment.backend.BackendListAdapter;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.fragment.trip.TripAdapter;

import java.util.List;

public final class ListLoadedObserver implements Observer {
    public final int mode;
    public final Object target;

    public ListLoadedObserver(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Target and mode must match. Mode 3, for example, casts the target to LocationFragment,
        // so a target of another class fails with ClassCastException on the first emitted value.
        switch (this.mode) {
            case 0:
                ((FavoriteListFragment) this.target).onFavoriteListLoaded((List) obj);
                return;
            case 1:
                ((BackendListAdapter) this.target).submitList((List) obj);
                return;
            case 2:
                ((InvocationListFragment) this.target).applyInvocationEvents((List) obj);
                return;
            case 3:
                ((LocationFragment) this.target).onLocationListLoaded((List) obj);
                return;
            case 4:
                ((BaseLoginFragment) this.target).onTConnectServerListLoaded((List) obj);
                return;
            // Every mode outside 0 to 4, negative ones included, falls through to TripAdapter.
            default:
                ((TripAdapter) this.target).submitList((List) obj);
                return;
        }
    }
}
