/*
 * Shows an integer between minValue and maxValue with decrease and increase image buttons; each
 * click moves the value by one and clamps it to the range. Every change goes through the value
 * setter, which ignores unchanged values and otherwise updates the label, recomputes which buttons
 * are enabled and notifies the single registered listener.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.getFraction

class EosUiNumberStepper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        const val DEFAULT_VALUE_MIN = 0
        const val DEFAULT_VALUE_MAX = 20
    }

    /**
     * Writes from outside are not clamped; only init, increase and decrease coerce the value into
     * the range.
     */
    var value: Int = DEFAULT_VALUE_MIN
        set(value) {
            if (field != value) {
                field = value
                findViewById<TextView>(R.id.eos_ui_stepper_value).text = value.toString()
                updateButtonState()
                listener?.onNumberStepperValueChange(value)
            }
        }
    /**
     * Changing a bound leaves value as it is and only refreshes which buttons are enabled.
     */
    var maxValue: Int = DEFAULT_VALUE_MAX
        set(value) {
            field = value
            updateButtonState()
        }
    var minValue: Int = DEFAULT_VALUE_MIN
        set(value) {
            field = value
            updateButtonState()
        }

    private var listener: NumberStepperListener? = null

    var isValueVisible: Boolean
        get() = findViewById<TextView>(R.id.eos_ui_stepper_value).isVisible
        set(visible) {
            findViewById<TextView>(R.id.eos_ui_stepper_value).isVisible = visible
        }

    init {
        inflate(context, R.layout.eos_ui_number_stepper_layout, this)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EosUiNumberStepper,
            defStyleAttr,
            0
        )

        // The bounds are read before the value so the coercion below can use them; coerceIn throws
        // IllegalArgumentException when the attributes give a min above the max. For example, min
        // 3, max 5 and initial 10 give 5.
        minValue = typedArray.getInt(
            R.styleable.EosUiNumberStepper_eosUiNumberStepperMinValue,
            DEFAULT_VALUE_MIN
        )
        maxValue = typedArray.getInt(
            R.styleable.EosUiNumberStepper_eosUiNumberStepperMaxValue,
            DEFAULT_VALUE_MAX
        )

        // Keep the initial value inside the min..max range
        value = typedArray.getInt(
            R.styleable.EosUiNumberStepper_eosUiNumberStepperInitialValue,
            minValue
        ).coerceIn(minValue..maxValue)

        isValueVisible = typedArray.getBoolean(
            R.styleable.EosUiNumberStepper_eosUiNumberStepperValueIsVisible,
            true
        )
        typedArray.recycle()

        findViewById<ImageView>(R.id.eos_ui_stepper_decrease).setOnClickListener { decrease() }
        findViewById<ImageView>(R.id.eos_ui_stepper_increase).setOnClickListener { increase() }

        // Needed when the coerced initial value equals the default 0, since the setter then sees
        // no change and never writes the label.
        findViewById<TextView>(R.id.eos_ui_stepper_value).text = value.toString()
    }

    /**
     * At the lower bound, for example min 0 and value 0, value - 1 = -1 is coerced back to 0, so
     * the setter sees no change and the listener is not called.
     */
    private fun decrease() {
        value = (value - 1).coerceIn(minValue..maxValue)
    }

    private fun increase() {
        value = (value + 1).coerceIn(minValue..maxValue)
    }

    /**
     * A button is enabled only while the whole stepper is enabled and the value still has room to
     * move in that direction.
     */
    private fun updateButtonState() {
        findViewById<ImageView>(R.id.eos_ui_stepper_decrease).isEnabled = isEnabled && value > minValue
        findViewById<ImageView>(R.id.eos_ui_stepper_increase).isEnabled = isEnabled && value < maxValue
    }

    /**
     * The alpha dims both buttons when disabled, and updateButtonState then recomputes their
     * enabled flags from the new isEnabled.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val alpha = if (enabled) {
            context.getFraction(R.fraction.eos_ui_alpha_enabled)
        } else {
            context.getFraction(R.fraction.eos_ui_alpha_disabled)
        }
        findViewById<ImageView>(R.id.eos_ui_stepper_increase)?.alpha = alpha
        findViewById<ImageView>(R.id.eos_ui_stepper_decrease)?.alpha = alpha
        updateButtonState()
    }

    /**
     * Replaces any earlier listener; because none is set during init, the initial value is never
     * reported.
     */
    fun setNumberStepperListener(listener: NumberStepperListener) {
        this.listener = listener
    }

    interface NumberStepperListener {
        fun onNumberStepperValueChange(value: Int)
    }
}
