/*
 * Supplies a two-page pager, products then favourites, and builds each page's fragment, tab title
 * and headline from a tab list fixed in the constructor. Every lookup by position indexes mTabs,
 * and getTabPosition maps a tab id back to its position. The products page and its headline both
 * draw on the argument bundle given to the constructor. Any tab not handled by a switch raises an
 * IllegalStateException whose message comes from invalidTab.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.buyticket.favorite.FavoriteListFragment;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.model.product.category_tree.app_models.Category;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ProductListPagerAdapter extends FragmentPagerAdapter {
    public static final int MAX_PAGE_COUNT = 2;
    private static final String TAG = "ProductListPagerAdapter";
    private final Bundle mArgs;
    private final Context mContext;
    private final ArrayList<ProductListTabId> mTabs;

    public ProductListPagerAdapter(Context context, FragmentManager fragmentManager, Bundle bundle) {
        super(fragmentManager);
        this.mTabs = new ArrayList<>();
        this.mContext = context;
        this.mArgs = bundle;
        // The order of these adds sets the page order: position 0 is PRODUCTS and 1 is FAVORITES,
        // which getTabPosition reports.
        this.mTabs.add(ProductListTabId.PRODUCTS);
        this.mTabs.add(ProductListTabId.FAVORITES);
    }

    @NonNull
    private String getTitleString(int i) {
        // Uppercases with German locale rules, so the result does not depend on the device's
        // default locale.
        return this.mContext.getString(i).toUpperCase(Locale.GERMANY);
    }

    @NonNull
    private IllegalStateException invalidTab(@Nullable ProductListTabId productListTabId) {
        // The message lists the requested tab, the adapter's tabs, the two tabs the switches
        // handle and every enum constant. Each is shown with its identity hash and int value, so a
        // mismatch between them shows up in the exception text.
        return new IllegalStateException("tab=" + tabIdentityString(productListTabId) + " tabs=" + tabsToString(this.mTabs) + " known=" + tabsToString(ListUtils.unmodifiable(new ProductListTabId[]{ProductListTabId.PRODUCTS, ProductListTabId.FAVORITES})) + " enumValues=" + tabsToString(Arrays.asList(ProductListTabId.values())));
    }

    @NonNull
    private static String tabIdentityString(@Nullable ProductListTabId productListTabId) {
        if (productListTabId == null) {
            return "null";
        }
        // Produces text of the form Tab@<identity hash>{<toString>(<toInt>)}.
        return "Tab@" + System.identityHashCode(productListTabId) + "{" + productListTabId.toString() + "(" + productListTabId.toInt() + ")}";
    }

    @NonNull
    private static String tabsToString(List<ProductListTabId> list) {
        StringBuilder sb = new StringBuilder("[");
        for (ProductListTabId productListTabId : list) {
            // A length above 1 means an entry already follows the opening bracket, so a separator
            // goes before every entry after the first. An empty list gives "[]".
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(tabIdentityString(productListTabId));
        }
        sb.append("]");
        return sb.toString();
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public int getCount() {
        return this.mTabs.size();
    }

    @Override // androidx.fragment.app.FragmentPagerAdapter
    public Fragment getItem(int i) {
        ProductListTabId productListTabId = this.mTabs.get(i);
        switch (productListTabId) {
            case PRODUCTS:
                Fragment newInstance = new ProductListFragment();
                // Only the products page receives the pager's arguments; the favourites fragment
                // is created without any.
                newInstance.setArguments(this.mArgs);
                return newInstance;
            case FAVORITES:
                return new FavoriteListFragment();
            default:
                throw invalidTab(productListTabId);
        }
    }

    public CharSequence getPageHeadline(int i) {
        ProductListTabId productListTabId = this.mTabs.get(i);
        switch (productListTabId) {
            case PRODUCTS:
                // A category stored as JSON under this key supplies the headline when Gson parses
                // it to a non-null Category. With no bundle, or a null parse result, the localized
                // products headline is used instead.
                Bundle bundle = this.mArgs;
                if (bundle != null) {
                    String string = bundle.getString("de.rendavia.mticket.TickeosLibrary.PRODUCT_CATEGORY", "");
                    if (string != null) {
                        Category category = GsonUtils.getGson().fromJson(string, Category.class);
                        if (category != null) {
                            return category.getName();
                        }
                    }
                }
                // The fallback headline is uppercased by getTitleString, while a category name is
                // returned unchanged.
                return getTitleString(R.string.eos_ms_headline_product);
            case FAVORITES:
                return getTitleString(R.string.eos_ms_headline_favorites);
            default:
                throw invalidTab(productListTabId);
        }
    }

    public ProductListTabId getPageTabId(int i) {
        return this.mTabs.get(i);
    }

    @Override // androidx.viewpager.widget.PagerAdapter
    public CharSequence getPageTitle(int i) {
        ProductListTabId productListTabId = this.mTabs.get(i);
        switch (productListTabId) {
            case PRODUCTS:
                return getTitleString(R.string.eos_ms_tab_name_products);
            case FAVORITES:
                return getTitleString(R.string.eos_ms_tab_name_favorites);
            default:
                throw invalidTab(productListTabId);
        }
    }

    public int getTabPosition(ProductListTabId productListTabId) {
        // Returns -1 when the tab is not in mTabs.
        return this.mTabs.indexOf(productListTabId);
    }
}
