/*
 * Keeps the synced ticket metas and the downloaded tickets in two SQLite tables keyed by purchase
 * id. Every read of metas goes through query(), which parses the JSON column and sets the template
 * flag from has_template, so that flag comes from the table and not from the JSON. replaceAll and
 * update write metas through save(), an update-then-insert that leaves has_template alone; only
 * saveTicket sets it to 1. Validity and purchase times are copied into their own columns so that
 * filtering and ordering can run in SQL.
 */
package de.rendavia.mticket.peer.ticket;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import de.rendavia.mticket.common.ServiceUtils;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicket;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The synced tickets: table ticket_meta (one row per purchase, the meta as JSON) and table ticket
 * (the downloaded ticket with its template, as JSON).
 */
public class TicketMetaPeer {
    /**
     * has_template starts at 0 for a new purchase and is set only by saveTicket; save never writes
     * it.
     */
    static final String CREATE_META = "CREATE TABLE IF NOT EXISTS ticket_meta (purchase_id TEXT PRIMARY KEY, "
            + "anonymous INTEGER, validity_begin INTEGER, validity_end INTEGER, purchase_datetime INTEGER, "
            + "has_template INTEGER DEFAULT 0, json TEXT)";
    static final String CREATE_TICKET = "CREATE TABLE IF NOT EXISTS ticket (purchase_id TEXT PRIMARY KEY, json TEXT)";
    /**
     * Newest validity first: a ticket that starts later comes before one that starts earlier.
     */
    private static final String ORDER = "validity_begin DESC";

    private final DatabaseProvider mDatabaseProvider;
    private final Gson mGson = new Gson();

    public TicketMetaPeer(DatabaseProvider databaseProvider) {
        mDatabaseProvider = databaseProvider;
    }

    private SQLiteDatabase db() {
        return mDatabaseProvider.getDatabase(CREATE_META, CREATE_TICKET);
    }

    private List<BaseTicketMeta> query(String selection, String[] args, String orderBy, String limit) {
        final List<BaseTicketMeta> result = new ArrayList<>();
        // Only json and has_template are read, at indexes 0 and 1. limit is a string, as the
        // SQLite API expects, and null means no limit.
        try (Cursor cursor = db().query("ticket_meta", new String[]{"json", "has_template"}, selection, args,
                null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                BaseTicketMeta meta = mGson.fromJson(cursor.getString(0), BaseTicketMeta.class);
                meta.setTemplate(cursor.getInt(1) != 0);
                result.add(meta);
            }
        }
        return result;
    }

    private static String anonymousOnly(String selection, boolean anonymous) {
        // Appends to an existing condition, so selection must not be null. For example,
        // "validity_end <= ?" becomes "validity_end <= ? AND anonymous = 1".
        return anonymous ? selection + " AND anonymous = 1" : selection;
    }

    public List<BaseTicketMeta> getAllTickets() {
        return query(null, null, ORDER, null);
    }

    public boolean hasAnonymousTickets() {
        // A limit of "1" stops after the first match, since only whether a row exists matters.
        return !query("anonymous = 1", null, null, "1").isEmpty();
    }

    /**
     * The stored meta, or null when the purchase is not stored.
     */
    public BaseTicketMeta getTicketById(String purchaseId) {
        List<BaseTicketMeta> list = query("purchase_id = ?", new String[]{purchaseId}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @param anonymous only the tickets bought without an account
     */
    public List<BaseTicketMeta> getExpiredTickets(boolean anonymous) {
        // For one moment in time, a ticket whose validity_end equals that moment counts as
        // expired. The <= here and the > in getUnexpiredTickets therefore split the tickets
        // without overlap.
        return query(anonymousOnly("validity_end <= ?", anonymous),
                new String[]{String.valueOf(ServiceUtils.getRealTime())}, ORDER, null);
    }

    /**
     * @param anonymous only the tickets bought without an account
     */
    public List<BaseTicketMeta> getUnexpiredTickets(boolean anonymous) {
        return query(anonymousOnly("validity_end > ?", anonymous),
                new String[]{String.valueOf(ServiceUtils.getRealTime())}, ORDER, null);
    }

    public List<BaseTicketMeta> getNewestTickets(int limit) {
        return query(null, null, "purchase_datetime DESC", String.valueOf(limit));
    }

    public List<BaseTicketMeta> getTicketsByIds(List<String> ids) {
        // An empty list returns at once without querying.
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        // One placeholder per id: three ids give "purchase_id IN (?,?,?)", with the ids bound in
        // order.
        return query("purchase_id IN (" + String.join(",", Collections.nCopies(ids.size(), "?")) + ")",
                ids.toArray(new String[0]), ORDER, null);
    }

    /**
     * Purchase ids whose ticket has not been downloaded yet.
     */
    public List<String> getPurchaseIdsWithoutTemplate() {
        final List<String> ids = new ArrayList<>();
        // The full JSON of each matching row is parsed just to take its purchase id.
        for (BaseTicketMeta meta : query("has_template = 0", null, ORDER, null)) {
            ids.add(meta.getPurchaseId());
        }
        return ids;
    }

    /**
     * Stores the synced metas as the whole list: metas the sync no longer has are removed with
     * their tickets, a kept purchase keeps its downloaded ticket.
     */
    public void replaceAll(List<BaseTicketMeta> metas) {
        final SQLiteDatabase db = db();
        // The saves and the deletes run in one transaction. If any step throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, which leaves the
        // previous list in place.
        db.beginTransaction();
        try {
            final List<String> keep = new ArrayList<>();
            for (BaseTicketMeta meta : metas) {
                keep.add(meta.getPurchaseId());
                save(db, meta);
            }
            // If A and B are kept, the condition is "purchase_id NOT IN (?,?)". With an empty sync
            // list the condition is null, and both deletes remove every row.
            final String notKept = keep.isEmpty() ? null
                    : "purchase_id NOT IN (" + String.join(",", Collections.nCopies(keep.size(), "?")) + ")";
            final String[] args = keep.isEmpty() ? null : keep.toArray(new String[0]);
            db.delete("ticket_meta", notKept, args);
            // Tickets are deleted with the same condition, so the tickets of dropped purchases go
            // along with their metas.
            db.delete("ticket", notKept, args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void update(BaseTicketMeta meta) {
        save(db(), meta);
    }

    private void save(SQLiteDatabase db, BaseTicketMeta meta) {
        ContentValues values = new ContentValues();
        values.put("anonymous", meta.isAnonymous() ? 1 : 0);
        values.put("validity_begin", meta.getValidityBegin());
        values.put("validity_end", meta.getValidityEnd());
        values.put("purchase_datetime", meta.getPurchaseDatetime());
        values.put("json", mGson.toJson(meta));
        // The update comes first. A stored row keeps its has_template flag and its ticket, because
        // values carries no has_template. Only when no row matched is purchase_id added and the
        // row inserted, which gives it has_template 0.
        if (db.update("ticket_meta", values, "purchase_id = ?", new String[]{meta.getPurchaseId()}) == 0) {
            values.put("purchase_id", meta.getPurchaseId());
            db.insert("ticket_meta", null, values);
        }
    }

    /**
     * Stores a downloaded ticket and marks its meta as having a template.
     */
    public void saveTicket(String purchaseId, String ticketJson) {
        final SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("purchase_id", purchaseId);
        values.put("json", ticketJson);
        // A newer download of the same purchase replaces the old ticket row.
        db.insertWithOnConflict("ticket", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        ContentValues flag = new ContentValues();
        flag.put("has_template", 1);
        // This matches no row when the meta is not stored, but the ticket row is still kept.
        db.update("ticket_meta", flag, "purchase_id = ?", new String[]{purchaseId});
    }

    @Nullable
    public BaseTicket getTicket(String purchaseId) {
        try (Cursor cursor = db().query("ticket", new String[]{"json"}, "purchase_id = ?", new String[]{purchaseId},
                null, null, null)) {
            // Returns null when no ticket is stored for the purchase, for example before it has
            // been downloaded.
            return cursor.moveToFirst() ? mGson.fromJson(cursor.getString(0), BaseTicket.class) : null;
        }
    }

    public void deleteAll() {
        final SQLiteDatabase db = db();
        // Clears both tables without a transaction.
        db.delete("ticket_meta", null, null);
        db.delete("ticket", null, null);
    }
}
