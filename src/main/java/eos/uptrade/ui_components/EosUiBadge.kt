package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.google.android.material.textview.MaterialTextView
import eos.uptrade.ui_components.utility.getFraction

/**
 * This is a material design view. Extedning from [com.google.android.material.textview.MaterialTextView] it can
 * display text and icons and also accept all the text styling and theme properties as any material textview.
 *
 * XML attributes that can be used:
 * @see R.styleable.EosUiBadge
 * xmlns:app="http://schemas.android.com/apk/res-auto"
 * And specifying the attribute set
 */
class EosUiBadge @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MaterialTextView(context, attrs, defStyleAttr) {

    /**
     * Property for getting and setting the text of the badge.
     *
     * `null` or blank values clear out the text and hide the component; other values
     * show it again.
     * @see MaterialTextView for further functionality.
     */
    var badgeText: CharSequence?
        get() = text
        set(value) {
            text = value
            // Whitespace-only text is still assigned but the badge is hidden.
            isVisible = !value.isNullOrBlank()
        }

    var iconDrawable: Drawable? = null
        set(value) {
            field = value
            // Relative placement puts the icon on the start side, which flips under right-to-left
            // layouts. Passing null for the other three positions also removes any top, end or
            // bottom drawables.
            setCompoundDrawablesRelativeWithIntrinsicBounds(value, null, null, null)
        }

    /**
     * Sets the icon of the badge from a drawable resource.
     *
     * @param drawableResId The drawable resource id to be set.
     */
    fun setIconDrawableRes(@DrawableRes drawableResId: Int) {
        // An unknown resource id makes ContextCompat.getDrawable throw instead of returning null.
        iconDrawable = ContextCompat.getDrawable(context, drawableResId)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Disabled badges are dimmed using the same fraction resources as the avatar.
        alpha = context.getFraction(
            if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled
        )
    }
}
