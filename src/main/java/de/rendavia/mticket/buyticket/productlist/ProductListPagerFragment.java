/*
 * Hosts the products and favourites pages in a ViewPager inside a cart fragment and updates the
 * navigation headline whenever a page is selected. The adapter receives this fragment's arguments,
 * so the products page sees the same arguments as the pager. On each start the action bar
 * elevation is removed, and the screen reports that no authentication is required.
 */
package de.rendavia.mticket.buyticket.productlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import de.rendavia.mticket.BaseCartFragment;
import de.tickeos.mobile.android.R;

public class ProductListPagerFragment extends BaseCartFragment {
    public static final String TAG = "ProductListPagerFragment";
    private ProductListPagerAdapter mPageAdapter;
    private ViewPager mViewPager;

    @Override // androidx.fragment.app.Fragment
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override // androidx.fragment.app.Fragment
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        ViewGroup viewGroup2 = (ViewGroup) layoutInflater.inflate(R.layout.eos_ms_fragment_productlist_pager, viewGroup, false);
        this.mViewPager = (ViewPager) viewGroup2.findViewById(R.id.tickeos_productlist_pager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        this.mPageAdapter = new ProductListPagerAdapter(getActivity(), getChildFragmentManager(), getArguments());
        // With a limit of 1 and only two pages, both pages stay created while either one is shown.
        this.mViewPager.setOffscreenPageLimit(1);
        this.mViewPager.setAdapter(this.mPageAdapter);
        this.mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener, androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int i) {
                // Runs only when the selected page changes, not for the page shown first.
                ProductListPagerFragment.this.getNavigationController().setHeadline(ProductListPagerFragment.this.mPageAdapter.getPageHeadline(i));
            }
        });
        return viewGroup2;
    }

    @Override // androidx.fragment.app.Fragment
    public void onStart() {
        super.onStart();
        getNavigationController().removeActionBarElevation();
    }

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }
}
