package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.widget.TextViewCompat
import com.google.android.material.textview.MaterialTextView
import eos.uptrade.ui_components.utility.getColorStateListFromAttr

/**
 * Custom themed button, supporting icons and styling defined by different headline and text appearance.
 */
class EosUiSelectionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.EosUi_Widget_SelectionButton
) : MaterialTextView(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Returns the drawable displayed on the left of the button's content.
     */
    var iconLeft: Drawable? = null
        set(value) {
            field = value
            // Both positions are passed, so setting one icon hides the other; when both come from
            // XML, iconLeft is set last and is the one shown.
            setCompoundDrawablesRelativeWithIntrinsicBounds(field, null, null, null)
            updateIconStyle(isActivated)
        }

    /**
     * Returns the drawable displayed above the button's content.
     */
    var iconTop: Drawable? = null
        set(value) {
            field = value
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, field, null, null)
            updateIconStyle(isActivated)
        }

    private fun updateFontStyle(activated: Boolean) {
        // Applying a text appearance replaces the text styling, so it is applied again whenever
        // the text or state changes.
        TextViewCompat.setTextAppearance(this, if (activated) R.style.EosUiTextAppearance_Selection_Small_Bold else R.style.EosUiTextAppearance_Selection_Small)
    }

    private fun updateIconStyle(activated: Boolean) {
        iconLeft?.setTintList(context.getColorStateListFromAttr(if (activated) R.attr.eosUiColorWhite else R.attr.colorPrimary))
        iconTop?.setTintList(context.getColorStateListFromAttr(if (activated) R.attr.eosUiColorWhite else R.attr.colorPrimary))
    }

    /**
     * Returns the headline text of the button.
     */
    var headlineText: CharSequence?
        get() = text
        set(value) {
            text = value
            updateFontStyle(isActivated)
        }

    /**
     * The passed value is used because isActivated keeps the old state until super runs.
     */
    override fun setActivated(activated: Boolean) {
        updateFontStyle(activated)
        updateIconStyle(activated)
        super.setActivated(activated)
    }

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.EosUiSelectionButton, defStyleAttr, defStyleRes
        )
        // this button uses the internal android text values for its content
        // if no text is defined, the content is left empty; the headline falls back to the content
        try {
            setText(a.getString(R.styleable.EosUiSelectionButton_android_text) ?: "")
            headlineText = a.getString(R.styleable.EosUiSelectionButton_eosUiSelectionHeadline) ?: text
            iconTop = a.getDrawable(R.styleable.EosUiSelectionButton_eosUiSelectionIconTop)
            a.getDrawable(R.styleable.EosUiSelectionButton_eosUiSelectionIconLeft)?.let { iconLeft = it }
        } finally {
            a.recycle()
        }
    }

}
