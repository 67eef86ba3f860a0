/*
 * Hands the credit list to CreditPeer.replaceAll on an AsyncTask background thread, with no result
 * and no callback.
 */
package de.rendavia.mticket.buyticket.basecart;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.credit.CreditInfo;
import de.rendavia.mticket.peer.credit.CreditPeer;

/**
 * Stores the customer's credits as a purchase left them, in place of the earlier ones.
 */
public class ReplaceCreditsDbTask extends AsyncTask<Void, Void, Void> {

    private final Context mContext;
    private final List<CreditInfo> mCredits;

    public ReplaceCreditsDbTask(Context context, List<CreditInfo> credits) {
        mContext = context;
        mCredits = credits;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The active backend's key is read when the task runs, not when it is created, so a
        // backend switched in between is the one used.
        new CreditPeer(mContext, DatabaseProvider.getInstance(mContext), BackendManager.getActiveBackend().getKey())
                .replaceAll(mCredits);
        return null;
    }
}
