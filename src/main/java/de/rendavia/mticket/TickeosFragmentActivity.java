/*
 * Base activity that builds the ticketing screen frame. It picks one of four layouts depending on
 * whether a navigation drawer handler and a tab bar handler are configured, attaches the toolbar,
 * drawer, tab bar and wave header, and creates the fragment manager and navigation controller on
 * the shared fragment container. It also installs a process-wide uncaught exception handler, sets
 * up cookie storage for WebView and java.net connections, and stores cookies on pause. The drawer
 * toggle, when present, receives configuration changes, option clicks and state sync; when the
 * back-button flag is set, the home item triggers back navigation instead.
 */
package de.rendavia.mticket;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.common.SharedPrefsUpgrade;
import de.rendavia.mticket.di.product.app.MobileShopActivity;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.helper.ResourceUtils;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.network.MaintenanceCookieStore;
import de.rendavia.mticket.network.TickeosCookieManager;
import de.rendavia.mticket.view.NavigationViewController;
import de.rendavia.ticketkauf.exceptionhandler.ContextExceptionReporter;
import de.rendavia.ticketkauf.exceptionhandler.ExceptionHandler;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiWaveView;

import java.net.CookieHandler;

public abstract class TickeosFragmentActivity extends MobileShopActivity
{
    public static final String TAG   = "TickeosFragmentActivity";

    protected EosFragmentManager mFragmentManager;
    protected NavigationViewController mNavigationController;
    private ActionBarDrawerToggle mToggle;
    private DrawerLayout mDrawer;

    /**
     * Requires the drawer layout, since the drawer container and layout views are used without
     * null checks. The handler supplies the drawer content view and the toggle. With the
     * back-button flag set, the toggle's indicator is turned off and it is not registered as a
     * drawer listener.
     */
    private void addDrawerLayout(TickeosLibraryNavigationDrawerHandler navigationDrawerHandler)
    {
        if( getSupportActionBar() != null )
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mDrawer = (DrawerLayout) findViewById(R.id.tickeos_drawer_layout);

        mDrawer.setScrimColor(EosViewUtils.getThemeColor(TickeosFragmentActivity.this,
                R.attr.eos_ms_tickeos_drawer_scrim_color));

        ViewGroup root = (ViewGroup) findViewById(R.id.tickeos_navigation_container);
        View navigationDrawerLayout = navigationDrawerHandler.getNavigationDrawerLayout(this, root,
                mDrawer, TickeosLibraryDomain.TICKETING.ordinal());
        root.addView(navigationDrawerLayout);

        mToggle = navigationDrawerHandler.getActionBarDrawerToggle(TickeosFragmentActivity.this, mDrawer);
        if( mToggle != null )
        {
            if( TickeosLibraryInternal.sActionBarDrawerToggleIsBackButton )
            {
                mToggle.setDrawerIndicatorEnabled(false);
            }
            else
            {
                mDrawer.addDrawerListener(mToggle);
            }
        }
    }

    /**
     * Logs and returns when the tab stub or the handler is missing, or when the handler returns no
     * view. Adjust-pan input mode is set only after a tab bar was actually added.
     */
    private void addTabBarLayout(TickeosLibraryTabBarHandler tabBarHandler)
    {
        ViewGroup tabView = (ViewGroup) findViewById(R.id.tabViewStub);
        if( tabView == null || tabBarHandler == null )
        {
            LogCat.e(TAG, "ERROR tabViewStub == " + tabView + " or ERROR tabBarHandler == " + tabBarHandler);
            return;
        }

        View tabLayoutContainer = tabBarHandler.getTabBarLayout(this, tabView);
        if( tabLayoutContainer == null )
        {
            LogCat.e(TAG, "ERROR tabBarHandler.getTabBarLayout(this, tabView) == null");
            return;
        }
        tabView.addView(tabLayoutContainer);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Replaces the process-wide default handler each time any subclass is created, with a reporter
     * bound to the application context.
     */
    private void setExceptionHandler()
    {
        ExceptionHandler exceptionHandler = new ExceptionHandler();
        exceptionHandler.addReporter(new ContextExceptionReporter( getApplicationContext() ));
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration)
    {
        // keep only the uiMode of the override, take everything else from the base configuration
        if( overrideConfiguration != null )
        {
            int uiMode = overrideConfiguration.uiMode;
            // setTo overwrites the override with the base resources configuration, and the saved
            // uiMode is then put back.
            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());
            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(base);
        // An empty Configuration is passed, so after the override logic above the activity runs on
        // the base configuration plus that object's uiMode.
        applyOverrideConfiguration(new Configuration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // pass the configuration on to the drawer toggle
        super.onConfigurationChanged(newConfig);
        if( mToggle != null )
        {
            mToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Prefs are upgraded and the library initialized before the handlers are read and the
        // layout chosen.
        SharedPrefsUpgrade.doPrefUpgrade(this);
        setExceptionHandler();
        TickeosLibraryInternal.init(getApplicationContext());
        TickeosLibraryNavigationDrawerHandler navigationDrawerHandler = TickeosLibrary.getNavigationDrawerHandler();
        TickeosLibraryTabBarHandler tabBarHandler = TickeosLibrary.getTabBarHandler();

        // Both handlers present selects the combined layout; one handler selects its own layout;
        // neither selects the plain activity layout.
        if( tabBarHandler != null && navigationDrawerHandler != null )
        {
            setContentView(R.layout.eos_ms_tickeos_activity_drawer_and_tabbar);
        }
        else if( tabBarHandler != null )
        {
            setContentView(R.layout.eos_ms_tickeos_activity_tabbar);
        }
        else if( navigationDrawerHandler != null )
        {
            setContentView(R.layout.eos_ms_tickeos_activity_drawer);
        }
        else
        {
            setContentView(R.layout.eos_ms_tickeos_activity);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tickeos_toolbar);
        if( toolbar != null )
        {
            setSupportActionBar(toolbar);
        }

        if( navigationDrawerHandler != null )
        {
            addDrawerLayout(navigationDrawerHandler);
        }

        if( tabBarHandler != null )
        {
            addTabBarLayout(tabBarHandler);
        }

        //make sure the wavey-header is only visible if the backend has this feature
        EosUiWaveView eosWaveHeader = findViewById(R.id.eosWaveHeader);
        // Hides the header only when the active backend lacks the feature; otherwise its layout
        // visibility stays.
        if( eosWaveHeader != null && !BackendManager.getActiveBackend()
                                                    .hasFeatureWaveHeader() )
        {
            eosWaveHeader.setVisibility(View.GONE);
        }

        // Both the fragment manager and the navigation controller work on the same
        // tickeos_fragment_container view.
        mFragmentManager = new EosFragmentManager(this, getSupportFragmentManager(), R.id.tickeos_fragment_container);
        mNavigationController = new NavigationViewController(this, findViewById(R.id.tickeos_fragment_container));

        // Cookies are accepted for WebView, and the default java.net CookieHandler becomes a
        // TickeosCookieManager backed by the initialized MaintenanceCookieStore.
        CookieSyncManager.createInstance( getApplicationContext() );
        CookieManager.getInstance().setAcceptCookie( true );
        MaintenanceCookieStore cookieStore = MaintenanceCookieStore.getInstance();
        cookieStore.init( getApplicationContext() );
        CookieHandler.setDefault( TickeosCookieManager.getInstance( cookieStore ) );

        setStatusBarGradiant();
    }

    /**
     * Check if the drawer navigation is open and close it if necessary.
     *
     * @return false if the drawer-navigation was closed by this method, otherwise true
     */
    public boolean onDrawerBackPressed()
    {
        // Closes all drawers when the start drawer is open, and returns false to tell the caller
        // the back press was consumed.
        if( mDrawer != null && mDrawer.isDrawerOpen(GravityCompat.START) )
        {
            mDrawer.closeDrawers();
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // With the back-button flag set, the home item acts as back, and the toggle is never
        // consulted.
        if( TickeosLibraryInternal.sActionBarDrawerToggleIsBackButton &&
            item != null && item.getItemId() == android.R.id.home )
            {
                onBackPressed();
                return true;
            }

        // Otherwise the toggle gets the first chance, then the superclass.
        return (mToggle != null && mToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    @Override protected void onPause()
    {
        // sync cookies
        TickeosCookieManager    manager = TickeosCookieManager.getInstance( MaintenanceCookieStore.getInstance() );
        // Cookies are stored before the superclass pause runs.
        manager.storeCookies();
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if( mToggle != null )
        {
            // Syncs the toggle's indicator with the drawer state after the activity state is
            // restored.
            mToggle.syncState();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarGradiant()
    {
        Window      window      = getWindow();
        Resources   resources   = getResources();
        // The active backend names the status bar drawable, which is resolved by name as a
        // drawable resource id.
        Drawable background = resources.getDrawable(ResourceUtils.getIdentifier(resources,
                BackendManager.getActiveBackend().getStatusBarFile(), "drawable"));

        // The flag lets the window draw behind the system bars, and the drawable becomes the
        // window background.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setBackgroundDrawable(background);
    }

    /**
     * Set visibility of the wavey header.
     * This may not be set to visible when not enabled by backend.
     *
     * @param isVisible whether the header should be shown
     */
    public void setWaveVisible(boolean isVisible)
    {
        EosUiWaveView eosWaveHeader = findViewById(R.id.eosWaveHeader);
        if( eosWaveHeader != null )
        {
            // Visible only if the backend has the feature and isVisible is true; every other case
            // hides it.
            if( BackendManager.getActiveBackend().hasFeatureWaveHeader() && isVisible )
            {
                eosWaveHeader.setVisibility(View.VISIBLE);
            }
            else
            {
                eosWaveHeader.setVisibility(View.GONE);
            }
        }
    }
}
