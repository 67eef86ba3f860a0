package de.rendavia.mticket.buyticket.productlist;

import android.view.View;

// Forwards a click of the product list's views to the fragment handler selected by kind (0: the
// voucher button).
public final class ProductListClickListener implements View.OnClickListener {
    public final int kind;
    public final ProductListFragment fragment;

    public ProductListClickListener(ProductListFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ProductListFragment.onVoucherButtonClicked(this.fragment, view);
    }
}
