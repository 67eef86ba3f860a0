package de.rendavia.mticket;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Host-supplied tab bar of the library's activity.
 */
public interface TickeosLibraryTabBarHandler {
    View getTabBarLayout(Activity activity, ViewGroup root);
}
