package de.rendavia.mticket.services.sync.tickets;

import android.content.Context;

import java.io.File;

/**
 * The ticket sync (written out by the tickets area; stand-in of the shell's build: no sync runs).
 */
public class TicketSyncService {

    public static boolean isRunning(Context context) {
        return false;
    }

    public static boolean isResultIgnored() {
        return false;
    }

    public static File getTicketTemplateColorFile(Context context) {
        return new File(context.getFilesDir(), "ticket_template_colors");
    }
}
