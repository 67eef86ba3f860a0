package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.getFraction
import eos.uptrade.ui_components.utility.updateListItemBorder

/**
 * Component representing a cart product.
 */
class EosUiListItemCartProduct : LinearLayout {

    
    private val headline: TextView
    private val subtitle: TextView
    private var price: TextView
    private var deleteButton: EosUiButton
    private var badge: EosUiBadge
    private var avatarStack: EosUiAvatarStack

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = R.attr.eosUiListItemCartProductStyle
    ) : super(context, attrs, defStyle) {
        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_ripple_drawable_list_item)

        // Inflating into this must come before the lookups below, which would otherwise find
        // nothing.
        inflate(context, R.layout.eos_ui_list_item_cart_product, this)

        orientation = VERTICAL

        headline = findViewById(R.id.eos_ui_list_item_cart_product_headline)

        subtitle = findViewById(R.id.eos_ui_list_item_cart_product_subtitle)

        price = findViewById(R.id.eos_ui_list_item_cart_product_price)

        deleteButton = findViewById(R.id.eos_ui_list_item_cart_product_delete)

        badge = findViewById(R.id.eos_ui_list_item_cart_product_badge)

        avatarStack = findViewById(R.id.eos_ui_cart_product_avatar_stack)
        
        // Attributes are applied only after every child is found, because these setters write to
        // those children.
        context.withStyledAttributes(attrs, R.styleable.EosUiListItemCartProduct, defStyle) {
            // The property default does not run the setter; this assignment is what applies or
            // clears the border at construction.
            hasItemBorder = getBoolean(R.styleable.EosUiListItemCartProduct_eosUiListItemCartProductBorder, false)           
            // A text attribute that is not set gives null, so that field starts empty.
            headlineText = getText(R.styleable.EosUiListItemCartProduct_eosUiListItemCartProductHeadline)
            subtitleText = getText(R.styleable.EosUiListItemCartProduct_eosUiListItemCartProductSubtitle)
            badgeText = getText(R.styleable.EosUiListItemCartProduct_eosUiListItemCartProductBadgeText)
            priceText = getText(R.styleable.EosUiListItemCartProduct_eosUiListItemCartProductPrice)
            // Left null when the attribute is absent.
            deleteButton.iconDrawable = getDrawable(R.styleable.EosUiListItemCartProduct_eosUiListItemCartProductDeleteButtonDrawable)
        }
    }

    /**
     * Makes the list item and all its associated content appear enabled or disabled to the user, and 
	 * sets the enabled state of all contained and associated views.
     */
    override fun setEnabled(enabled: Boolean) {
        // The base call changes only this layout; the children below need their own enabled state.
        super.setEnabled(enabled)

        deleteButton.isEnabled = enabled
        avatarStack.isEnabled = enabled
        badge.isEnabled = enabled

        // Despite its name, this also holds the enabled fraction, so re-enabling restores the text
        // alpha.
        val disabledAlphaValue = if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled
        val disabledAlpha = context.getFraction(disabledAlphaValue)

        // Only the text views are faded; the button, avatar stack and badge rely on their enabled
        // state instead.
        headline.alpha = disabledAlpha
        subtitle.alpha = disabledAlpha
        price.alpha = disabledAlpha
    }
	
		
    /**
	 * Specifies whether the component should have a border line
	 */
    var hasItemBorder: Boolean = false
        set(value) {
            field = value
            updateListItemBorder(value)
        }
		

    /**
     * Sets or returns the badge icon.
     *
     * @param value New badge icon
     */
    
    var badgeIcon: Drawable?
        get() = badge.iconDrawable
        set(value) {
            badge.iconDrawable = value
        }
    
	
    /**
     * Sets or returns the badge text.
     *
     * @param value New badge text
     */
    
    var badgeText: CharSequence?
        get() = badge.badgeText
        set(value) {
            badge.badgeText = value
        }


	/**
	*  Get the delete button
    *
	* @see [EosUiButton]
	*/	
	val deleteProductButton: EosUiButton? 
		get() = deleteButton
		

    
    /**
     * Sets or returns the headline text.
     *
     * @param value New headline text
     */
    var headlineText: CharSequence?
        get() = headline.text
        set(value) {
            headline.text = value
        }

	
    /**
     * Sets or returns the list of avatar passengers.
     *
     * @param value A list of passenger avatars.
     */
    var passengers: List<AvatarData>
        get() = avatarStack.avatarStack
        set(value) {
            avatarStack.avatarStack = value
        }
	
    /**
     * Specifies the price text.
     *
     * @param value New price text
     */
     
    var priceText: CharSequence?
        get() = price.text
        set(value) {
            price.text = value
        }

    /**
     * Sets or returns the subtitle text.
     *
     * @param value New subtitle text
     */
     
    var subtitleText: CharSequence?
        get() = subtitle.text
        set(value) {
            subtitle.text = value
            // The subtitle is hidden for null, empty or whitespace-only text, while the headline
            // and price always stay visible.
            subtitle.isVisible = !value.isNullOrBlank()
        }
}
