/*
 * A radio button built on AppCompatRadioButton whose default style attribute is
 * eosUiRadioButtonStyle; it adds no behaviour of its own.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

class EosUiRadioButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.eosUiRadioButtonStyle,
) : AppCompatRadioButton(context, attrs, defStyle)
