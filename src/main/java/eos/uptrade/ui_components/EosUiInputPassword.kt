package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.getColorStateListFromAttr

/**
 * A view that provides input and features for editing/validating passwords.
 */
class EosUiInputPassword @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyleAttr: Int = R.attr.eosUiTextInputPasswordStyle,
) : EosUiTextInput(context, attrs, defStyleAttr) {

	/**
	 * Password strength levels run from ZERO to EXTRASTRONG (0 to 4). The annotation has source
	 * retention, so it only lets tooling check which Int values callers pass.
	 */
	@Retention(AnnotationRetention.SOURCE)
	@IntDef(ZERO, WEAK, MEDIUM, STRONG, EXTRASTRONG)
	annotation class EosUiInputPasswordStrength

	@EosUiInputPasswordStrength
	var passwordStrength: Int = ZERO
		set(@EosUiInputPasswordStrength value) {
			field = value
			// WEAK gets the error color, MEDIUM and STRONG share the warning color, and
			// EXTRASTRONG gets the success color. ZERO or any other value keeps the previous
			// color, so dropping from 4 to 0 leaves the success color with a progress of 0.
			when (field) {
				WEAK -> {
					passwordStrengthProgressBar.setProgressColorStateList(
						context.getColorStateListFromAttr(R.attr.eosUiColorError))
				}

				MEDIUM, STRONG -> {
					passwordStrengthProgressBar.setProgressColorStateList(
						context.getColorStateListFromAttr(R.attr.eosUiColorWarning))
				}

				EXTRASTRONG -> {
					passwordStrengthProgressBar.setProgressColorStateList(
						context.getColorStateListFromAttr(R.attr.eosUiColorSuccess))
				}

				else -> {}
			}
			// The level number itself is passed as the progress value.
			passwordStrengthProgressBar.setProgress(passwordStrength)
		}

	val passwordStrengthProgressBar: EosUiProgressbarStepped = findViewById(R.id.eos_ui_password_strength_bar)
	private val passwordRequirementsTextView: EosUiText = findViewById(R.id.eos_ui_password_strength_indicator_text)

	var iconPassword: Drawable?
		get() = normalEndIcon
		set(value) {
			// Delegates to the inherited end icon, so the getter and setter always reflect
			// normalEndIcon.
			normalEndIcon = value
		}

	var passwordStrengthVisibility: Boolean
		get() = passwordStrengthProgressBar.visibility == View.VISIBLE
		set(value) {
			passwordStrengthProgressBar.isVisible = value
		}

	init {
		setErrorIconDrawable(0)
		val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EosUiInputPassword, defStyleAttr, 0)
		// If the attribute is unset, the default toggle selector drawable is used.
		iconPassword = ContextCompat.getDrawable(
			context,
			typedArray.getResourceId(
				R.styleable.EosUiInputPassword_eosUiPasswordIcon,
				R.drawable.eos_ui_password_toggle_selector
			)
		)
		// The strength bar is hidden unless the style or XML turns it on.
		passwordStrengthVisibility =
			typedArray.getBoolean(R.styleable.EosUiInputPassword_eosUiPasswordStrengthVisibility, false)
		// Recycling must come after every read from typedArray.
		typedArray.recycle()
	}

	override val layoutResource: Int
		get() = R.layout.eos_ui_input_field_password

	// Password toggle end icon mode
	override val normalEndIconMode: Int
		get() = 1

	override val shouldUseErrorIcon: Boolean
		get() = false

	var passwordRequirementsText: CharSequence?
		get() = passwordRequirementsTextView.text
		set(value) {
			passwordRequirementsTextView.text = value
			// Only null or empty text hides the view. Whitespace-only text still shows it.
			passwordRequirementsTextView.isVisible = !value.isNullOrEmpty()
		}

	companion object {
		const val ZERO = 0
		const val WEAK = 1
		const val MEDIUM = 2
		const val STRONG = 3
		const val EXTRASTRONG = 4
	}
}
