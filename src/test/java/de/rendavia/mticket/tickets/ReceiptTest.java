/*
 * Drives the receipt screen against the backend rule. Each test syncs the customer first, opens
 * the receipt fragment on a freshly set-up activity, picks mail or download and presses continue.
 * It then checks the result dialog, the enqueued download or the customer record on the server.
 * showReceipt only pushes the fragment and drains the main looper, so the sync helper must have
 * run before it. dialogMessage is read only after waitFor has seen a dialog.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.fragment.receipt.ReceiptFragment;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiButton;
import eos.uptrade.ui_components.EosUiTextInput;

/**
 * Receipts need the RequestReceipt licence, which the bundled backend lacks: the screen is shown
 * through the fragment manager, behind that check.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Builds and sets up a new activity, then pushes the receipt fragment straight through the
     * activity's own fragment manager. Idling the main looper afterwards lets the transaction
     * commit, so the fragment's views exist before the caller looks up its inputs by id.
     */
    private static TickeosActivity showReceipt(String purchaseId) {
        TickeosActivity activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        activity.getEosFragmentManager().performFragmentTransaction(new ReceiptFragment(purchaseId), "ReceiptFragment");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the message text of the most recent dialog. When no dialog has been recorded,
     * getLatestDialog returns null and this chain throws, so callers wait for a dialog first.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void receiptIsMailedForAPurchaseOfTheCustomer() {
        Context context = TicketSyncTest.syncedCustomer(backend);
        TickeosActivity activity = showReceipt("P-1001-3");
        ((EosUiTextInput) activity.findViewById(R.id.email_text_input)).setText("anna.berg@example.org");
        activity.findViewById(R.id.btn_continue).performClick();

        // The send completes asynchronously, so the assertion waits for a dialog to appear instead
        // of checking right after the click.
        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The receipt for P-1001-3 was sent to anna.berg@example.org.", dialogMessage());
        // The mail is confirmed on the server as well: after exactly one send, the customer
        // record's receiptsSent counter reads 1.
        assertEquals(1, backend.server().findCustomer("anna.berg@example.org").get("receiptsSent").getAsInt());
    }

    @Test
    public void receiptPdfIsDownloadedAndAnUnknownPurchaseRefused() {
        Context context = TicketSyncTest.syncedCustomer(backend);
        // The download choice is tested with the storage write permission already granted to the
        // application before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TickeosActivity activity = showReceipt("P-1001-1");
        ((RadioGroup) activity.findViewById(R.id.radio_button_group)).check(R.id.radio_button_download);
        activity.findViewById(R.id.btn_continue).performClick();

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // One enqueued DownloadManager request signals that the download started. Its URI is the
        // server base URL plus receipts/<purchase id>.pdf, here receipts/P-1001-1.pdf.
        StandInBackendRule.waitFor(() -> shadowOf(downloads).getRequestCount() == 1);
        assertEquals(backend.server().url() + "receipts/P-1001-1.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // The backend no longer knows the purchase: it refuses the receipt, no mail goes out and
        // the screen shows no result.
        backendstub.TicketsEndpoints.purchases(backend.server(), backend.server().findCustomer("anna.berg@example.org"), null)
                .remove(0);
        // Clears the dialogs Robolectric has recorded, so the later assertNull reflects only what
        // the refused request produces.
        ShadowDialog.reset();
        // Same activity: a new one would sync the tickets (ticket list root) and drop the purchase.
        activity.getEosFragmentManager().performFragmentTransaction(new ReceiptFragment("P-1001-1"), "ReceiptFragment");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EosUiTextInput) activity.findViewById(R.id.email_text_input)).setText("anna.berg@example.org");
        EosUiButton send = activity.findViewById(R.id.btn_continue);
        // isLoading turns true on the click and false again once the backend has answered. Waiting
        // on it instead of on a dialog is how the test knows the refused request has finished.
        send.performClick();
        assertTrue(send.isLoading());
        StandInBackendRule.waitFor(() -> !send.isLoading());
        assertNull(ShadowDialog.getLatestDialog());
        // The customer record has no receiptsSent key at all, so the refused request left the
        // server record unchanged.
        assertFalse(backend.server().findCustomer("anna.berg@example.org").has("receiptsSent"));
    }
}
