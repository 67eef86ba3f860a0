/*
 * Builds a product list row by inflating a headline, a subtitle and three badges into this
 * LinearLayout, then fills them once in init from XML attributes. Each text and icon property
 * reads and writes straight through to a child view, so the row keeps no copy of its own except
 * the border flag. Enabling or disabling the row is passed down to the three badges.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.utility.updateListItemBorder

class EosUiListItemProduct @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    /** Passes the enabled state on to the badges */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Only the three badges follow the row's enabled state; the headline and subtitle are left
        // as they are.
        badge1.isEnabled = enabled
        badge2.isEnabled = enabled
        badge3.isEnabled = enabled
    }

    private val headline: TextView

    private val subtitle: TextView

    private val badge1: EosUiBadge

    private val badge2: EosUiBadge

    private val badge3: EosUiBadge

    /**
     * Declared above init, so its false initializer runs before init and the XML value set there
     * stands. Placed below init, the initializer would reset the field to false after the setter
     * had already applied the XML border.
     */
    var hasBorder: Boolean = false
        set(value) {
            field = value
            // Every assignment is passed on to updateListItemBorder, even when the value has not
            // changed.
            updateListItemBorder(value)
        }

    var headlineText: CharSequence?
        get() = headline.text
        set(value) {
            headline.text = value
        }

    var subtitleText: CharSequence?
        get() = subtitle.text
        set(value) {
            subtitle.text = value

            // Null, empty or whitespace-only text such as "  " hides the subtitle with GONE, so it
            // takes no space; any other text shows it again.
            subtitle.visibility = if (value ==null || value.isBlank()) GONE else VISIBLE
        }

    var badgeText1: CharSequence?
        get() = badge1.badgeText
        set(value) {
            badge1.badgeText = value
        }

    var badgeText2: CharSequence?
        get() = badge2.badgeText
        set(value) {
            badge2.badgeText = value
        }

    var badgeText3: CharSequence?
        get() = badge3.badgeText
        set(value) {
            badge3.badgeText = value
        }

    init {
        // The attributes are read here but used only after the child views are found, because each
        // property setter below writes straight into those views.
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EosUiListItemProduct, defStyleAttr, 0)

        View.inflate(context, R.layout.eos_ui_list_item_product, this)

        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_ripple_drawable_list_item)

        headline = findViewById(R.id.eos_ui_list_item_product_headline)
        subtitle = findViewById(R.id.eos_ui_list_item_product_subtitle)

        badge1 = findViewById(R.id.eos_ui_list_item_product_badge_1)
        badge2 = findViewById(R.id.eos_ui_list_item_product_badge_2)
        badge3 = findViewById(R.id.eos_ui_list_item_product_badge_3)

        hasBorder = typedArray.getBoolean(R.styleable.EosUiListItemProduct_eosUiListItemProductBorder, false)

        headlineText = typedArray.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductHeadline)
        subtitleText = typedArray.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductSubtitle)

        badgeText1 = typedArray.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeText1)
        badgeText2 = typedArray.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeText2)
        badgeText3 = typedArray.getText(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeText3)

        // When an icon attribute is missing, getResourceId falls back to the money icon, so all
        // three badges show it unless XML or a later setBadgeIcon call replaces it.
        setBadgeIcon1(typedArray.getResourceId(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeIcon1, R.drawable.eos_ui_ic_money))
        setBadgeIcon2(typedArray.getResourceId(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeIcon2, R.drawable.eos_ui_ic_money))
        setBadgeIcon3(typedArray.getResourceId(R.styleable.EosUiListItemProduct_eosUiListItemProductBadgeIcon3, R.drawable.eos_ui_ic_money))

        // Recycled last; no attribute may be read from typedArray after this call.
        typedArray.recycle()
    }

    /**
     * Resolves the resource against the row's context and assigns the result to badgeIcon1, which
     * stores it on the first badge.
     */
    fun setBadgeIcon1(@DrawableRes icon: Int) {
        badgeIcon1 = ContextCompat.getDrawable(context, icon)
    }

    fun setBadgeIcon2(@DrawableRes icon: Int) {
        badgeIcon2 = ContextCompat.getDrawable(context, icon)
    }

    fun setBadgeIcon3(@DrawableRes icon: Int) {
        badgeIcon3 = ContextCompat.getDrawable(context, icon)
    }

    /**
     * Backed directly by the first badge's iconDrawable, so a drawable set here replaces one
     * chosen through setBadgeIcon1, and the other way round.
     */
    var badgeIcon1: Drawable?
        get() = badge1.iconDrawable
        set(value) {
            badge1.iconDrawable = value
        }

    var badgeIcon2: Drawable?
        get() = badge2.iconDrawable
        set(value) {
            badge2.iconDrawable = value
        }

    var badgeIcon3: Drawable?
        get() = badge3.iconDrawable
        set(value) {
            badge3.iconDrawable = value
        }

}
