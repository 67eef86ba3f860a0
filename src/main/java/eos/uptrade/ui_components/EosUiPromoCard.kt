/*
 * A card that inflates a layout with a headline, a subtitle and an image, and fills them from
 * styled attributes. Each setter hides its view when the value is empty. The two text setters then
 * re-run handleTextMarginAndGravity, so a lone text line is centred with a little padding, while
 * two lines, or none, go back to start alignment.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.utility.dimensionFromAttribute

/**
 * ЕОС-блок, служащий для отображения промо-материалов внутри приложения.
 */
class EosUiPromoCard @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.eosUiPromoCardStyle,
) : CardView(context, attrs, defStyle) {

    private val headlineView: TextView
    private val subtitleView: TextView
    private val imageView: ImageView

    /**
     * Заголовок.
     */
    var headlineText: CharSequence?
        get() = headlineView.text
        set(value) {
            headlineView.text = value
            headlineView.visibility = if (value.isNullOrBlank()) GONE else VISIBLE
            handleTextMarginAndGravity()
        }

    /**
     * Подзаголовок.
     */
    var subtitleText: CharSequence?
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
            subtitleView.visibility = if (value.isNullOrBlank()) GONE else VISIBLE
            handleTextMarginAndGravity()

        }

    /**
     * Изображение.
     */
    var imageDrawable: Drawable?
        get() = imageView.drawable
        set(value) {
            imageView.setImageDrawable(value)
            // Visibility follows the drawable now held by the image view, so passing null hides
            // the image.
            imageView.visibility = if (imageDrawable == null) GONE else VISIBLE
        }

    /* располагаем текст по-центру, в случае если отсутствует один из текстовых блоков */
    private fun handleTextMarginAndGravity() {
        // setPadding takes raw pixels and resets the other three sides. For example, a headline
        // alone gets 12 pixels of bottom padding and is centred, while with both texts shown every
        // padding goes back to 0.
        when {
            subtitleView.visibility == GONE && headlineView.visibility == VISIBLE -> {
                headlineView.setPadding(0, 0, 0, 12)
                headlineView.gravity = Gravity.CENTER_HORIZONTAL
            }
            subtitleView.visibility == VISIBLE && headlineView.visibility == GONE -> {
                subtitleView.setPadding(0, 12, 0, 0)
                subtitleView.gravity = Gravity.CENTER_HORIZONTAL
            }
            else -> {
                headlineView.setPadding(0, 0, 0, 0)
                headlineView.gravity = Gravity.START
                subtitleView.setPadding(0, 0, 0, 0)
                subtitleView.gravity = Gravity.START
            }
        }
    }

    /**
     * Runs after the property declarations, so the three views are assigned before the setters
     * below touch them.
     */
    init {
        View.inflate(context, R.layout.eos_ui_promo_card, this)

        headlineView = findViewById(R.id.eos_ui_promo_card_headline)
        subtitleView = findViewById(R.id.eos_ui_promo_card_subtitle)
        imageView = findViewById(R.id.eos_ui_promo_card_image)

        // Elevation comes from a theme attribute resolved through dimensionFromAttribute.
        elevation = context.dimensionFromAttribute(R.attr.eosUiDimButtonElevation)

        with(context.obtainStyledAttributes(attrs, R.styleable.EosUiPromoCard, defStyle, 0)) {
            // The receiver of with is the typed array, which has no background, so this replaces
            // the card's own background with a border drawable.
            background = ContextCompat.getDrawable(context, R.drawable.eos_ui_list_item_border)

            // Missing attributes give null, which hides the matching view through the setters.
            headlineText = getText(R.styleable.EosUiPromoCard_eosUiPromoCardHeadline)
            subtitleText = getText(R.styleable.EosUiPromoCard_eosUiPromoCardSubtitle)
            imageDrawable = getDrawable(R.styleable.EosUiPromoCard_eosUiPromoCardImage)
            recycle()
        }
    }
}
