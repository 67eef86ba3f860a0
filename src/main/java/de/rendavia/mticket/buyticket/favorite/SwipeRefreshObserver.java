/*
 * Mirrors each Boolean value from the observed data onto a SwipeRefreshLayout's refreshing
 * spinner.
 */
package de.rendavia.mticket.buyticket.favorite;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SwipeRefreshObserver implements Observer {
    public final int mode;
    public final SwipeRefreshLayout layout;

    public SwipeRefreshObserver(SwipeRefreshLayout swipeRefreshLayout, int mode) {
        this.mode = mode;
        this.layout = swipeRefreshLayout;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The switch has only a default branch, so the mode value makes no difference. A null
        // value fails when it is unboxed.
        switch (this.mode) {
            default:
                this.layout.setRefreshing(((Boolean) obj).booleanValue());
                return;
        }
    }
}
