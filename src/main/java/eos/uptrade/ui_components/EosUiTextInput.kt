/*
 * Wraps a Material text input layout so its end icon follows a three-value field state (normal,
 * success, error) instead of client calls. Setting fieldState runs updateState, which turns the
 * error area on or off and picks an icon, tint and end-icon mode. When that mode differs from the
 * current one, the change is posted as a Runnable after the mode is reset to none, and
 * isChangingEndIconMode keeps later requests on that posted path until it runs. End-icon clicks
 * all pass through one listener installed in init, which forwards to a listener captured during
 * setEndIconMode or, in normal state, to dispatchNormalEndIconClick. Only the text and the
 * superclass state are saved, because child views are kept from saving their own.
 */
package eos.uptrade.ui_components

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.widget.EditText
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputLayout
import eos.uptrade.ui_components.utility.getColorStateListFromAttr
import kotlinx.parcelize.Parcelize

/**
 * Text input field, API almost the same as [TextInputLayout].
 * @see R.styleable.EosUiTextInput
 */
open class EosUiTextInput @JvmOverloads constructor(
	context: Context,
	attrs: AttributeSet? = null,
	defStyle: Int = R.attr.eosUiTextInputStyle
) : TextInputLayout(context, attrs, defStyle) {

	/**
	 * The non-null assertion depends on the layout inflated in init supplying an EditText, so any
	 * layoutResource override must include one.
	 */
	override fun getEditText(): EditText {
		return super.getEditText()!!
	}

	/**
	 * The states attribute values 0, 1 and 2 map to NORMAL, SUCCESS and ERROR in init, and any
	 * other value maps to NORMAL.
	 */
	enum class State {
		NORMAL,
		SUCCESS,
		ERROR
	}

	// ========================================================================
	// Included properties delegated to the [EditText]
	// ========================================================================

	var maxLines: Int
		get() = editText.maxLines
		set(value) {
			// setSingleLine also changes the line limit, so it must run before maxLines is
			// assigned; with value 3, single-line is cleared first and maxLines then ends at 3.
			editText.setSingleLine(value <= 1)
			editText.maxLines = value
		}

	var text: CharSequence?
		get() = editText.text
		set(value) {
			editText.setText(value)
		}

	// ========================================================================
	// End icon modes overridden and fixed to [END_ICON_CUSTOM] with the
	// possibility to change icon color.
	// ========================================================================

	private var isSettingIconMode = false
	/**
	 * Is true from the moment a mode change is posted until the posted Runnable has run.
	 */
	private var isChangingEndIconMode = false

	/**
	 * Used for the normal state, and for the error state when shouldUseErrorIcon is false.
	 */
	@EndIconMode
	protected open val normalEndIconMode: Int get() = END_ICON_CUSTOM

	/**
	 * The flag routes any setEndIconOnClickListener call made from inside super.setEndIconMode
	 * into endIconModeOnClickListener instead of the client slot.
	 */
	override fun setEndIconMode(@EndIconMode endIconMode: Int) {
		isSettingIconMode = true
		super.setEndIconMode(endIconMode)
		isSettingIconMode = false
	}

	/**
	 * Neither branch calls super, so the real end icon keeps the forwarding listener from init,
	 * and this method only records where clicks should go.
	 */
	override fun setEndIconOnClickListener(listener: OnClickListener?) {
		if (!isSettingIconMode) {
			normalEndIconOnClickListener = listener
		} else {
			endIconModeOnClickListener = listener
		}
	}

	/**
	 * The drawable is set only by the state logic, which reaches the superclass through
	 * internalUpdateEndIcon.
	 */
	override fun setEndIconDrawable(drawable: Drawable?) {
		/* Clients are not allowed to change these. */
	}

	override fun setEndIconDrawable(@DrawableRes endIconResId: Int) {
		/* Clients are not allowed to change these. */
	}

	// ========================================================================
	// State
	// ========================================================================

	var fieldState: State = State.NORMAL
		set(value) {
			// Assigning the current state again does not repaint, so re-entering setError while
			// already in ERROR triggers no second setup.
			if (field != value) {
				field = value
				updateState(value)
			}
		}

	/**
	 * Non-null text forces ERROR, while null returns to NORMAL only from ERROR, so clearing the
	 * error on a SUCCESS field leaves it SUCCESS.
	 */
	override fun setError(errorText: CharSequence?) {
		super.setError(errorText)
		if (errorText != null) {
			fieldState = State.ERROR
		} else if (fieldState == State.ERROR) {
			fieldState = State.NORMAL
		}
	}

	// ========================================================================
	// Initialisation & states persistence
	// ========================================================================

	override fun onSaveInstanceState(): Parcelable? {
		// The text has to travel in SavedState because the EditText saves no state of its own.
		val superState = super.onSaveInstanceState()
		return SavedState(superState, editText.text)
	}

	override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

		// setText replaces whatever text is present at that point, including text applied from
		// attributes in init.
		editText.setText(state.text)
	}

	/**
	 * Freezing only this view means children write nothing to the container, so several instances
	 * built from the same layout do not share child ids there.
	 */
	override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
		dispatchFreezeSelfOnly(container)
	}

	override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
		dispatchThawSelfOnly(container)
	}

	init {
		// Every later step reads editText, which exists only after this inflation.
		inflate(context, layoutResource, this)

		val styledAttributes = context.obtainStyledAttributes(
			attrs,
			R.styleable.EosUiTextInput,
			defStyle,
			0
		)

		// Goes through the maxLines setter, and the default of 1 gives a single-line field.
		maxLines = styledAttributes.getInt(R.styleable.EosUiTextInput_eosUiTextInputMaxLines, 1)

		val inputTypeAdditions = when {
			// For example, maxLines 3 adds both multi-line flags, which are ORed into inputType
			// below.
			maxLines > 1 -> InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE
			else -> 0
		}

		// NORMAL is already the initial value, so the setter skips updateState and no icon setup
		// runs here for a normal field.
		fieldState = when (styledAttributes.getInteger(R.styleable.EosUiTextInput_eosUiTextInputStates, 0)) {
			1 -> State.SUCCESS
			2 -> State.ERROR
			else -> State.NORMAL
		}

		editText.setText(styledAttributes.getString(R.styleable.EosUiTextInput_eosUiTextInputText))

		// This assignment runs after setSingleLine, so it replaces the input type flags that
		// setSingleLine set.
		editText.inputType =
				inputTypeAdditions or styledAttributes.getInt(R.styleable.EosUiTextInput_android_inputType, InputType.TYPE_CLASS_TEXT)

		styledAttributes.getText(R.styleable.EosUiTextInput_eosUiTextInputHintText)?.let { hintText ->
			hint = hintText
		}

		setHelperText(styledAttributes.getString(R.styleable.EosUiTextInput_eosUiTextInputHelperText))

		// Goes through the setError override, so an error attribute overrides the states
		// attribute; for example, states 1 together with error text ends in ERROR.
		styledAttributes.getString(R.styleable.EosUiTextInput_eosUiTextInputErrorText)?.let { errorText ->
			error = errorText
		}

		styledAttributes.recycle()

		editText.setHintTextColor(Color.TRANSPARENT)

		// Registered on super because the override only records listeners. A mode listener always
		// runs when present; otherwise the normal handler runs only in NORMAL, so clicks in
		// SUCCESS or ERROR without a mode listener do nothing.
		super.setEndIconOnClickListener {
			endIconModeOnClickListener?.onClick(it)
			if (endIconModeOnClickListener == null && fieldState == State.NORMAL) {
				dispatchNormalEndIconClick(it)
			}
		}
	}

	@get:LayoutRes
	protected open val layoutResource: Int
		get() = R.layout.eos_ui_input_field_layout

	// ========================================================================
	// Paint state methods
	// ========================================================================

	private fun updateState(state: State) {
		// The error area is enabled only in ERROR, so leaving ERROR disables it.
		isErrorEnabled = state == State.ERROR

		with (state) {
			when (this) {
				State.NORMAL -> setupNormalState()
				State.SUCCESS -> setupSuccessState()
				State.ERROR -> setupErrorState()
			}
		}
	}

	private fun setupNormalState() {
		val endIconColorList = context.getColorStateListFromAttr(R.attr.eosUiColorGrey200)
		updateEndIconDrawable(normalEndIcon, endIconColorList, normalEndIconMode)
	}

	private fun setupSuccessState() {
		val iconDrawable = ContextCompat.getDrawable(context, R.drawable.eos_ui_ic_checkmark_border)
		val endIconColorList = context.getColorStateListFromAttr(R.attr.eosUiColorSuccess)
		updateEndIconDrawable(iconDrawable, endIconColorList, EOS_UI_END_ICON_SUCCESS)
	}

	@Suppress("UNUSED_CHANGED_VALUE")
	private fun setupErrorState() {
		var message: CharSequence? = error
		// ERROR entered without a message, for example from the states attribute, gets a
		// single-space message; that re-enters setError while fieldState is already ERROR, so it
		// changes no state.
		if (message.isNullOrEmpty()) {
			error = " "
		}

		// With the default true, the custom end icon is cleared by requesting END_ICON_NONE with
		// no drawable or tint; otherwise the normal icon is kept and tinted with the error colour.
		if (shouldUseErrorIcon) {
			val iconDrawable: Drawable? = null
			val endIconColorList: ColorStateList? = null
			updateEndIconDrawable(iconDrawable, endIconColorList, END_ICON_NONE)
		} else {
			val endIconColorList = context.getColorStateListFromAttr(R.attr.eosUiColorError)
			updateEndIconDrawable(normalEndIcon, endIconColorList, normalEndIconMode)
		}
	}

	protected open val shouldUseErrorIcon: Boolean
		get() = true

	// ========================================================================
	// End icon handling
	// ========================================================================

	/**
	 * When [fieldState] is [State.NORMAL] this can be used as an easy click
	 * handler for custom icon instead of defining with
	 * [setEndIconOnClickListener].
	 */
	protected open fun dispatchNormalEndIconClick(v: View) {
		normalEndIconOnClickListener?.onClick(v)
	}

	/**
	 * A custom drawable choice for a custom icon of field's state.
	 */
	protected var normalEndIcon: Drawable? = null
		set(value) {
			// The icon repaints at once only in NORMAL; in other states the drawable is stored and
			// used the next time the normal icon is applied.
			if (field != value) {
				field = value
				if (fieldState == State.NORMAL) {
					val endIconColorList = context.getColorStateListFromAttr(R.attr.eosUiColorGrey200)
					updateEndIconDrawable(value, endIconColorList, normalEndIconMode)
				}
			}
		}

	@SuppressLint("PrivateResource")
	private fun updateEndIconDrawable(iconDrawable: Drawable?, iconColorList: ColorStateList?, @EndIconMode mode: Int) {
		/*
		 * The icon is updated in place only when the mode stays the same.
		 * Otherwise the mode is reset and the new icon and mode are applied
		 * in a posted task.
		 */
		if (isChangingEndIconMode || endIconMode != mode) {
			// Cancelling the pending Runnable makes only the latest request take effect. While the
			// flag is set, endIconMode reads END_ICON_NONE, so even a request with a matching mode
			// takes this branch until the posted task runs.
			removeCallbacks(applyEndIconRunnable)
			isChangingEndIconMode = true
			endIconMode = END_ICON_NONE

			applyEndIconRunnable = Runnable {
				applyNewEndIcon(iconDrawable, iconColorList, mode)
				isChangingEndIconMode = false
			}
			post(applyEndIconRunnable)
		} else {
			// The mode is unchanged and nothing is pending, so the drawable and tint are swapped
			// in place with no post.
			internalUpdateEndIcon(iconDrawable, iconColorList)
		}
	}

	private var applyEndIconRunnable: Runnable? = null

	private fun applyNewEndIcon(iconDrawable: Drawable?, iconColorList: ColorStateList?, @EndIconMode mode: Int) {
		// A null drawable falls back to no end icon; for example, NORMAL with no normalEndIcon
		// ends with END_ICON_NONE.
		val newMode = if (iconDrawable != null) mode else END_ICON_NONE
		endIconMode = newMode
		internalUpdateEndIcon(iconDrawable, iconColorList)
	}

	private fun internalUpdateEndIcon(iconDrawable: Drawable?, iconColorList: ColorStateList?) {
		super.setEndIconDrawable(iconDrawable) // Default or custom end icon
		// The tint is cleared before the optional new tint is applied, so a null colour list
		// leaves the icon untinted instead of keeping the earlier colour.
		super.setEndIconTintList(null) // Prevent tinting default or custom end icon
		iconColorList?.let { setEndIconTintList(it) } // Tinted custom icon
	}

	private var normalEndIconOnClickListener: OnClickListener? = null

	private var endIconModeOnClickListener: OnClickListener? = null

	/**
	 * Holds exactly what onSaveInstanceState writes; the parcelize plugin generates the parcel
	 * code.
	 */
	@Parcelize
	data class SavedState(
		val superState: Parcelable?,
		val text: CharSequence?
	) : Parcelable
}

/**
 * Because this equals END_ICON_CUSTOM, switching between NORMAL with the default normalEndIconMode
 * and SUCCESS keeps the mode equal, so when nothing is pending the icon is swapped in place.
 */
private const val EOS_UI_END_ICON_SUCCESS = TextInputLayout.END_ICON_CUSTOM // Custom end icon mode for the success checkmark
