package eos.uptrade.ui_components

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.getColorStateListFromAttr
import eos.uptrade.ui_components.utility.getFraction

/**
 * An view component containing EosUiSwitch and long text.
 */
class EosUiListItemCustomerConsent : ConstraintLayout {

    
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle) {
        inflate(context, R.layout.eos_ui_list_item_customer_consent, this)
		
		findViewById<TextView>(R.id.eos_ui_list_item_customer_consent_text).apply {
			// Without a link movement method, link spans in the text are shown but do not react to
			// taps.
			movementMethod = LinkMovementMethod.getInstance()
			setLinkTextColor(context.getColorStateListFromAttr(R.attr.eosUiColorPrimary))
		}

        // Looked up once here, so the errorMessage setter can use it without searching again.
        error = findViewById(R.id.eos_ui_list_item_customer_consent_error)
		
		context.withStyledAttributes(attrs, R.styleable.EosUiListItemCustomerConsent, defStyle) {
			// The switch is hidden unless the attribute is set to true.
			hasSwitch = getBoolean(R.styleable.EosUiListItemCustomerConsent_eosUiListItemCustomerConsentHasSwitch, false)
		}
    }

	/**
	*
	* Sets enabled state of the EosUiListItemCustomerConsent component, together with text appearance and
    * inner elements. 
    *
    * @see [eos.uptrade.ui_components.EosUiSwitch] #setEnabled(boolean)
	*/	 
	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)		
		// switchView is null while the switch is hidden, so a hidden switch keeps its old enabled
		// state.
		switchView?.isEnabled = enabled
		
		// Alpha is set on the whole layout, so the text, error and switch fade together.
		alpha = context.getFraction(
			if (enabled)
				R.fraction.eos_ui_alpha_enabled
			else
				R.fraction.eos_ui_alpha_disabled
		)
    }		

    /**
     * Sets or returns the list item text.
     *
     * @param value New list item text
     */
    var text: CharSequence?
        get() = findViewById<TextView>(R.id.eos_ui_list_item_customer_consent_text).text
        set(value) {
            findViewById<TextView>(R.id.eos_ui_list_item_customer_consent_text).text = value
        }

	
    /**
     * Sets or returns the list item error text.
     *
     * @param value New list item error text
     */
	
	private val error: TextView
	
    var errorMessage: CharSequence?
        get() = error.text
        set(value) {
            error.text = value
			// The error line is shown only for text that is not blank.
			error.isVisible = !value.isNullOrBlank()
        }
	
	
	/**
	*  Shows or hides the {@link EosUiSwitch}
	*
	* @see [EosUiSwitch] #setVisibility(int)
	*/
	var hasSwitch: Boolean
		get() = findViewById<EosUiSwitch>(R.id.eos_ui_list_item_customer_consent_switch).visibility == VISIBLE
		set(value) {
			findViewById<EosUiSwitch>(R.id.eos_ui_list_item_customer_consent_switch).isVisible = value
		}
	
	/**
	*  Get the switch from the inner list item
	*
	* @see [EosUiSwitch]
	*/
	val switchView: EosUiSwitch?
		get() = if (hasSwitch)
			/**
			 * The switch is returned only while it is visible.
			 */
			findViewById(R.id.eos_ui_list_item_customer_consent_switch)
		else
			null
}
