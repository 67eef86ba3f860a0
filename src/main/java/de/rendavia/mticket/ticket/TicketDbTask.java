/*
 * The ticket is looked up by purchase id through a TicketMetaPeer built on the shared
 * DatabaseProvider instance.
 */
package de.rendavia.mticket.ticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticket.BaseTicket;
import de.rendavia.mticket.peer.ticket.TicketMetaPeer;

/**
 * Loads one downloaded ticket from the database off the main thread and hands it (or null) to the
 * callback on the main thread.
 */
public class TicketDbTask extends AsyncTask<Void, Void, BaseTicket> {
    private final TicketDbCallback mCallback;
    private final Context mContext;
    private final String mPurchaseId;

    public TicketDbTask(TicketDbCallback callback, Context context, String purchaseId) {
        mCallback = callback;
        // Only the application context is kept, so the task itself holds no activity context while
        // it runs.
        mContext = context.getApplicationContext();
        mPurchaseId = purchaseId;
    }

    public void execute() {
        // Runs on the thread pool instead of AsyncTask's default serial executor, so this load
        // does not wait behind other queued AsyncTasks.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Also true before execute has been called, while the status is still PENDING.
     */
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }

    @Override
    protected BaseTicket doInBackground(Void... voids) {
        return new TicketMetaPeer(DatabaseProvider.getInstance(mContext)).getTicket(mPurchaseId);
    }

    @Override
    protected void onPostExecute(BaseTicket ticket) {
        mCallback.onTicketLoaded(ticket);
    }
}
