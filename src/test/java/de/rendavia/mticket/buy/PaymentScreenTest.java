/*
 * Drives the payment list screen of TickeosActivity against the backend rule's server, finding
 * rows and fields by their visible text. setUp logs in, shows a PaymentListFragment and waits for
 * the Direct debit row, so each test starts with the list loaded. Each step that opens a dialog or
 * fragment idles the main looper, or waits, before reading the result.
 */
package de.rendavia.mticket.buy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backendstub.StandInBackendRule;
import de.rendavia.mticket.TickeosActivity;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.buyticket.payment.PaymentListFragment;
import de.rendavia.mticket.buyticket.payment.PaymentParameterFragment;
import de.tickeos.mobile.android.R;
import eos.uptrade.ui_components.EosUiListItemPayment;

/** Job 17: the customer's payment methods: list, add with parameters, make default, remove. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {

    @Rule
    public StandInBackendRule backend = new StandInBackendRule();

    private final Application context = RuntimeEnvironment.getApplication();
    private TickeosActivity activity;
    private PaymentListFragment list;

    @After
    public void endTicketServices() {
        CartPriceRulesTest.waitForTicketServices(context);
    }

    @Before
    public void setUp() {
        TickeosLibrary.init(context);
        activity = Robolectric.buildActivity(TickeosActivity.class).setup().get();
        backend.logIn(context, "anna.berg@example.org");
        list = new PaymentListFragment(true);
        activity.getEosFragmentManager().performFragmentTransaction(list, "PaymentListFragment");
        StandInBackendRule.waitFor(() -> row("Direct debit") != null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EosUiListItemPayment row(String name) {
        return row(list, name);
    }

    /** The payment row with the name, laid out. */
    static EosUiListItemPayment row(PaymentListFragment list, String name) {
        // Measuring and laying out at a fixed 1080 by 4000 pixels makes the RecyclerView create
        // its child rows. Without this pass it has no children to search, and rows below that
        // height are not found.
        RecyclerView rows = list.getView().findViewById(R.id.paymentList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            // String.valueOf turns a null headline into "null", which matches no real name. A
            // missing row gives null, which the waitFor conditions check for.
            if (child instanceof EosUiListItemPayment && name.equals(String.valueOf(((EosUiListItemPayment) child).getHeadlineText()))) {
                return (EosUiListItemPayment) child;
            }
        }
        return null;
    }

    private boolean isDefault(String name) {
        // A row without the checkbox counts as not default.
        CheckBox box = row(name).findViewById(R.id.eos_ui_list_item_payment_card_checkbox);
        return box != null && box.isChecked();
    }

    /** Types a value into the parameter field with the label (its row opens a text dialog). */
    public static void type(View screen, String label, String value) {
        // Clicking the label opens a text dialog. Its first EditText takes the value, and the
        // positive button confirms it.
        findText(screen, label).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static View findText(View view, String text) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                View found = findText(child, text);
                if (found != null) {
                    // When the match sits inside a clickable child and is not clickable itself,
                    // the child is returned, so a click reaches the row that owns the label.
                    return found.isClickable() || !child.isClickable() ? found : child;
                }
            }
        }
        // A TextView matches only on exactly the same text, and a group is checked against the
        // text only after its children.
        return view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
    }

    public static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first search that returns the first EditText in child order, or null if
                // there is none.
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addACardMakeItTheDefaultAndRemoveIt() {
        assertTrue(isDefault("Direct debit"));

        row("Credit card").performClick();
        idle();
        PaymentParameterFragment parameters = (PaymentParameterFragment) activity.getEosFragmentManager()
                .getFragment("PaymentParameterFragment");
        assertNotNull(parameters);
        type(parameters.getView(), "Card number", "4111111111111111");
        type(parameters.getView(), "Valid until (MM/YY)", "01/28");
        parameters.getView().findViewById(R.id.tickeos_payment_save_button).performClick();
        // Saving returns to the list asynchronously, so the wait covers the list resuming and the
        // card row showing its checkbox.
        StandInBackendRule.waitFor(() -> list.isResumed() && row("Credit card") != null
                && row("Credit card").findViewById(R.id.eos_ui_list_item_payment_card_checkbox) != null);
        assertFalse(isDefault("Credit card"));

        ((CheckBox) row("Credit card").findViewById(R.id.eos_ui_list_item_payment_card_checkbox)).setChecked(true);
        StandInBackendRule.waitFor(() -> !isDefault("Direct debit"));
        assertTrue(isDefault("Credit card"));

        row("Credit card").performClick();
        idle();
        parameters = (PaymentParameterFragment) activity.getEosFragmentManager().getFragment("PaymentParameterFragment");
        parameters.getView().findViewById(R.id.tickeos_payment_remove_button).performClick();
        // After the removal the default falls back to Direct debit, as the rules test expects for
        // sepa.
        StandInBackendRule.waitFor(() -> list.isResumed() && isDefault("Direct debit"));
    }
}
