package de.rendavia.mticket;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.SimpleHtaccessStorageEntry;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the basic-auth credentials stored for the host of a URL (table htaccess_storage) off
 * the main thread.
 */
public class HtaccessStorageListDBTask extends AsyncTask<Void, Void, List<SimpleHtaccessStorageEntry>> {
    static final String CREATE = "CREATE TABLE IF NOT EXISTS htaccess_storage (host TEXT, username TEXT, password TEXT)";

    private final HtaccessStorageListLoadedCallback mCallback;
    private final Context mContext;
    private final URL mUrl;

    public HtaccessStorageListDBTask(HtaccessStorageListLoadedCallback callback, Context context, URL url) {
        mCallback = callback;
        mContext = context;
        mUrl = url;
    }

    @Override
    protected List<SimpleHtaccessStorageEntry> doInBackground(Void... voids) {
        List<SimpleHtaccessStorageEntry> entries = new ArrayList<>();
        if (mUrl == null) {
            return entries;
        }
        try (Cursor cursor = DatabaseProvider.getInstance(mContext).getDatabase(CREATE).query("htaccess_storage",
                new String[]{"username", "password"}, "host = ?", new String[]{mUrl.getHost()}, null, null, null)) {
            while (cursor.moveToNext()) {
                entries.add(new SimpleHtaccessStorageEntry(cursor.getString(0), cursor.getString(1)));
            }
        }
        return entries;
    }

    @Override
    protected void onPostExecute(List<SimpleHtaccessStorageEntry> entries) {
        mCallback.onHtaccessStorageListLoaded(entries);
    }
}
