/*
 * A Material switch that takes its default styling from the theme's eosUiSwitchStyle attribute and
 * adds no behavior.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.switchmaterial.SwitchMaterial

class EosUiSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiSwitchStyle
) : SwitchMaterial(context, attrs, defStyleAttr)
