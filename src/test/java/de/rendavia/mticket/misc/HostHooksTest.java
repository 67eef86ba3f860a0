package de.rendavia.mticket.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.rendavia.mticket.TICKeosMobileShopLocation;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibrary.LibraryAction;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.MissingLicenseException;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.shortcut.ApplicationShortcutHandler;

/** Job 10: the host app's hooks and the launcher shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HostHooksTest {

    private Context context;
    private String key;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BackendManager.initBackends(context);
        key = BackendManager.getActiveBackend().getKey();
    }

    @Test
    public void intentsBehindALicenceAreRefusedTheTicketListIntentIsKept() {
        Intent intent = new Intent("host.JOURNEY");
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setJourneyPlannerIntent(context, key, intent));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setLocationPickerIntent(context, key, intent));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setProductListIntent(context, key, intent));
        assertThrows(MissingLicenseException.class, () -> TickeosLibrary.setExternalTrackerForBackend(context, key, null));
        TickeosLibrary.setTicketListIntent(context, key, intent);
        assertSame(intent, TickeosLibraryInternal.getTicketListIntent());
    }

    @Test
    public void locationResultIsReturnedToTheCallerAndHandlersMayBeCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TickeosLibrary.setLocationResult(activity, new TICKeosMobileShopLocation() { });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent().getSerializableExtra(TickeosLibrary.EXTRA_LOCATION));
        // "passing null clears" the drawer handler, also in the XiXo accessor
        TickeosLibrary.setNavigationDrawerHandler(null);
    }

    @Test
    public void shortcutsFollowTheHostsSwitchesAndTheLicence() {
        ShortcutManager manager = context.getSystemService(ShortcutManager.class);
        TickeosLibrary.setMyTicketAppShortcutActive(true);
        TickeosLibrary.setProductListAppShortcutActive(true);
        ApplicationShortcutHandler.updateTicketShortcuts(context);
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        // no product list licence: only the ticket list
        assertEquals(1, shortcuts.size());
        Intent open = shortcuts.get(0).getIntent();
        assertEquals(LibraryAction.SHOW_TICKET_LIST_SCREEN, ApplicationShortcutHandler.getScreen(open));

        TickeosLibrary.disableAllAppShortcuts();
        assertEquals(0, manager.getDynamicShortcuts().size());
    }
}
