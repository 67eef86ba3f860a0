/*
 * A single shared handler reacts to purchase and ticket-download events from TickeosLibrary while
 * registered, which runs from onStart to onStop. When a purchase finishes, it shows a confirmation
 * dialog unless the active backend hides it. It then either syncs tickets or downloads ticket
 * templates, depending on whether the backend uses a web view product list. The dialog is
 * dismissed when all ticket downloads finish or when onStop runs. The context is held weakly and
 * must be an Activity when the dialog is built; updateActivity swaps it.
 */
package de.rendavia.mticket.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.TickeosLibraryPurchaseEventListener;
import de.rendavia.mticket.TickeosLibraryTicketDownloadEventListener;
import de.rendavia.mticket.backend.BackendManager;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.tickeos.mobile.android.R;

import java.lang.ref.WeakReference;

public final class PurchaseFinishedHandler implements TickeosLibraryPurchaseEventListener, TickeosLibraryTicketDownloadEventListener {

    /**
     * Created lazily by getInstance and kept for the process's lifetime, so every caller shares
     * one dialog and one context reference.
     */
    private static PurchaseFinishedHandler mInstance;
    /**
     * Held weakly so the handler does not keep a finished Activity alive. get() may return null
     * once the Activity has been collected.
     */
    private WeakReference<Context> mWeakContext;
    private AlertDialog mPurchaseDialog;

    private PurchaseFinishedHandler(Context context) {
        this.mWeakContext = new WeakReference<>(context);
    }

    private void dismissPurchaseFinishedDialog() {
        if (mPurchaseDialog != null && mPurchaseDialog.isShowing()) {
            mPurchaseDialog.dismiss();
        }
    }

    /**
     * Only the context from the first call is stored. Later calls return the existing instance
     * unchanged, so a new Activity has to be passed through updateActivity.
     */
    public static PurchaseFinishedHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PurchaseFinishedHandler(context);
        }
        return mInstance;
    }

    @SuppressLint("InflateParams")
    private void showPurchaseFinishedDialog(boolean isFullyPaid, boolean isItem) {
        Context context = mWeakContext.get();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.eos_ms_dialog_purchase_Confirmation_title));
        if (!isFullyPaid && isItem) {
            builder.setMessage(context.getResources().getString(R.string.eos_ms_dialog_credit_purchase_Confirmation_message));
        } else {
            builder.setMessage(context.getResources().getString(R.string.eos_ms_dialog_purchase_Confirmation_message));
        }
        builder.setIcon(R.drawable.eos_ms_tickeos_ic_badge_check_mask);
        builder.setPositiveButton("ok", (dialog, which) -> dialog.dismiss());

        mPurchaseDialog = builder.create();
        // The cast requires the context to be an Activity. If the Activity is finishing, the
        // dialog is created but not shown, so no window is attached to a closing Activity.
        if(!((Activity) context).isFinishing()){
            mPurchaseDialog.show();
        }
    }

    @Override
    public void onAllTicketDownloadsFinished() {
        dismissPurchaseFinishedDialog();
    }

    @Override
    public void onPurchaseFinished(boolean fullyPaid, boolean hasCredit) {
        // The dialog decision comes first; the ticket sync or template download below runs whether
        // or not a dialog was shown.
        if (!BackendManager.getActiveBackend().hasFeatureHidePurchaseFinishedDialog()) {
            showPurchaseFinishedDialog(fullyPaid, hasCredit);
        }
        if (BackendManager.getActiveBackend().usesWebViewProductList()) {
            TickeosLibraryInternal.syncTickets(mWeakContext.get(), true, false, true);
        } else {
            TickeosLibrary.downloadTicketTemplates(mWeakContext.get());
        }
    }

    @Override
    public void onPurchaseInterrupted() {
        // An interrupted purchase syncs tickets with the same arguments as the web-view branch of
        // onPurchaseFinished.
        TickeosLibraryInternal.syncTickets(mWeakContext.get(), true, false, true);
    }

    @Override
    public void onTicketDownloadStarted(String ticketId) {
    }

    @Override
    public void onTicketDownloadFinished(String ticketId) {
    }

    @Override
    public void onTicketDownloadFailed(String ticketId, int statusCode) {
    }

    /**
     * Registers for both event types. Events arrive only between this call and onStop.
     */
    public void onStart() {
        TickeosLibrary.addPurchaseEventListener(this);
        TickeosLibrary.addTicketDownloadEventListener(this);
    }

    /**
     * Unregisters both listeners and closes any open dialog, so the dialog does not outlive the
     * visible screen.
     */
    public void onStop() {
        TickeosLibrary.removePurchaseEventListener(this);
        TickeosLibrary.removeTicketDownloadEventListener(this);
        dismissPurchaseFinishedDialog();
    }

    public void updateActivity(Context context) {
        this.mWeakContext = new WeakReference<>(context);
    }
}
