/*
 * Static helpers the library's screens use for theme colours, dp conversion, base64 images,
 * keyboard control, redraws and scrolling to a form error. They share no state and act only on the
 * context, activity or view passed in. scrollToErrorField links to the form code: it asks the
 * FieldHandler for its first error field and scrolls the ScrollView so that field's view sits at
 * the top.
 */
package de.rendavia.mticket.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.annotation.AttrRes;

import de.rendavia.mticket.view.FieldHandler;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.tickeos.mobile.android.R;

/**
 * View helpers of the library's screens.
 */
public final class EosViewUtils {

    private EosViewUtils() {
    }

    /**
     * @return the colour the context's theme gives the attribute
     */
    public static int getThemeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed to the final value, so data holds the
        // colour itself; if the theme lacks the attribute, data keeps its default of 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /**
     * @return the library's theme
     */
    public static int getActiveThemeId(Context context) {
        // The context is not read, so every caller gets the same style.
        return R.style.Theme_Tickeos;
    }

    public static float dpToPx(int dp) {
        // The system display metrics are used instead of a context's; e.g. 8 dp on a screen of
        // density 2.0 gives 16.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    public static Drawable convertBase64ToDrawable(Context context, String base64) {
        // Base64.decode throws IllegalArgumentException on malformed input, and bytes that are not
        // an image make decodeByteArray return null, which leaves the drawable without a bitmap.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return new BitmapDrawable(context.getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    /**
     * @return the id of the library's drawable with that name, or 0
     */
    public static int getResourceIdByDrawableName(Context context, String name) {
        return ResourceUtils.getIdentifier(context.getResources(), name, "drawable");
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void setKeyboardFocus(View view) {
        // Focus is requested before showSoftInput, because the keyboard is shown for the focused
        // view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Scrolls so that the first field with an error shows at the top.
     */
    public static void scrollToErrorField(FieldHandler fieldHandler, ScrollView scrollView) {
        LayoutFieldManager field = fieldHandler.getFirstErrorField();
        // If there is no error field or the field has no view holder, the view stays null and the
        // method returns without scrolling.
        View view = field != null && field.getViewType().getViewHolder() != null
                ? field.getViewType().getViewHolder().getView() : null;
        if (view == null || scrollView == null) {
            return;
        }
        Rect bounds = new Rect();
        // The drawing rect is in the view's own coordinates. offsetDescendantRectToMyCoords moves
        // it into the ScrollView's, so bounds.top becomes the scroll offset of the view's top
        // edge. This requires the view to be a descendant of the ScrollView.
        view.getDrawingRect(bounds);
        scrollView.offsetDescendantRectToMyCoords(view, bounds);
        scrollView.smoothScrollTo(0, bounds.top);
    }

    public static void setKeyboardFocusAndCursorToEnd(EditText editText) {
        setKeyboardFocus(editText);
        // The cursor goes after the last character; e.g. the text "abc" gives selection 3.
        editText.setSelection(editText.getText().length());
    }

    /**
     * Lays out and redraws the view.
     */
    public static void updateView(View view) {
        // requestLayout measures the view again, and invalidate redraws it even when its size is
        // unchanged.
        view.requestLayout();
        view.invalidate();
    }
}
