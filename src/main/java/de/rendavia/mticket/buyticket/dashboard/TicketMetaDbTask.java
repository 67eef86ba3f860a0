/*
 * Looks up a purchase's ticket meta through TicketMetaPeer.getTicketById and passes it to a
 * TicketMetaDbCallback. Callers start it with the no-argument execute and can poll isRunning.
 */
package de.rendavia.mticket.buyticket.dashboard;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;

/**
 * Loads one ticket meta from the database off the main thread and hands it (or null) to the
 * callback on the main thread.
 */
public class TicketMetaDbTask extends AsyncTask<Void, Void, BaseTicketMeta> {
    private final TicketMetaDbCallback mCallback;
    private final Context mContext;
    private final String mPurchaseId;

    public TicketMetaDbTask(TicketMetaDbCallback callback, Context context, String purchaseId) {
        mCallback = callback;
        mContext = context.getApplicationContext();
        mPurchaseId = purchaseId;
    }

    public void execute() {
        // Runs on the shared thread pool, so several lookups can proceed in parallel instead of
        // queuing on AsyncTask's serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public boolean isRunning() {
        // A task that is still PENDING counts as running too, so this is true from construction
        // until the callback or a cancellation has finished.
        return getStatus() != Status.FINISHED;
    }

    @Override
    protected BaseTicketMeta doInBackground(Void... voids) {
        return new TicketMetaPeer(DatabaseProvider.getInstance(mContext)).getTicketById(mPurchaseId);
    }

    @Override
    protected void onPostExecute(BaseTicketMeta meta) {
        mCallback.onTicketMetaLoaded(meta);
    }
}
