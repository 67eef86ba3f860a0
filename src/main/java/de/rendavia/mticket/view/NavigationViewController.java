/*
 * Wraps the views an activity layout provides around the fragment container. Through this one
 * object, fragments can set the title, the bottom bar with its hint, main button and journey
 * planner buttons, the toolbar divider and the action bar elevation. The views are looked up once
 * when it is built and used directly afterwards.
 */
package de.rendavia.mticket.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.tickeos.mobile.android.R;

/**
 * Controls the activity's headline (action bar title), the divider below the toolbar and the
 * bottom navigation bar (hint, main button, journey planner buttons) around the fragment container.
 */
public class NavigationViewController {

    private final Activity mActivity;
    private final View mContainer;
    private final View mBar;
    private final TextView mHint;
    private final Button mButton;
    private final View mJourneyPlannerButton;
    private final View mSecondaryJourneyPlannerButton;
    private final View mDivider;
    private final float mActionBarElevation;

    /**
     * The activity's layout with these ids must already be set. A missing id leaves its field
     * null, and the calls that use it fail.
     */
    public NavigationViewController(Activity activity, View container) {
        mActivity = activity;
        mContainer = container;
        mBar = activity.findViewById(R.id.tickeos_navigation_bar);
        mHint = activity.findViewById(R.id.tickeos_navigation_hint);
        mButton = activity.findViewById(R.id.tickeos_navigation_button);
        mJourneyPlannerButton = activity.findViewById(R.id.tickeos_navigation_journey_planner);
        mSecondaryJourneyPlannerButton = activity.findViewById(R.id.tickeos_navigation_journey_planner_secondary);
        mDivider = activity.findViewById(R.id.tickeos_toolbar_divider);
        ActionBar actionBar = getActionBar();
        // Captured here so resetActionBarElevation can restore it after removeActionBarElevation.
        // For an activity that is not an AppCompatActivity, or one without a support action bar,
        // both elevation methods do nothing.
        mActionBarElevation = actionBar != null ? actionBar.getElevation() : 0;
    }

    private ActionBar getActionBar() {
        return mActivity instanceof AppCompatActivity ? ((AppCompatActivity) mActivity).getSupportActionBar() : null;
    }

    public void setHeadline(@StringRes int headline) {
        setHeadline(mActivity.getString(headline));
    }

    public void setHeadline(CharSequence headline) {
        // Sets the activity title, which the action bar shows.
        mActivity.setTitle(headline);
    }

    public void show() {
        mBar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mBar.setVisibility(View.GONE);
    }

    /**
     * Shows the bar with the main button labelled and wired as given.
     */
    public void updateButton(String text, View.OnClickListener listener) {
        mButton.setText(text);
        mButton.setOnClickListener(listener);
        mButton.setVisibility(View.VISIBLE);
        // Showing the button also shows the whole bar.
        show();
    }

    /**
     * Changes the label and enabled state of the main button on the UI thread, after the current
     * layout pass.
     */
    public void postButtonUpdate(String text, boolean enabled) {
        // Runs later on the UI thread, so a setButtonEnabled made directly after this call is
        // overwritten when the posted change runs.
        mContainer.post(() -> {
            mButton.setText(text);
            mButton.setEnabled(enabled);
        });
    }

    public void hideButton() {
        // Only the button goes; the bar and the hint stay as they are.
        mButton.setVisibility(View.GONE);
    }

    public void setButtonEnabled(boolean enabled) {
        mButton.setEnabled(enabled);
    }

    public void setBottomNavigationHint(String hint) {
        mHint.setText(hint);
        // A null or empty hint hides the line, so it takes no space.
        mHint.setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
    }

    public void setJourneyPlannerButtonsOnClickListener(View.OnClickListener listener) {
        // Both journey planner buttons share one listener, which receives the clicked view.
        mJourneyPlannerButton.setOnClickListener(listener);
        mSecondaryJourneyPlannerButton.setOnClickListener(listener);
    }

    public void setJourneyPlannerButtonVisibility(int visibility) {
        // Takes a View visibility constant such as View.GONE.
        mJourneyPlannerButton.setVisibility(visibility);
    }

    public void setSecondaryJourneyPlannerButtonVisibility(int visibility) {
        mSecondaryJourneyPlannerButton.setVisibility(visibility);
    }

    public void showDivider() {
        mDivider.setVisibility(View.VISIBLE);
    }

    public void hideDivider() {
        mDivider.setVisibility(View.GONE);
    }

    public void removeActionBarElevation() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
    }

    public void resetActionBarElevation() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setElevation(mActionBarElevation);
        }
    }
}
