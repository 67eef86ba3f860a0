/*
 * Runs the traveller list and its edit form: creating, renaming and deleting a traveller from the
 * info screen, and keeping a new traveller through activity recreation. row finds a row by its
 * headline, rows polls the list's row count, and stored reads the travellers straight from the
 * local database. Together they check both what the list shows and what was saved. current idles
 * the main looper before taking the visible fragment's view, since each click completes its screen
 * switch only after the looper runs.
 */
package de.rendavia.mticket.fragment.ticketuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static de.rendavia.mticket.AccountTestSupport.openInfoScreen;
import static de.rendavia.mticket.AccountTestSupport.show;
import static de.rendavia.mticket.buy.PaymentScreenTest.type;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.ticketuser.TicketUser;
import de.rendavia.mticket.peer.ticketuser.TicketUserPeer;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

@RunWith(RobolectricTestRunner.class)
public class TicketUserTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /**
     * Depth-first search for the first EosUiListItem whose headline equals headline; contentEquals
     * compares characters, so a styled headline also matches. Returns null when none is found.
     */
    private static EosUiListItem row(View view, String headline) {
        if (view instanceof EosUiListItem && headline.contentEquals(((EosUiListItem) view).getHeadlineText())) {
            return (EosUiListItem) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EosUiListItem found = row(((ViewGroup) view).getChildAt(i), headline);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the list shows now (its view is new after each return to it). */
    private static int rows(TicketUserListFragment list) {
        // Returns -1 when the fragment has no view, so a wait for a count keeps polling while
        // another screen is on top.
        return list.getView() == null ? -1
                : ((ListView) list.getView().findViewById(R.id.ticketuser_list)).getAdapter().getCount();
    }

    private static List<TicketUser> stored(TickeosActivity activity) {
        // Queries all stored travellers ordered by first and then last name, so get(0) is the
        // first in that order.
        return new TicketUserPeer(activity, DatabaseProvider.getInstance(activity)).queryAll(null, true, "first_name, last_name");
    }

    private static View current(TickeosActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getEosFragmentManager().getCurrentVisibleFragment().getView();
    }

    @Test
    public void travellerIsCreatedEditedAndDeletedFromTheInfoScreen() {
        TickeosActivity activity = openInfoScreen();
        // The Travellers item on the info screen opens the list.
        row(activity.findViewById(R.id.options_container), "Travellers").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TicketUserListFragment list = (TicketUserListFragment) activity.getEosFragmentManager().getCurrentVisibleFragment();
        // One row before anything is added: the Me row, which is not stored, as the last check
        // shows.
        StandInBackendRule.waitFor(() -> rows(list) == 1);

        list.getView().findViewById(R.id.btn_add).performClick();
        View form = current(activity);
        // a field opens again to correct its value
        type(form, "First name", "Len");
        type(form, "First name", "Lena");
        type(form, "Last name", "Klein");
        form.findViewById(R.id.btn_apply).performClick();
        // Two rows after applying; the stored traveller is the one just typed.
        StandInBackendRule.waitFor(() -> rows(list) == 2);
        assertEquals("Lena Klein", stored(activity).get(0).getFullName());
        // the saved traveller is marked, not "Me"
        assertTrue(row(list.getView(), "Lena Klein").isChecked());
        assertFalse(row(list.getView(), "Me").isChecked());

        // a tap edits the traveller, the edit form also deletes it
        row(list.getView(), "Lena Klein").performClick();
        // A tap on the row opens the edit form for that traveller.
        form = current(activity);
        type(form, "First name", "Lea");
        form.findViewById(R.id.btn_apply).performClick();
        StandInBackendRule.waitFor(() -> row(list.getView(), "Lea Klein") != null);
        // Still one stored traveller, so the edit renamed the record instead of adding one.
        assertEquals(1, stored(activity).size());

        row(list.getView(), "Lea Klein").performClick();
        // Delete asks for confirmation first; its positive button deletes.
        current(activity).findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back to one row with nothing stored: only the Me row remains.
        StandInBackendRule.waitFor(() -> rows(list) == 1);
        assertTrue(stored(activity).isEmpty());
    }

    @Test
    public void aNewTravellerTurnedWithTheScreenHasNothingToDelete() {
        // A controller allows recreate, which rebuilds the activity as turning the screen does.
        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class).setup();
        TicketUserListFragment list = show(controller.get(), new TicketUserListFragment(), "TicketUserListFragment");
        StandInBackendRule.waitFor(() -> rows(list) == 1);
        list.getView().findViewById(R.id.btn_add).performClick();
        type(current(controller.get()), "First name", "Lena");
        type(current(controller.get()), "Last name", "Klein");

        // The form is rebuilt with typed but unsaved values and must stay in its new-traveller
        // state.
        controller.recreate();
        View form = current(controller.get());
        // The delete button stays hidden because the traveller was never saved.
        assertEquals(View.GONE, form.findViewById(R.id.btn_delete).getVisibility());
        form.findViewById(R.id.btn_apply).performClick();
        // Applying after recreation stores exactly one traveller with the typed names.
        StandInBackendRule.waitFor(() -> stored(controller.get()).size() == 1);
        assertEquals("Lena Klein", stored(controller.get()).get(0).getFullName());
    }
}
