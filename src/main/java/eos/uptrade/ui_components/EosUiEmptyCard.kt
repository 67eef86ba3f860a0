/*
 * Shows an empty-state card with a headline and an icon, inflated from its own layout into this
 * FrameLayout. The two public properties are thin wrappers over the headline TextView and the icon
 * ImageView. Values from XML attributes in init, or set later from code, go straight onto those
 * views.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class EosUiEmptyCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiEmptyCardStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Private properties */

    private val headlineView: TextView
    private val iconView: ImageView

    /** Public properties */

    var headlineText: CharSequence?
        get() = headlineView.text
        set(value) {
            headlineView.text = value
        }

    var iconDrawable: Drawable?
        get() = iconView.drawable
        set(value) {
            iconView.setImageDrawable(value)
        }

    init {
        // The child views are looked up before the attributes are read, because the property
        // setters write directly into them.
        View.inflate(context, R.layout.eos_ui_empty_card, this).also {
            headlineView = findViewById(R.id.eos_ui_empty_card_headline)
            iconView = findViewById(R.id.eos_ui_empty_card_icon)
        }

        context.obtainStyledAttributes(attrs, R.styleable.EosUiEmptyCard, defStyleAttr, 0)?.also {
            headlineText = it.getText(R.styleable.EosUiEmptyCard_eosUiEmptyCardHeadline)
            iconDrawable = it.getDrawable(R.styleable.EosUiEmptyCard_eosUiEmptyCardIcon)
            it.recycle()
        }
    }

}
