/*
 * Reads a color and a pixel dimension from the context's current theme attributes.
 */
package eos.uptrade.ui_components.utility

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

@ColorInt
fun Context.colorFromAttr(@AttrRes attr: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attr, typedValue, true)
    return typedValue.data
}

/**
 * getDimensionPixelSize rounds to whole pixels and yields 0 when the attribute is missing; the
 * array is recycled before returning.
 */
fun Context.dimensionFromAttribute(attr: Int): Float {
    val typedArray = obtainStyledAttributes(intArrayOf(attr))
    val dimension = typedArray.getDimensionPixelSize(0, 0).toFloat()
    typedArray.recycle()
    return dimension
}
