/*
 * Drives the customer data form and the credit screen inside a Robolectric activity against a
 * per-test backend rule, checking both the app's session and the records on the rule's server.
 * Each form test opens the form through open, which attaches a target fragment under the
 * registration request code and waits for the field handler. enter then fills fields straight
 * through that handler, and clickSave submits. A successful save reports back through the target's
 * onActivityResult, so ResultTarget.result is what the save tests poll. Asynchronous work is
 * awaited with waitFor on a visible effect.
 */
package de.rendavia.mticket.fragment.customerdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static de.rendavia.mticket.AccountTestSupport.ANNA;
import static de.rendavia.mticket.AccountTestSupport.clickSave;
import static de.rendavia.mticket.AccountTestSupport.loginAnna;
import static de.rendavia.mticket.AccountTestSupport.show;
import static de.rendavia.mticket.AccountTestSupport.startActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.fragment.customercredit.CustomerCreditFragment;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.fragment.login.LoginFragment;
import de.rendavia.mticket.session.MobileShopSession;

@RunWith(RobolectricTestRunner.class)
public class CustomerDataFragmentTest {

    /**
     * JUnit runs each test method on a new instance, so each test gets a new rule object.
     */
    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    /** Stands for the screen that opened the form and waits for its result. */
    public static class ResultTarget extends BaseFragment {
        /**
         * Holds the data of the last OK result and stays null until then; tests poll it to detect
         * a finished save.
         */
        Intent result;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only RESULT_OK is kept, so a cancelled or failed form leaves result null and a
            // waitFor on it keeps waiting.
            if (resultCode == Activity.RESULT_OK) {
                result = data;
            }
        }
    }

    private static CustomerDataFragment open(TickeosActivity activity, BaseFragment target) {
        CustomerDataFragment form = new CustomerDataFragment();
        // The target and the REQUEST_REGISTRATION code decide where the form's result goes: it
        // arrives in the target's onActivityResult.
        form.setTargetFragment(target, BaseLoginFragment.REQUEST_REGISTRATION);
        show(activity, form, "CustomerDataFragment");
        // The field handler exists only once the form's fields are set up; enter dereferences it,
        // so filling any earlier would throw.
        StandInBackendRule.waitFor(() -> form.mFieldHandler != null);
        return form;
    }

    private static void enter(CustomerDataFragment form, String fields) {
        // fields is a JSON member list without braces, wrapped into the customer object: "city":
        // "Potsdam" becomes {"customer": {"city": "Potsdam"}}. A malformed fragment makes the
        // parse throw before anything is filled.
        form.mFieldHandler.fillFields(JsonParser.parseString("{\"customer\": {" + fields + "}}").getAsJsonObject());
    }

    /** Registration is behind its licence: the form opens as the login screen's register button opens it. */
    @Test
    public void registrationCreatesTheCustomerAndLogsIn() throws Exception {
        TickeosActivity activity = startActivity();
        LoginFragment login = show(activity, new LoginFragment(false), "LoginFragment");
        // With the login screen as target the form takes the same path as when that screen's
        // register button opens it.
        CustomerDataFragment form = open(activity, login);
        enter(form, "\"email\": \"new@example.org\", \"password\": \"Secret-123\", \"first_name\": \"Nina\","
                + " \"last_name\": \"Neu\", \"zip\": \"20095\", \"city\": \"Hamburg\"");
        clickSave(activity);

        // The registration logs in by itself, so the test waits for the session instead of for a
        // result intent.
        StandInBackendRule.waitFor(() -> MobileShopSession.isAuthenticated(activity));
        assertEquals("new@example.org", MobileShopSession.getUsername(activity));
        // A non-null answer for the typed password shows the new record was stored on the server
        // with it.
        assertNotNull(backend.server().checkPassword("new@example.org", "Secret-123"));
    }

    @Test
    public void takenAddressIsMarkedAndNothingIsCreated() {
        TickeosActivity activity = startActivity();
        // A ResultTarget receives the result here, since no login screen is involved.
        CustomerDataFragment form = open(activity, show(activity, new ResultTarget(), "ResultTarget"));
        enter(form, "\"email\": \"" + ANNA + "\", \"password\": \"Secret-123\", \"first_name\": \"A\", \"last_name\": \"B\"");
        clickSave(activity);

        // The refusal arrives asynchronously; once it does, the first field marked with an error
        // must be the e-mail field.
        StandInBackendRule.waitFor(() -> form.mFieldHandler.getFirstErrorField() != null);
        assertEquals("email", form.mFieldHandler.getFirstErrorField().getModel().getName());
        // The expected count of two shows the refused save added no customer.
        assertEquals(2, backend.server().customers().size());
    }

    @Test
    public void suggestedCityIsPickedAndThePersonalDataSaved() {
        TickeosActivity activity = startActivity();
        loginAnna(backend, activity);
        ResultTarget target = show(activity, new ResultTarget(), "ResultTarget");
        CustomerDataFragment form = open(activity, target);
        // With zip 10115 and city Berln, the first save does not reach the server but shows a list
        // of suggested places.
        enter(form, "\"zip\": \"10115\", \"city\": \"Berln\"");
        clickSave(activity);

        StandInBackendRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 0 of the suggestion list must read "10115 Berlin"; its view is built from the
        // adapter to read the text.
        assertEquals("10115 Berlin", ((TextView) dialog.getListView().getAdapter().getView(0, null, dialog.getListView())).getText().toString());
        // Picking row 0 puts the suggestion into the fields; only the second save then stores the
        // city and ends with an OK result.
        shadowOf(dialog.getListView()).performItemClick(0);
        clickSave(activity);

        StandInBackendRule.waitFor(() -> target.result != null);
        assertEquals("Berlin", backend.server().findCustomer(ANNA).get("city").getAsString());
        // The OK result carries no customerPassword extra when a logged-in customer's personal
        // data is saved.
        assertNull(target.result.getStringExtra("customerPassword"));
    }

    @Test
    public void typedDataStaysWhenTheUserComesBackFromAnotherApp() {
        // A controller rather than startActivity is needed to drive the activity through its
        // lifecycle.
        ActivityController<TickeosActivity> controller = Robolectric.buildActivity(TickeosActivity.class).setup();
        TickeosActivity activity = controller.get();
        loginAnna(backend, activity);
        CustomerDataFragment form = open(activity, show(activity, new ResultTarget(), "ResultTarget"));
        enter(form, "\"city\": \"Potsdam\"");
        // Pause, stop, restart, start and resume is the sequence an activity goes through when the
        // user leaves for another app and returns.
        controller.pause().stop().restart().start().resume();
        // Idling the main looper runs the work the lifecycle calls posted before the values are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        JsonObject values = new JsonObject();
        // The values are read back into a new JSON object under the customer key, the same shape
        // enter used.
        form.mFieldHandler.putFieldValues(values, true, false);
        assertEquals("Potsdam", values.getAsJsonObject("customer").get("city").getAsString());
    }

    @Test
    public void creditIsReadFromTheCustomerRecord() {
        TickeosActivity activity = startActivity();
        loginAnna(backend, activity);
        CustomerCreditFragment credit = show(activity, new CustomerCreditFragment(), "CustomerCreditFragment");
        // The balance arrives asynchronously, so the test waits for the amount to appear in any
        // TextView of the credit screen.
        StandInBackendRule.waitFor(() -> texts(credit.getView()).contains("12,50 EUR"));
        assertTrue(texts(credit.getView()).contains("Balance: 12,50 EUR"));
    }

    /**
     * Concatenates the texts of all TextViews under view depth first, each followed by a newline;
     * a view that is neither a TextView nor a group yields an empty string. Example: a group
     * holding TextViews "A" and "B" yields "A\nB\n".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
