/*
 * A Material text view whose default styling comes from the theme's eosUiTextBodyStyle attribute;
 * it adds no behavior.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textview.MaterialTextView

class EosUiText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiTextBodyStyle
) : MaterialTextView(context, attrs, defStyleAttr)
