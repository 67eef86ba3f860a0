/*
 * Shows a grid of range cells that always measures itself at full content height and dims itself
 * when disabled. It passes its enabled state on to an EosUiRangeSelectionAdapter.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import eos.uptrade.ui_components.utility.getFraction

class EosUiRangePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.EosUi_Widget_RangePicker
) : GridView(context, attrs, defStyleAttr, defStyleRes) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A MeasureSpec keeps its mode in the top two bits, so shifting right by two gives the
        // largest size that still fits.
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        // measure against a very large maximum height so that all rows get laid out
        super.onMeasure(widthMeasureSpec, expandSpec)

    }

    /**
     * The adapter must already be an EosUiRangeSelectionAdapter, or the cast throws.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        (adapter as EosUiRangeSelectionAdapter).isEnabled = enabled
        alpha = context.getFraction(if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled)
    }
}
