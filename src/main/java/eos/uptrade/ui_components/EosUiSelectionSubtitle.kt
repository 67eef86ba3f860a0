/*
 * Shows a headline above an optional subtitle by inflating a layout into this FrameLayout and
 * writing capitalized text into its two TextViews. The init block reads the headline, android:text
 * and subtitle attributes and passes them through the property setters, so the child views must be
 * found before those setters run. The headline switches between the bold and regular big text
 * appearance when new headline text is set and when the activated state changes.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat

import java.util.Locale

@Suppress("unused")
class EosUiSelectionSubtitle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.EosUi_Widget_SelectionButtonSubtitle
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes) {
    private val headlineTV: TextView
    private val subtitleTV: TextView
    /**
     * The initializer writes only the backing field, so this setter, which needs headlineTV, first
     * runs from the init block. Re-applying the style keeps the bold weight in step with
     * isActivated.
     */
    var headlineText: CharSequence? = ""
        set(value) {
            field = value
            headlineTV.text = value?.capitalizeFirstCharacter()
            headlineStyle(isActivated)
        }

    /**
     * Uppercases only the first character under the default locale, e.g. "main station" becomes
     * "Main station". A null value passed by the setters leaves the view empty.
     */
    private fun CharSequence.capitalizeFirstCharacter(): String {
        return this.toString().capitalize(Locale.getDefault())
    }

    private fun headlineStyle(bold: Boolean) {
        val headlineStyle = if (bold) R.style.EosUiTextAppearance_Selection_Big_Bold
        else R.style.EosUiTextAppearance_Selection_Big
        TextViewCompat.setTextAppearance(headlineTV, headlineStyle)
    }

    var subtitleText: CharSequence? = ""
        set(value) {
            field = value
            subtitleTV.text = value?.capitalizeFirstCharacter()
            // A null or blank subtitle becomes INVISIBLE rather than GONE, so its layout space
            // stays reserved.
            subtitleTV.visibility =
                if (value.isNullOrBlank()) INVISIBLE
                else VISIBLE
        }

    init {
        context.obtainStyledAttributes(
            attrs, R.styleable.EosUiSelectionButtonSubtitle,
            defStyleAttr, defStyleRes
        ).apply {
            try {
                inflate(context, R.layout.eos_ui_selection_subtitle, this@EosUiSelectionSubtitle)

                headlineTV = findViewById(R.id.selection_title)
                subtitleTV = findViewById(R.id.selection_subtitle)

                // The headline attribute takes precedence over android:text
                val text =
                    getString(R.styleable.EosUiSelectionButtonSubtitle_android_text).orEmpty()
                headlineText =
                    getString(R.styleable.EosUiSelectionButtonSubtitle_eosUiSelectionButtonSubtitleHeadline) ?: text
                subtitleText =
                    getString(R.styleable.EosUiSelectionButtonSubtitle_eosUiSelectionButtonSubtitle).orEmpty()

                // This small appearance is applied only here, after the first subtitle is written,
                // and later subtitle changes keep it.
                TextViewCompat.setTextAppearance(
                    subtitleTV,
                    R.style.EosUiTextAppearance_Selection_Small
                )
            } finally {
                recycle()
            }
        }
    }

    override fun setActivated(activated: Boolean) {
        val headlineStyle = if (activated) R.style.EosUiTextAppearance_Selection_Big_Bold
        else R.style.EosUiTextAppearance_Selection_Big
        TextViewCompat.setTextAppearance(headlineTV, headlineStyle)

        super.setActivated(activated)
    }
}
