/*
 * A Material TabLayout that adds no behavior and passes 0 as the default style attribute unless a
 * caller supplies one.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.tabs.TabLayout

class EosUiTabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr)
