/*
 * Resolves colors and color state lists from theme attributes and applies them to views, plus a
 * helper that sets equal dp margins on a view. getColorStateListFromAttr is the shared path used
 * by setImageTintForAttr and by the Context extension of the same name.
 */
package eos.uptrade.ui_components.utility

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.annotation.Dimension
import androidx.core.content.ContextCompat

internal object EosUiViewUtilities {

    @JvmStatic
    fun getColorFromAttr(context: Context, @AttrRes attr: Int): Int {
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(attr, typedValue, true)
        ) return ColorStateList.valueOf(typedValue.data).defaultColor
        return -1
    }

    @JvmStatic
    fun getColorStateListFromAttr(context: Context, @AttrRes attr: Int): ColorStateList? {
        val typedValue = TypedValue()
        val didResolve = context.theme.resolveAttribute(attr, typedValue, true)
        return if (!didResolve || typedValue.type == TypedValue.TYPE_NULL) {
            null
        } else if (isColorTypeCompat(typedValue)) {
            ColorStateList.valueOf(typedValue.data)
        } else if (typedValue.resourceId != 0) {
            ContextCompat.getColorStateList(context, typedValue.resourceId)
        } else {
            null
        }
    }

    @JvmStatic
    internal fun setImageTintForAttr(context: Context, attr: Int, imageView: ImageView): Boolean {
        return getColorStateListFromAttr(context, attr)?.let {
            imageView.apply {
                imageTintList = it
            }.run { true }
        } ?: run { false }
    }

    @JvmStatic
    internal fun setLayoutMarginForView(@Dimension(unit = Dimension.DP) margin: Int, view: ViewGroup) {
        val convertedMargin = margin.dpToPx(view.context)
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(convertedMargin, convertedMargin, convertedMargin, convertedMargin)
        view.layoutParams = params
    }

}
