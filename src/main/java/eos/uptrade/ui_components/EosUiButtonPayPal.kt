package eos.uptrade.ui_components

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi

import eos.uptrade.ui_components.utility.getFraction

import java.util.Locale

/**
 * Represents a Button component in eos ui which has pay pal branding.
 *
 * In this example, the button can be instantiated as follows:
 *
 * ```
 * <eos.uptrade.ui_components.EosUiButtonPayPal
 *   android:id="@+id/my_paypal_button"
 *   android:layout_width="match_parent"
 *   android:layout_height="match_parent"
 *   app:eosUiButtonPayPalText="tralalala"
 *   style="@style/EosUi.Widget.Button.PayPal.Buy"/>
 * ```
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class EosUiButtonPayPal @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.EosUi_Widget_Button_PayPal_Buy): FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Loading state of the button. If true, a progressBar appears on top of the button.
     */
    public var isLoading = false
        set(value) {
            field = value
            if (value) {
                // Without safe calls, every PayPal layout must contain progressBar and
                // progressBarBG.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.progressBarBG).visibility = View.VISIBLE
            } else {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.progressBarBG).visibility = View.INVISIBLE
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.EosUiButtonPayPal,defStyleAttr, defStyleRes)

        // Type 1 selects a proceed layout. Any other value, including the missing-attribute
        // default 0, selects the buy layout.
        var layout = when (a.getInt(R.styleable.EosUiButtonPayPal_eosUiButtonPayPalType, 0)) {
            1 -> {
                // The locale is read once at construction, so a later locale change does not swap
                // the logo side.
                val defaultLanguage = Locale.getDefault()
                // German places the logo on the right; every other language places it on the left.
                if (defaultLanguage.language == "de") {
                    R.layout.eos_ui_button_proceed_with_paypal_logo_right
                }
                else {
                    R.layout.eos_ui_button_proceed_with_paypal_logo_left
                }

            }
            else -> R.layout.eos_ui_button_buy_with_paypal_logo_left
        }

        View.inflate(context, layout, this)

        setText(a.getText(R.styleable.EosUiButtonPayPal_eosUiButtonPayPalText))

        a.recycle()
    }

    /**
     * Sets the text for the button text. In contrast to android:text,
     * this variant does not set the text resource as part of the original xml and can be used at runtime
     */
    public fun setText(text: CharSequence?) {
        findViewById<TextView>(R.id.buttonText).text = text
    }

    /**
     * Returns the current text of the button
     */
    public fun getText(): CharSequence {
        return findViewById<TextView>(R.id.buttonText).text
    }

    override fun setEnabled(enabled: Boolean) {
        // super.setEnabled does not change the children's enabled state. The alpha below dims the
        // whole button, children included.
        super.setEnabled(enabled)
        alpha = (if (enabled) context.getFraction(R.fraction.eos_ui_alpha_enabled) else context.getFraction(R.fraction.eos_ui_alpha_disabled))
    }
}
