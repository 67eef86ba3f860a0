/*
 * Shows one level of the product category tree as a list of category and product rows, with a
 * slide-in animation on each bind. setCategoryTreeLevel replaces the level and redraws the list.
 * getItemViewType maps each node to a row type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder lets that holder fill the row. Each holder attaches a TreeNodeClickListener
 * that routes clicks back to this adapter's onClick. onClick either asks the level callback to
 * open a non-empty category or reports a product click. The reversed flag is set from outside and
 * cleared on each click, and it picks the animation direction.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.FormatUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.category_tree.CategoryTreeNode;
import de.rendavia.mticket.model.product.category_tree.ProductTreeNode;
import de.rendavia.mticket.model.product.category_tree.TreeNode;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItemProduct;

import java.util.List;

public class ProductListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickCallback {
    /**
     * These match the literals 1 and 0 used in getItemViewType and onCreateViewHolder, which do
     * not refer to the constants.
     */
    private static final int CATEGORY_VIEW_TYPE = 1;
    private static final int PRODUCT_VIEW_TYPE = 0;
    /**
     * Null until setCategoryTreeLevel is first called; getItemCount treats null as an empty list.
     */
    private List<TreeNode> categoryTreeLevel;
    private final CategoryLevelUpdateCallback mCategoryLevelUpdateCallback;
    private final ProductClickCallback mProductClickCallback;
    /**
     * Chooses the slide-in direction: true loads the slide-in-left animation and false the
     * slide-in-right one.
     */
    private boolean reversed = false;

    public static class CategoryViewHolder extends RecyclerView.ViewHolder implements ProductListViewHolderInterface {
        EosUiListItemProduct eosUiListItem;

        CategoryViewHolder(@NonNull EosUiListItemProduct eosUiListItemProduct) {
            super(eosUiListItemProduct);
            this.eosUiListItem = eosUiListItemProduct;
        }

        private static void notifyItemClicked(ItemClickCallback itemClickCallback, TreeNode treeNode, View view) {
            itemClickCallback.onClick(treeNode);
        }

        @Override // de.rendavia.mticket.buyticket.productlist.ProductListRecyclerViewAdapter.ProductListViewHolderInterface
        public void bind(ItemClickCallback itemClickCallback, TreeNode treeNode) {
            // Casts without checking, so this holder may only be bound to CategoryTreeNode items,
            // which getItemViewType arranges.
            Category category = ((CategoryTreeNode) treeNode).getCategory();
            this.eosUiListItem.setHeadlineText(category.getName());
            // Cleared first because holders are recycled; otherwise a previous row's description
            // would remain.
            this.eosUiListItem.setSubtitleText("");
            // The subtitle text is set only when the description is non-empty.
            if (category.getDescription() != null && !category.getDescription().equals("")) {
                this.eosUiListItem.setSubtitleText(category.getDescription());
            }
            // Kind 0 sends the click through the category holder. The listener is replaced on each
            // bind so that it holds the current node.
            this.eosUiListItem.setOnClickListener(new TreeNodeClickListener(itemClickCallback, treeNode, 0));
        }

        public static void onItemViewClicked(ItemClickCallback itemClickCallback, TreeNode treeNode, View view) {
            notifyItemClicked(itemClickCallback, treeNode, view);
        }
    }

    interface ProductListViewHolderInterface {
        void bind(ItemClickCallback itemClickCallback, TreeNode treeNode);
    }

    public static class OtherViewHolder extends RecyclerView.ViewHolder implements ProductListViewHolderInterface {
        OtherViewHolder(@NonNull View view) {
            super(view);
        }

        /**
         * Rows for unknown node types show an empty layout and take neither data nor clicks.
         */
        @Override // de.rendavia.mticket.buyticket.productlist.ProductListRecyclerViewAdapter.ProductListViewHolderInterface
        public void bind(ItemClickCallback itemClickCallback, TreeNode treeNode) {
        }
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder implements ProductListViewHolderInterface {
        EosUiListItemProduct eosUiListItem;

        ProductViewHolder(@NonNull EosUiListItemProduct eosUiListItemProduct) {
            super(eosUiListItemProduct);
            this.eosUiListItem = eosUiListItemProduct;
        }

        private static void notifyItemClicked(ItemClickCallback itemClickCallback, TreeNode treeNode, View view) {
            itemClickCallback.onClick(treeNode);
        }

        @Override // de.rendavia.mticket.buyticket.productlist.ProductListRecyclerViewAdapter.ProductListViewHolderInterface
        public void bind(ItemClickCallback itemClickCallback, TreeNode treeNode) {
            String ticketName;
            String ticketDescription;
            ProductTreeNode productTreeNode = (ProductTreeNode) treeNode;
            // Reset on every bind so that a recycled row does not keep another product's price
            // badge.
            this.eosUiListItem.setBadgeText1(new SpannableStringBuilder());
            if (productTreeNode.getBaseProduct() != null) {
                BaseProduct baseProduct = productTreeNode.getBaseProduct();
                ticketName = baseProduct.getTicketName();
                ticketDescription = baseProduct.getTicketDescription();
                // The starting-price badge appears only when the active backend enables the
                // feature and the product has both a price and a currency.
                if (BackendManager.getActiveBackend().hasFeatureProductListStartingPrice() && baseProduct.getStartingPrice() != null && baseProduct.getCurrency() != null) {
                    String formatPrice = FormatUtils.formatPrice(baseProduct.getStartingPrice(), baseProduct.getCurrency());
                    String string = this.eosUiListItem.getContext().getString(R.string.eos_ms_tickeos_product_price_starting);
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string + " " + formatPrice);
                    // Makes the price after the label and its space bold. Example: a 4-character
                    // label and a 6-character price give the span 5 to 11.
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), string.length() + 1, formatPrice.length() + string.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    this.eosUiListItem.setBadgeText1(spannableStringBuilder);
                }
            } else {
                // Without a matching product, the row shows an empty headline and subtitle and
                // logs an error, but it stays clickable.
                ticketName = "";
                ticketDescription = ticketName;
                LogCat.e("ProductListRecyclerViewAdapter.ProductViewHolder", "There ain't no content without a matching product identifier. Compare product_identifier of categories part in ProductResponse and identifier of products part in ProductResponse.");
            }
            this.eosUiListItem.setHeadlineText(ticketName);
            this.eosUiListItem.setSubtitleText(ticketDescription);
            // Kind 1, like any non-zero kind, sends the click through the product holder.
            this.eosUiListItem.setOnClickListener(new TreeNodeClickListener(itemClickCallback, treeNode, 1));
        }

        public static void onItemViewClicked(ItemClickCallback itemClickCallback, TreeNode treeNode, View view) {
            notifyItemClicked(itemClickCallback, treeNode, view);
        }
    }

    ProductListRecyclerViewAdapter(ProductClickCallback productClickCallback, CategoryLevelUpdateCallback categoryLevelUpdateCallback) {
        this.mProductClickCallback = productClickCallback;
        this.mCategoryLevelUpdateCallback = categoryLevelUpdateCallback;
    }

    private void setAnimation(View view) {
        view.startAnimation(this.reversed ? AnimationUtils.loadAnimation(view.getContext(), R.anim.eos_ms_list_element_slide_in_left) : AnimationUtils.loadAnimation(view.getContext(), R.anim.eos_ms_list_element_slide_in_right));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        List<TreeNode> list = this.categoryTreeLevel;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int i) {
        // Reads the list without a null check; RecyclerView asks for types only when getItemCount
        // is above zero, which needs a non-null list.
        TreeNode treeNode = this.categoryTreeLevel.get(i);
        if (treeNode instanceof CategoryTreeNode) {
            return 1;
        }
        // Any other node type gives -1, which onCreateViewHolder turns into an empty placeholder
        // row.
        return treeNode instanceof ProductTreeNode ? 0 : -1;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TreeNode treeNode = this.categoryTreeLevel.get(i);
        // A holder that does not implement the interface would stay unbound; all three holders
        // here implement it.
        if (viewHolder instanceof ProductListViewHolderInterface) {
            ((ProductListViewHolderInterface) viewHolder).bind(this, treeNode);
        }
        // The animation starts on every bind, including rebinds while scrolling.
        setAnimation(viewHolder.itemView);
        // The last row hides its divider with INVISIBLE, which keeps its space. Other rows
        // show it. Rows without a divider are left alone.
        if (getItemCount() - 1 != i || viewHolder.itemView.findViewById(R.id.tickeos_divider) == null) {
            if (viewHolder.itemView.findViewById(R.id.tickeos_divider) != null) {
                viewHolder.itemView.findViewById(R.id.tickeos_divider).setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.itemView.findViewById(R.id.tickeos_divider).setVisibility(View.INVISIBLE);
        }
    }

    @Override // de.rendavia.mticket.buyticket.productlist.ItemClickCallback
    public void onClick(TreeNode treeNode) {
        // Clearing reversed makes the next level slide in from the right unless the caller sets it
        // again before the rows are bound.
        this.reversed = false;
        if (treeNode instanceof CategoryTreeNode) {
            CategoryTreeNode categoryTreeNode = (CategoryTreeNode) treeNode;
            // An empty category is not opened; it falls through, and because it is not a product,
            // nothing happens.
            if (!categoryTreeNode.getItems().isEmpty()) {
                this.mCategoryLevelUpdateCallback.updateCategoryLevel(categoryTreeNode.getCategory(), false);
                return;
            }
        }
        if (treeNode instanceof ProductTreeNode) {
            // Before the product click is reported, the level callback receives a null category
            // and true; the callee decides what that pair means.
            this.mCategoryLevelUpdateCallback.updateCategoryLevel(null, true);
            this.mProductClickCallback.onProductClicked((ProductTreeNode) treeNode);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // The inflater is used only for the placeholder row.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Product (0) and category (1) rows span the full width and wrap their content height.
        if (viewType == 0) {
            EosUiListItemProduct eosUiListItemProduct = new EosUiListItemProduct(viewGroup.getContext());
            eosUiListItemProduct.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ProductViewHolder(eosUiListItemProduct);
        } else if (viewType == 1) {
            EosUiListItemProduct eosUiListItemProduct = new EosUiListItemProduct(viewGroup.getContext());
            eosUiListItemProduct.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new CategoryViewHolder(eosUiListItemProduct);
        } else {
            // Inflated with attachToRoot false because RecyclerView attaches row views itself.
            return new OtherViewHolder(inflater.inflate(R.layout.eos_ms_empty_layout, viewGroup, false));
        }
    }

    void setCategoryTreeLevel(@NonNull List<TreeNode> list) {
        this.categoryTreeLevel = list;
        // notifyDataSetChanged rebinds every row, so each visible row replays its slide-in
        // animation.
        notifyDataSetChanged();
    }

    /**
     * Sends no notification, so it affects only rows bound after the call.
     */
    void setReversed(boolean reversed) {
        this.reversed = reversed;
    }
}
