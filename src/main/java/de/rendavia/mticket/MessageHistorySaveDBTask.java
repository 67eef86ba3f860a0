package de.rendavia.mticket;

import android.content.Context;
import android.os.AsyncTask;

import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.manifest.MessageHistory;
import de.rendavia.mticket.peer.message.MessageHistoryPeer;

/**
 * Stores a message history (shown, never show again).
 */
public class MessageHistorySaveDBTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final MessageHistory mHistory;

    public MessageHistorySaveDBTask(Context context, MessageHistory history) {
        mContext = context;
        mHistory = history;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        new MessageHistoryPeer(DatabaseProvider.getInstance(mContext)).save(mHistory);
        return null;
    }
}
