/*
 * Two helpers that turn dp values into whole pixels using the current display density.
 */
package eos.uptrade.ui_components.utility

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.util.TypedValue

/**
 * Scales by densityDpi/160 and truncates: 10 at 420 dpi gives 26.25, returned as 26.
 */
internal fun Int.dpToPx(context: Context) =
    (context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat() * this).toInt()

/**
 * Treats the argument as dp and truncates the platform conversion to pixels.
 */
internal fun marginInDp(enteredMargin: Int, resources: Resources): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        enteredMargin.toFloat(),
        resources.displayMetrics
    ).toInt()
}
