/*
 * Switches a list item's bordered look by setting vertical padding and background together.
 */
package eos.uptrade.ui_components.utility

import android.view.View
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.R

fun View.updateListItemBorder(bordered: Boolean) {
    val borderedExtraPaddingVertical =
        if (bordered) context.dimensionFromAttribute(R.attr.eosUiDimListItemBorderedExtraPaddingVertical)
            .toInt() else {
            0
        }
    // Horizontal padding is always reset to 0; vertical padding comes from the theme attribute
    // when bordered, otherwise 0.
    setPadding(0, borderedExtraPaddingVertical, 0, borderedExtraPaddingVertical)
    // Without a border the background is cleared, not restored to an earlier one.
    background = if (bordered)
        ContextCompat.getDrawable(context, R.drawable.eos_ui_list_item_border) else
        null
}
