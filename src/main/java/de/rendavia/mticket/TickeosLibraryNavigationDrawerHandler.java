/*
 * Lets the host app supply the drawer's content view and the toggle that ties the drawer to the
 * action bar.
 */
package de.rendavia.mticket;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Host-supplied navigation drawer of the library's activity.
 */
public interface TickeosLibraryNavigationDrawerHandler {
    /**
     * domain is a TickeosLibraryDomain ordinal; for example, TICKETING is 0, so handlers compare
     * ints, not enum values.
     */
    View getNavigationDrawerLayout(Activity activity, ViewGroup root, DrawerLayout drawerLayout, int domain);

    ActionBarDrawerToggle getActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout);
}
