/*
 * Saves one TicketUser through TicketUserPeer off the main thread and hands the peer's result to a
 * callback. AsyncTask runs doInBackground on a worker thread and onPostExecute on the UI thread,
 * so the callback may touch views.
 */
package de.rendavia.mticket.fragment.ticketuser;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.peer.ticketuser.TicketUserPeer;

/**
 * Inserts or updates a traveller in the database and hands back the saved user with its id.
 */
public class SaveTicketUserDbTask extends AsyncTask<Void, Void, TicketUser> {

    public interface Callback {
        void onTicketUserSaved(TicketUser user);
    }

    private final Context mContext;
    private final TicketUser mUser;
    private final Callback mCallback;

    public SaveTicketUserDbTask(Context context, TicketUser user, Callback callback) {
        mContext = context;
        mUser = user;
        mCallback = callback;
    }

    @Override
    protected TicketUser doInBackground(Void... voids) {
        // A new peer is built for each run, and the callback receives whatever save returns.
        return new TicketUserPeer(mContext, DatabaseProvider.getInstance(mContext)).save(mUser);
    }

    @Override
    protected void onPostExecute(TicketUser user) {
        mCallback.onTicketUserSaved(user);
    }
}
