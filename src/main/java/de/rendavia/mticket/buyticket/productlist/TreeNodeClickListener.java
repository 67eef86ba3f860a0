/*
 * Holds the callback, node and kind captured when a row is bound, and on click passes them to a
 * view holder's static handler. That handler calls the callback's onClick with the node. The
 * clicked view is passed along, but those handlers do not use it.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.view.View;

import de.rendavia.mticket.model.product.category_tree.TreeNode;

// Forwards a list item click to the category (kind 0) or product view holder.
public final class TreeNodeClickListener implements View.OnClickListener {
    public final int kind;
    public final ItemClickCallback callback;
    public final TreeNode node;

    public TreeNodeClickListener(ItemClickCallback callback, TreeNode node, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.node = node;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Any kind other than 0 is treated as a product row.
        switch (this.kind) {
            case 0:
                ProductListRecyclerViewAdapter.CategoryViewHolder.onItemViewClicked(this.callback, this.node, view);
                return;
            default:
                ProductListRecyclerViewAdapter.ProductViewHolder.onItemViewClicked(this.callback, this.node, view);
                return;
        }
    }
}
