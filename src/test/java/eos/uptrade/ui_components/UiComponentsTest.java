/*
 * Checks the library's views as inflated from the example layout under Robolectric. A small
 * activity sets that layout in onCreate, so recreating it through the kept ActivityController
 * inflates it again and lets a test check restored state. Each test finds views by id, drives them
 * with setters and performClick, and calls idle after actions whose effects go through the main
 * looper. Some tests build a view directly from the activity or from an attribute set instead.
 * Assertions cover text, visibility, enabled state, listener calls and selections.
 */
package eos.uptrade.ui_components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The library's views inflated from res/layout/eos_ui_example.xml with their XML attributes. */
@RunWith(RobolectricTestRunner.class)
public class UiComponentsTest {

    /**
     * Setting the layout in onCreate, not in the test, is what lets controller.recreate rebuild
     * the same views so their saved state can be restored into them.
     */
    public static class ExampleActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.eos_ui_example);
        }
    }

    /**
     * Kept so a test can recreate the activity; after recreate the activity field must be read
     * from it again, as the old instance is destroyed.
     */
    private ActivityController<ExampleActivity> controller;
    private ExampleActivity activity;

    @Before
    public void setUp() {
        // setup drives the activity through create, start, resume and visible, so the views are
        // attached before any test looks them up.
        controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the end icon that TextInputLayout adds inside itself, using the Material library's id,
     * so a test can click it as a user would.
     */
    private static View endIcon(TextInputLayout layout) {
        return layout.findViewById(com.google.android.material.R.id.text_input_end_icon);
    }

    @Test
    public void buttonsShowTextLoadingAndRouteTheTwoButtonsLayout() {
        EosUiButton button = activity.findViewById(R.id.example_button);
        assertEquals("Primary button", button.getText().toString());
        assertEquals("Subtitle", button.getSubText().toString());
        // Before loading the progress bar is expected INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, button.findViewById(R.id.progressBar).getVisibility());
        button.setLoading(true);
        assertEquals(View.VISIBLE, button.findViewById(R.id.progressBar).getVisibility());

        EosUiButton two = activity.findViewById(R.id.example_button_two);
        EosUiButton primary = two.findViewById(R.id.eos_ui_button_two_primary);
        assertEquals("Two buttons", primary.getText().toString());
        assertNotSame(two, two.buttonTwo());
        assertEquals(View.VISIBLE, two.buttonTwo().findViewById(R.id.icon).getVisibility());
        List<View> clicked = new ArrayList<>();
        // The listener is set on the outer view, yet clicking the inner primary button must hand
        // the primary button itself to it, so the outer view passes its listener on to that
        // button.
        two.setOnClickListener(clicked::add);
        primary.performClick();
        assertEquals(Collections.singletonList(primary), clicked);
    }

    @Test
    public void textInputsShowStatePasswordToggleAndClearableSearch() {
        EosUiTextInput input = activity.findViewById(R.id.example_text_input);
        assertEquals("jane@example.com", input.getEditText().getText().toString());
        assertEquals(EosUiTextInput.State.SUCCESS, input.getFieldState());
        assertEquals("Helper text", input.getHelperText().toString());

        EosUiInputPassword password = activity.findViewById(R.id.example_password);
        assertEquals(TextInputLayout.END_ICON_PASSWORD_TOGGLE, password.getEndIconMode());
        assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        // The first click on the toggle removes the transformation, showing the password as plain
        // text; the second puts a PasswordTransformationMethod back.
        endIcon(password).performClick();
        assertNull(password.getEditText().getTransformationMethod());
        endIcon(password).performClick();
        assertTrue(password.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);

        EosUiSearchField search = activity.findViewById(R.id.example_search);
        search.getEditText().setText("Central");
        // Processes the queued work from the text change before the clear icon is clicked.
        idle();
        endIcon(search).performClick();
        assertEquals("", search.getEditText().getText().toString());
    }

    @Test
    public void passwordStrengthFillsOneStepPerLevel() {
        EosUiInputPassword password = activity.findViewById(R.id.example_password);
        ViewGroup steps = password.findViewById(R.id.progress_steps);
        // The strength bar has four steps: MEDIUM enables 2, EXTRASTRONG all 4 and ZERO none, as
        // counted by enabledSteps.
        assertEquals(4, steps.getChildCount());
        password.setPasswordStrength(EosUiInputPassword.MEDIUM);
        assertEquals(2, enabledSteps(steps));
        password.setPasswordStrength(EosUiInputPassword.EXTRASTRONG);
        assertEquals(4, enabledSteps(steps));
        password.setPasswordStrength(EosUiInputPassword.ZERO);
        assertEquals(0, enabledSteps(steps));

        EosUiProgressbarStepped stepped = activity.findViewById(R.id.example_stepped);
        // The stepped progress bar takes its three enabled steps from its XML attributes alone.
        assertEquals(3, enabledSteps(stepped.findViewById(R.id.progress_steps)));
    }

    /**
     * A filled step is shown by its enabled state, so counting enabled children gives the level;
     * their order is not checked.
     */
    private static int enabledSteps(ViewGroup steps) {
        int n = 0;
        for (int i = 0; i < steps.getChildCount(); i++) if (steps.getChildAt(i).isEnabled()) n++;
        return n;
    }

    @Test
    public void listItemToggleAndInputTextAreRestoredAfterRecreation() {
        EosUiListItem item = activity.findViewById(R.id.example_list_item);
        assertEquals("List item", item.getHeadlineText().toString());
        assertFalse(item.isChecked());
        List<View> clicked = new ArrayList<>();
        item.setOnClickListener(clicked::add);
        // A single click both toggles the item and reaches the listener once.
        item.performClick();
        assertTrue(item.isChecked());
        assertEquals(1, clicked.size());
        ((EosUiTextInput) activity.findViewById(R.id.example_text_input)).getEditText().setText("new@example.com");

        // recreate destroys the activity and builds a new one from saved instance state. The
        // checked item and the new address can only come from the views' saved state, since the
        // layout starts with the item unchecked and the old address.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(((EosUiListItem) activity.findViewById(R.id.example_list_item)).isChecked());
        assertEquals("new@example.com",
                ((EosUiTextInput) activity.findViewById(R.id.example_text_input)).getEditText().getText().toString());
    }

    @Test
    public void numberStepperStaysWithinItsRange() {
        EosUiNumberStepper stepper = activity.findViewById(R.id.example_stepper);
        TextView value = stepper.findViewById(R.id.eos_ui_stepper_value);
        assertEquals("2", value.getText().toString());
        List<Integer> reported = new ArrayList<>();
        stepper.setNumberStepperListener(reported::add);
        View increase = stepper.findViewById(R.id.eos_ui_stepper_increase);
        // From 2, five clicks aim at 7, but the value stops at 5. The listener reports only the
        // three changes 3, 4 and 5, and the increase button ends disabled at the maximum.
        for (int i = 0; i < 5; i++) increase.performClick();
        assertEquals(5, stepper.getValue());
        assertEquals("5", value.getText().toString());
        assertEquals(Arrays.asList(3, 4, 5), reported);
        assertFalse(increase.isEnabled());
    }

    @Test
    public void aStepperRowWithOnlyAMinimumStartsAtIt() {
        // Built from an attribute set rather than the layout: with end type stepper and only a
        // minimum of 2 given, the shown value starts at 2.
        EosUiListItem item = new EosUiListItem(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.eosUiListItemEndType, "stepper")
                .addAttribute(R.attr.eosUiNumberStepperMinValue, "2").build());
        assertEquals("2", ((TextView) item.findViewById(R.id.eos_ui_stepper_value)).getText().toString());
    }

    @Test
    public void avatarStackShowsFourAvatarsAndCountsTheRest() {
        EosUiAvatarStack stack = new EosUiAvatarStack(activity);
        List<AvatarData> avatars = new ArrayList<>();
        for (String s : new String[] {"AB", "CD", "EF", "GH", "IJ", "KL", "MN"}) avatars.add(new AvatarData.Initials(s));
        stack.setAvatarStack(avatars);
        // Seven avatars give four children, and the fourth carries the count of the rest: 7 − 4 =
        // 3, shown as +3.
        assertEquals(4, stack.getChildCount());
        assertEquals("+3", ((EosUiAvatar) stack.getChildAt(3)).getAccessoryViewText().toString());
        assertEquals(View.VISIBLE, stack.getVisibility());
        // Setting a list again replaces the children rather than adding to them: five avatars
        // still give four children, with 5 − 4 = 1 shown as +1.
        stack.setAvatarStack(avatars.subList(0, 5));
        assertEquals(4, stack.getChildCount());
        assertEquals("+1", ((EosUiAvatar) stack.getChildAt(3)).getAccessoryViewText().toString());

        EosUiAvatarStack empty = new EosUiAvatarStack(activity);
        empty.setAvatarStack(Collections.<AvatarData>emptyList());
        // An empty list hides the whole stack with GONE.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void rangePickerSelectsStartThenEndAndStartsOverOnAThirdTap() {
        EosUiRangePicker picker = activity.findViewById(R.id.example_range_picker);
        EosUiRangeSelectionAdapter adapter = new EosUiRangeSelectionAdapter(activity,
                Arrays.<CharSequence>asList("1", "2", "3", "4", "5", "6", "7"), null, null);
        picker.setAdapter(adapter);
        // Lets the picker create its children from the adapter before they are fetched by
        // position.
        idle();
        // Taps by child position: 4 gives [4], and 1 lies before the start so the start moves to
        // [1]. Then 3 completes the range [1, 2, 3], and a third tap on 5 starts over with [5].
        picker.getChildAt(4).performClick();
        assertEquals(Collections.singletonList(4), adapter.getCurrentSelection());
        picker.getChildAt(1).performClick(); // before the start: the start moves
        assertEquals(Collections.singletonList(1), adapter.getCurrentSelection());
        picker.getChildAt(3).performClick();
        assertEquals(Arrays.asList(1, 2, 3), adapter.getCurrentSelection());
        picker.getChildAt(5).performClick();
        assertEquals(Collections.singletonList(5), adapter.getCurrentSelection());

        // A disabled picker ignores the tap on 6, so the selection stays [5].
        picker.setEnabled(false);
        picker.getChildAt(6).performClick();
        assertEquals(Collections.singletonList(5), adapter.getCurrentSelection());
    }

    @Test
    public void messageBoxAndStationSearchResultShowTheirState() {
        EosUiMessageBox box = activity.findViewById(R.id.example_message_box);
        EosUiButton left = box.findViewById(R.id.eos_ui_messagebox_button_left);
        // The layout gives the message box only a left button, so the right one is expected GONE.
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals("OK", left.getText().toString());
        assertEquals(View.GONE, box.findViewById(R.id.eos_ui_messagebox_button_right).getVisibility());

        EosUiStationSearchResult station = activity.findViewById(R.id.example_station);
        assertEquals(View.VISIBLE, station.findViewById(R.id.eos_ui_station_result).getVisibility());
        assertEquals(View.GONE, station.findViewById(R.id.eos_ui_station_result_loading).getVisibility());
        station.setLoading(true);
        assertEquals(View.VISIBLE, station.findViewById(R.id.eos_ui_station_result_loading).getVisibility());
        // setLoading(true) must start the loading headline's AnimationDrawable background; the
        // cast throws ClassCastException if the background is another drawable type.
        assertTrue(((AnimationDrawable) station.findViewById(R.id.eos_ui_station_result_loading_headline)
                .getBackground()).isRunning());
    }
}
