/*
 * Shows the debug screens in a swipeable ViewPager2 with a tab strip; DebugPagerAdapter supplies
 * the pages, and a TabLayoutMediator names each tab through getPageTitle. setupNavigation sets the
 * information headline and hides the navigation bar and its divider, and onStop resets the action
 * bar elevation when the screen stops.
 */
package de.rendavia.mticket.fragment.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosActivity;
import de.tickeos.mobile.android.R;

public class DebugPagerFragment extends BaseFragment {
    public static final String TAG = "DebugPagerFragment";


    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View pagerView = inflater.inflate(R.layout.eos_ms_fragment_debug_pager, container, false);
        ViewPager2 pager = pagerView.findViewById(R.id.tickeos_debug_pager);
        TabLayout tabLayout = pagerView.findViewById(R.id.tickeos_debug_tabstrip);

        // The adapter takes a TickeosActivity, so the hosting activity must be one or the cast
        // throws ClassCastException.
        DebugPagerAdapter adapter = new DebugPagerAdapter((TickeosActivity) getActivity());
        // A limit of COUNT - 1 keeps every other page alive next to the visible one, so switching
        // tabs does not recreate them.
        pager.setOffscreenPageLimit(DebugPagerAdapter.COUNT - 1);
        pager.setAdapter(adapter);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> tab.setText(getPageTitle(position)));

        // Attaching links tab taps and page swipes and creates one tab per adapter item, each
        // named through getPageTitle.
        tabLayoutMediator.attach();

        return pagerView;
    }

    private CharSequence getPageTitle(int position) {
        CharSequence tabTitle;
        // Position 1 is the log tab and 2 the debug tab; 0 and any other position fall back to the
        // version tab.
        switch (position) {
            case 1:
                tabTitle = getString(R.string.eos_ms_tickeos_tab_log);
                break;
            case 2:
                tabTitle = getString(R.string.eos_ms_tickeos_tab_debug);
                break;
            default:
                tabTitle = getString(R.string.eos_ms_tickeos_tab_version);
                break;
        }
        return tabTitle;
    }

    @Override
    public void onStop() {
        // Resets the action bar elevation when this screen stops, before delegating to the base
        // class.
        getNavigationController().resetActionBarElevation();
        super.onStop();
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(getString(R.string.eos_ms_headline_information));
        getNavigationController().hide();
        getNavigationController().hideDivider();
    }
}
