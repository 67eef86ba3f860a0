package de.rendavia.mticket.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Build;

import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary.LibraryAction;
import de.rendavia.mticket.backend.BackendManager;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's app shortcuts (Android's ShortcutManager): "my tickets" opens the ticket list,
 * "products" the product list (with its licence). The host switches each on or off; the shortcuts are rebuilt with
 * the last known context, at once or at the next update.
 */
public final class ApplicationShortcutHandler {
    /** The screen a shortcut opens: a LibraryAction name (shortcut extras must be persistable). */
    static final String EXTRA_SCREEN = "de.rendavia.mticket.shortcut.SCREEN";
    static final String ID_MY_TICKETS = "my_tickets";
    static final String ID_PRODUCT_LIST = "product_list";

    private static boolean sMyTicketActive = true;
    private static boolean sProductListActive = true;
    private static Context sContext;

    private ApplicationShortcutHandler() {
    }

    public static void setMyTicketShortcutActive(boolean active) {
        sMyTicketActive = active;
        apply();
    }

    public static void setProductListShortcutActive(boolean active) {
        sProductListActive = active;
        apply();
    }

    public static void updateTicketShortcuts(Context context) {
        if (context == null) return;
        sContext = context.getApplicationContext();
        apply();
    }

    private static void apply() {
        if (sContext == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
        ShortcutManager manager = sContext.getSystemService(ShortcutManager.class);
        if (manager == null) return;
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        if (sMyTicketActive) {
            shortcuts.add(build(ID_MY_TICKETS, R.string.eos_ms_shortcut_my_tickets, LibraryAction.SHOW_TICKET_LIST_SCREEN));
        }
        // The product list is licensed: without the licence there is no shortcut to it.
        if (sProductListActive && BackendManager.getActiveBackend().hasFeatureProductList()) {
            shortcuts.add(build(ID_PRODUCT_LIST, R.string.eos_ms_shortcut_products, LibraryAction.SHOW_PRODCUT_LIST_SCREEN));
        }
        manager.setDynamicShortcuts(shortcuts);
    }

    private static ShortcutInfo build(String id, int label, LibraryAction screen) {
        Intent intent = new Intent(sContext, TickeosActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra(EXTRA_SCREEN, screen.name())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        return new ShortcutInfo.Builder(sContext, id)
                .setShortLabel(sContext.getString(label))
                .setIntent(intent)
                .build();
    }

    /** The screen a shortcut's intent opens, or null for an intent that is no shortcut's. */
    public static LibraryAction getScreen(Intent intent) {
        String screen = intent.getStringExtra(EXTRA_SCREEN);
        return screen == null ? null : LibraryAction.valueOf(screen);
    }
}
