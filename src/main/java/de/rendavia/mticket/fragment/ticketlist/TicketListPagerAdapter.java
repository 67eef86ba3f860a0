/*
 * Pager adapter for the ticket screens: the constructor fixes the tab order, VALID, then CREDIT if
 * the backend supports customer credit, then EXPIRED, and every position lookup goes through that
 * list. Positions map to new list fragments and to titles uppercased with German rules, and
 * setPrimaryItem records the view of the page currently shown. Unknown tabs raise an exception
 * describing all tab lists.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.ListUtils;
import de.rendavia.mticket.fragment.credit.CreditListFragment;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TicketListPagerAdapter extends FragmentPagerAdapter {
    public static final int MAX_PAGE_COUNT = 3;
    private View mCurrentView;
    private final ArrayList<TicketListTabId> mTabs = new ArrayList<>(MAX_PAGE_COUNT);
    private final Context mContext;

    public TicketListPagerAdapter(final Context context, @NonNull final FragmentManager fm) {
        // This behavior resumes only the visible page's fragment, so onResume work such as the
        // ticket list's timed refresh runs for the current tab only.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = context;

        mTabs.add(TicketListTabId.VALID);
        // With credit enabled EXPIRED sits at position 2, without it at position 1.
        if (BackendManager.getActiveBackend().hasFeatureCustomerCredit()) mTabs.add(TicketListTabId.CREDIT);
        mTabs.add(TicketListTabId.EXPIRED);
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    public View getCurrentView() {
        return mCurrentView;
    }

    /**
     * The framework calls this only when no fragment exists yet for the position, so each call
     * builds a new instance.
     */
    @Override
    @NonNull
    public Fragment getItem(int position) {
        final TicketListTabId id = mTabs.get(position);

        switch (id) {

            case VALID:
                return new TicketListFragment(TicketListTabId.VALID);

            case CREDIT:
                return new CreditListFragment(TicketListTabId.CREDIT);

            case EXPIRED:
                return new TicketListFragment(TicketListTabId.EXPIRED);

            default:
                throw invalidTab(id);
        }
    }

    public TicketListTabId getPageTabId(final int position) {
        return mTabs.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        final TicketListTabId id = mTabs.get(position);

        switch (id) {
            case VALID:
                return getTitleString(R.string.eos_ms_tab_name_current);

            case EXPIRED:
                return getTitleString(R.string.eos_ms_tab_name_expired);

            case CREDIT:
                return getTitleString(R.string.eos_ms_tab_name_credit);

            default:
                throw invalidTab(id);
        }
    }

    /**
     * Returns -1 for a tab not in the list, such as CREDIT when the backend lacks it.
     */
    public int getTabPosition(final TicketListTabId id) {
        return mTabs.indexOf(id);
    }

    private String getTitleString(final int resId) {
        // Uppercases with German rules whatever the device locale.
        return mContext.getString(resId).toUpperCase(Locale.GERMANY);
    }

    private static String tabIdentityString(final TicketListTabId tab) {
        return tab == null ? "null" : "Tab@" + System.identityHashCode(tab) + "{" + tab.toString() + "(" + tab.toInt() + ")}";
    }

    private static String tabsToString(final List<TicketListTabId> list) {
        final StringBuilder sb = new StringBuilder("[");
        for (final TicketListTabId tab : list) {
            // A length above 1 means an entry already follows the opening bracket, so a separator
            // is needed.
            if (sb.length() > 1) sb.append(", ");  // separate
            sb.append(tabIdentityString(tab));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * The message holds the bad tab with its identity hash, the current tabs, the known tabs and
     * all enum values, to show which lists disagree.
     */
    private IllegalStateException invalidTab(final TicketListTabId tab) {
        return new IllegalStateException("tab=" + tabIdentityString(tab)
                + " tabs=" + tabsToString(mTabs)
                + " known=" + tabsToString(ListUtils.unmodifiable(new TicketListTabId[]{TicketListTabId.VALID, TicketListTabId.CREDIT, TicketListTabId.EXPIRED}))
                + " enumValues=" + tabsToString(Arrays.asList(TicketListTabId.values())));
    }

    @Override
    public void setPrimaryItem(@NonNull final ViewGroup container, final int position, @NonNull final Object object) {
        super.setPrimaryItem(container, position, object);
        // Null when the fragment has no view yet.
        mCurrentView = ((Fragment)object).getView();
    }

}
