/*
 * Runs two UI flows on a synced ticket activity: the credit list and the season ticket management
 * screen. Each test logs in, syncs the catalogue and starts the ticket list through startSynced.
 * It then pushes a fragment through the activity's fragment manager and inspects its RecyclerView
 * by binding rows by hand. Dialogs are read through ShadowDialog after idling the main looper, and
 * effects on the server are read from the customer record the backend rule keeps.
 */
package de.rendavia.mticket.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buy.PaymentScreenTest;
import de.rendavia.mticket.fragment.credit.CreditListFragment;
import de.rendavia.mticket.fragment.seasonticketmanagement.SeasonTicketManagementFragment;
import de.rendavia.mticket.fragment.seasonticketmanagement.StorableProductFragment;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.peer.storage.SaveStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.rendavia.mticket.services.sync.manifest.ManifestSyncService;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItem;

/**
 * The credit tab and the season ticket management, each behind its licence: shown from its
 * fragment over the logged-in customer's ticket list.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditAndSeasonTicketTest {
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private static View shown(TickeosActivity activity, Fragment fragment, String tag) {
        // The transaction does not hand back a view directly, so the helper waits until the
        // fragment has one and returns it.
        activity.getEosFragmentManager().performFragmentTransaction(fragment, tag);
        StandInBackendRule.waitFor(() -> fragment.getView() != null);
        return fragment.getView();
    }

    private static RecyclerView list(Fragment screen) {
        return screen.requireView().findViewById(R.id.season_ticket_list);
    }

    private static EosUiListItem row(RecyclerView list, int position) {
        // Creates and binds a fresh view holder for the position instead of reading a laid-out
        // child, so each call returns a new view with the adapter's listeners bound and does not
        // depend on layout having run.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return (EosUiListItem) holder.itemView;
    }

    /** Anna logged in, the catalogue synced, her ticket list shown. */
    private TickeosActivity startSynced(Context context) {
        TicketSyncTest.login(backend, context);
        TickeosLibrary.syncManifest(context, true);
        // The manifest sync runs in a service; waiting until it stops means the catalogue is
        // stored before the ticket list starts.
        StandInBackendRule.waitFor(() -> !ManifestSyncService.isRunning(context));
        return TicketListTest.start();
    }

    @Test
    public void syncedCreditOfACatalogueProductOpensItsProduct() {
        Context context = RuntimeEnvironment.getApplication();
        TickeosActivity activity = startSynced(context);

        RecyclerView list = shown(activity, new CreditListFragment(), "CreditListFragment")
                .findViewById(R.id.tickeos_ticketlist_listview);
        // Two credits are expected: the first for a product inside the category tree, the second
        // for one outside it.
        StandInBackendRule.waitFor(() -> list.getAdapter().getItemCount() == 2);
        EosUiListItem credit = row(list, 0);
        assertEquals("Travel credit", String.valueOf(credit.getHeadlineText()));
        // In the category tree: the description; a product outside the tree: why it can't be bought.
        assertEquals("Ten single trips in the city zone", String.valueOf(credit.getSubtitleText()));
        String hint = activity.getString(R.string.eos_ms_tickeos_credit_notpurchasable_hint);
        EosUiListItem outside = row(list, 1);
        assertEquals(hint, String.valueOf(outside.getSubtitleText()));
        // Tapping the credit outside the tree opens a dialog carrying the same hint; the main
        // looper is idled so the dialog exists before ShadowDialog is read.
        outside.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(hint, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The credit inside the tree instead opens a fragment tagged "ProductFragment".
        credit.performClick();
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("ProductFragment") != null);
    }

    @Test
    public void savedSeasonTicketIsListedOpenedAndDeletedThroughTheStorage() {
        Context context = RuntimeEnvironment.getApplication();
        TickeosActivity activity = startSynced(context);
        boolean[] saved = {false};
        // The value is JSON: the name becomes the row headline, product_identifier names the
        // product to open, and "values" holds form fields such as first_name that the product
        // screen is expected to show.
        TickeosLibrary.saveIntoCustomerStorage(context, "season_ticket", "st-1", "{\"season_ticket_name\":\"Way to work\","
                        + "\"product_identifier\":{\"id\":\"month\",\"type\":\"product\"},\"values\":{\"first_name\":\"Jo\"}}",
                new SaveStorageCallback<StorageItem>() {
                    @Override
                    public void onSaved() {
                        saved[0] = true;
                    }

                    @Override
                    public void onRejected(StorageItem item, HttpResponseStatus status, String reason) {
                    }
                });
        // Waits for both the local callback and the server record, so the screen opened next finds
        // the item wherever it reads from.
        StandInBackendRule.waitFor(() -> saved[0] && backend.server().findCustomer("anna.berg@example.org").has("storage"));

        Fragment screen = new SeasonTicketManagementFragment();
        shown(activity, screen, SeasonTicketManagementFragment.TAG);
        // The adapter can be attached after the view exists, so the wait covers both the adapter
        // and its single item.
        StandInBackendRule.waitFor(() -> list(screen).getAdapter() != null && list(screen).getAdapter().getItemCount() == 1);
        assertEquals("Way to work", String.valueOf(row(list(screen), 0).getHeadlineText()));

        // A tap opens its product with the values it keeps; back on the list, a long press deletes it.
        row(list(screen), 0).performClick();
        StandInBackendRule.waitFor(() -> activity.getEosFragmentManager().getFragment("ProductFragment") instanceof StorableProductFragment
                && PaymentScreenTest.findText(activity.getEosFragmentManager().getFragment("ProductFragment").getView(), "Jo") != null);
        // Popping the back stack of the product fragment's parent manager returns to the
        // management screen, whose view and list are then awaited again before the next row is
        // bound.
        activity.getEosFragmentManager().getFragment("ProductFragment").getParentFragmentManager().popBackStackImmediate();
        StandInBackendRule.waitFor(() -> screen.getView() != null && list(screen).getAdapter() != null
                && list(screen).getAdapter().getItemCount() == 1);

        row(list(screen), 0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandInBackendRule.waitFor(() -> list(screen).getAdapter().getItemCount() == 0);
        // An empty list makes the season_ticket_empty view visible, and the key is also gone from
        // the server's "season_ticket" storage.
        assertEquals(View.VISIBLE, screen.requireView().findViewById(R.id.season_ticket_empty).getVisibility());
        assertFalse(backend.server().findCustomer("anna.berg@example.org").getAsJsonObject("storage")
                .getAsJsonObject("season_ticket").has("st-1"));
    }
}
