/*
 * Shows a divider row with an optional label and an optional icon, inflated from its own layout
 * into this ConstraintLayout. Both public properties hold no state of their own: they read and
 * write the child views. Every setter then reruns updateVisibility, so a blank label is hidden and
 * the icon shows only next to a non-blank label.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import android.graphics.drawable.Drawable

class EosUiDivider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiDividerStyle
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.eos_ui_divider, this)

        // Inflation must come first because the setters look up the child views by id. Text is
        // applied before the icon, and each assignment recomputes visibility.
        context.obtainStyledAttributes(attrs, R.styleable.EosUiDivider, defStyleAttr, 0).also {
            text = it.getText(R.styleable.EosUiDivider_eosUiDividerText)
            iconDrawable = it.getDrawable(R.styleable.EosUiDivider_eosUiDividerIcon)
            it.recycle()
        }
    }

    private fun updateVisibility() {
        findViewById<EosUiText>(R.id.divider_text_text).apply {
            visibility = if (!text.isNullOrBlank()) View.VISIBLE else View.GONE
        }
        findViewById<EosUiIcon>(R.id.divider_icon).apply {
            // An icon without a label stays hidden. For example, a drawable with blank text leaves
            // both views GONE.
            visibility = if (iconDrawable != null && !this@EosUiDivider.text.isNullOrBlank()) { View.VISIBLE } else View.GONE
        }
    }

    var text: CharSequence?
        get() = findViewById<EosUiText>(R.id.divider_text_text).text
        set(value) {
            findViewById<EosUiText>(R.id.divider_text_text).apply {
                text = value
            }
            updateVisibility()
        }

    var iconDrawable: Drawable?
        get() = findViewById<EosUiIcon>(R.id.divider_icon).iconDrawable
        set(value) {
            findViewById<EosUiIcon>(R.id.divider_icon).apply {
                iconDrawable = value
            }
            updateVisibility()
        }

}
