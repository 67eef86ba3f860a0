/*
 * Receives LiveData updates for the product list and routes each value to one of four static
 * handlers on ProductListFragment. The handler is chosen by the kind given at construction, and
 * the value is cast to the type that handler expects.
 */
package de.rendavia.mticket.buyticket.productlist;

import androidx.lifecycle.Observer;

import java.util.List;

// Forwards a LiveData change to the fragment handler selected by kind.
public final class FragmentObserver implements Observer {
    public final int kind;
    public final ProductListFragment fragment;

    public FragmentObserver(ProductListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // Kind 0 expects a List, 1 a Headline and 2 a Boolean. Every other kind, not only 3, goes
        // to the animation-direction handler with a Boolean. A non-null value of the wrong type
        // for its kind throws ClassCastException at the cast.
        switch (this.kind) {
            case 0:
                ProductListFragment.onCategoryTreeChanged(this.fragment, (List) obj);
                return;
            case 1:
                ProductListFragment.onHeadlineChanged(this.fragment, (ProductListViewModel.Headline) obj);
                return;
            case 2:
                ProductListFragment.onSyncingChanged(this.fragment, (Boolean) obj);
                return;
            default:
                ProductListFragment.onAnimationReversedChanged(this.fragment, (Boolean) obj);
                return;
        }
    }
}
