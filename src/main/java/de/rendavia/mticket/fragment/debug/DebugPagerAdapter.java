package de.rendavia.mticket.fragment.debug;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.fragment.backend.BackendListFragment;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment;

/**
 * The pages of the debug pager: the version page (app info), the log (recorded library calls)
 * and the debug page (backend list).
 */
public class DebugPagerAdapter extends FragmentStateAdapter {
    public static final int COUNT = 3;

    public DebugPagerAdapter(TickeosActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new InvocationListFragment();
            case 2:
                return new BackendListFragment();
            default:
                return new AppInfoFragment();
        }
    }

    @Override
    public int getItemCount() {
        return COUNT;
    }
}
