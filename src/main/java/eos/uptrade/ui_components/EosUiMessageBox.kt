/*
 * Renders a state-coloured message card with an icon, a text and up to two buttons, configured
 * from XML styled attributes or from the Kotlin properties. Each property setter pushes its change
 * straight into the inflated views. The state drives the card background, the icon background and
 * the icon drawable, while the two button texts decide which buttons show and how the buttons and
 * the text are constrained. The init block must find the icon and button views before assigning
 * any attribute, because those assignments already run the update methods, and it assigns
 * messageBoxState last so that one refresh sees every loaded attribute.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.EosUiViewUtilities
import eos.uptrade.ui_components.utility.marginInDp

class EosUiMessageBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiMessageBoxStyle
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The state attribute maps 0 to SUCCESS, 1 to WARNING, 2 to ERROR and 3 to INFO, and any other
     * integer falls back to SUCCESS.
     */
    enum class State {
        SUCCESS,
        WARNING,
        ERROR,
        INFO
    }

    /**
     * Reassigning, even to the same value, reruns handleState.
     */
    var messageBoxState: State = State.SUCCESS
        set(value) {
            field = value
            handleState()
        }

    /**
     * Has no backing field and reads the text view directly, so it always returns what the view
     * currently shows.
     */
    var text: CharSequence?
        get() = findViewById<EosUiText>(R.id.eos_ui_messagebox_text).text
        set(value) {
            findViewById<EosUiText>(R.id.eos_ui_messagebox_text).text = value
        }

    /**
     * A null or blank text hides this button, and the setter rebuilds both buttons' constraints
     * because one side's visibility changes the other's layout.
     */
    var buttonLeftText: CharSequence? = ""
        set(value) {
            field = value
            handleButtons()
        }

    var buttonRightText: CharSequence? = ""
        set(value) {
            field = value
            handleButtons()
        }

    /**
     * Each state keeps its own icon; only the one for the current messageBoxState is displayed,
     * and changing any of them refreshes the icon view at once.
     */
    var iconSuccess: Drawable? = null
        set(value) {
            field = value
            updateIcons()
        }

    var iconWarning: Drawable? = null
        set(value) {
            field = value
            updateIcons()
        }

    var iconError: Drawable? = null
        set(value) {
            field = value
            updateIcons()
        }

    var iconInfo: Drawable? = null
        set(value) {
            field = value
            updateIcons()
        }

    /**
     * Set only from the XML attribute, so whether icons get the state-dependent image tint is
     * fixed at inflation.
     */
    var useDefaultTint: Boolean = false
        private set

    private val icon: ImageView
    private val buttonLeft: EosUiButton
    private val buttonRight: EosUiButton

    /**
     * The views are looked up first because the property assignments below already call
     * handleButtons and updateIcons, which use them.
     */
    init {
        inflate(context, R.layout.eos_ui_messagebox, this)

        icon = findViewById(R.id.eos_ui_messagebox_simple_icon)
        buttonLeft = findViewById(R.id.eos_ui_messagebox_button_left)
        buttonRight = findViewById(R.id.eos_ui_messagebox_button_right)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.EosUiMessageBox,
            defStyleAttr,
            0
        )
        try {
            with(typedArray) {
                text = getString(R.styleable.EosUiMessageBox_android_text) ?: ""
                findViewById<EosUiText>(R.id.eos_ui_messagebox_text).text = text
                buttonLeftText = getString(R.styleable.EosUiMessageBox_eosUiButtonLeftText).orEmpty()
                buttonRightText = getString(R.styleable.EosUiMessageBox_eosUiButtonRightText).orEmpty()

                // While the icons load, useDefaultTint is still false and the state is still the
                // default, so no image tint is applied until the state assignment below runs
                // handleState.
                initIconAttrs(this)

                messageBoxState = when (getInteger(R.styleable.EosUiMessageBox_eosUiMessageBoxState, 0)) {
                    0 -> State.SUCCESS
                    1 -> State.WARNING
                    2 -> State.ERROR
                    3 -> State.INFO
                    else -> State.SUCCESS
                }
            }
        } finally {
            // Recycled in finally so the array is returned even when a setter throws, for example
            // when a state colour resource is not found.
            typedArray.recycle()
        }
    }

    fun setOnClickListenerButtonLeft(listener: View.OnClickListener?) {
        buttonLeft.setOnClickListener(listener)
    }

    fun setOnClickListenerButtonRight(listener: View.OnClickListener?) {
        buttonRight.setOnClickListener(listener)
    }

    /**
     * Used only when useDefaultTint is true: INFO icons take the success colour, and every other
     * state takes white.
     */
    @ColorInt
    private fun currentIconColor(): Int =
        EosUiViewUtilities.getColorFromAttr(
            context,
            when (messageBoxState) {
                State.INFO -> R.attr.eosUiColorSuccess
                else -> R.attr.eosUiColorWhite
            }
        )

    /**
     * Shared by the card background and the icon background, so both carry the same state colour;
     * a null lookup becomes an IllegalArgumentException that names the state.
     */
    private fun currentStateColor() =
        ContextCompat.getColorStateList(
            context,
            when (messageBoxState) {
                State.SUCCESS -> R.color.eos_ui_color_selector_color_success
                State.WARNING -> R.color.eos_ui_color_selector_color_warning
                State.ERROR -> R.color.eos_ui_color_selector_color_error
                State.INFO -> R.color.eos_ui_color_selector_color_grey_500
            }
        ) ?: throw IllegalArgumentException("required resource for ${messageBoxState.name} not found")

    private fun currentStateIcon(): Drawable? =
        when (messageBoxState) {
            State.SUCCESS -> iconSuccess
            State.WARNING -> iconWarning
            State.ERROR -> iconError
            State.INFO -> iconInfo
        }

    /**
     * With both buttons, the left one ends at the guideline and the right one starts after it with
     * a margin, splitting the row. With a single button, its end or start is tied to the text, so
     * it stretches under the text's width. A value of -1 clears that constraint.
     */
    private fun handleButtonConstraints(hasLeftButton: Boolean, hasRightButton: Boolean) {
        // With both buttons shown, the left one ends at the guideline
        (buttonLeft.layoutParams as ConstraintLayout.LayoutParams).let {
            it.endToStart = if (hasLeftButton && hasRightButton) {
                findViewById<Guideline>(R.id.eos_ui_messagebox_guide).id
            } else {
                -1
            }
            it.endToEnd = if (hasLeftButton && hasRightButton) {
                -1
            } else {
                findViewById<EosUiText>(R.id.eos_ui_messagebox_text).id
            }
            buttonLeft.requestLayout()
        }

        // With both buttons shown, the right one follows the left one
        (buttonRight.layoutParams as ConstraintLayout.LayoutParams).let {
            it.startToEnd = if (hasLeftButton && hasRightButton) {
                buttonLeft.id
            } else {
                -1
            }
            it.startToStart = if (hasLeftButton && hasRightButton) {
                ConstraintSet.UNSET
            } else {
                findViewById<EosUiText>(R.id.eos_ui_messagebox_text).id
            }
            it.endToEnd = findViewById<EosUiText>(R.id.eos_ui_messagebox_text).id

            it.leftMargin = if (hasLeftButton && hasRightButton) {
                marginInDp(5, context.resources)
            } else {
                0
            }
            buttonRight.requestLayout()
        }
    }

    /**
     * isNullOrBlank counts a text of spaces as no button; for example left "OK" and right "  "
     * shows only the left button, which then ends at the text's end.
     */
    private fun handleButtons() {
        val hasLeftButton = !buttonLeftText.isNullOrBlank()
        val hasRightButton = !buttonRightText.isNullOrBlank()

        buttonLeft.isVisible = hasLeftButton
        buttonRight.isVisible = hasRightButton
        buttonLeft.text = buttonLeftText
        buttonRight.text = buttonRightText

        handleButtonConstraints(hasLeftButton, hasRightButton)
        handleTextBottomConstraint(hasLeftButton, hasRightButton)
    }

    /**
     * INFO gets its own background drawable, while the other three states share one.
     */
    private fun handleCardBackground() {
        ViewCompat.setBackgroundTintList(
            findViewById<ConstraintLayout>(R.id.eos_ui_messagebox_background),
            currentStateColor()
        )
        findViewById<ConstraintLayout>(R.id.eos_ui_messagebox_background)
            .setBackgroundResource(
                when (messageBoxState) {
                    State.INFO -> R.drawable.eos_ui_messagebox_background_info
                    else -> R.drawable.eos_ui_messagebox_background
                }
            )
    }

    private fun handleState() {
        handleCardBackground()
        updateIcons()
        handleButtons()
    }

    /**
     * With no buttons, the text's bottom is pinned to the parent (0 is ConstraintLayout's parent
     * id) with the box margin dimension; with any button, that constraint is cleared and only the
     * marginInDp(5, ...) margin remains.
     */
    private fun handleTextBottomConstraint(hasLeftButton: Boolean, hasRightButton: Boolean) {
        (findViewById<EosUiText>(R.id.eos_ui_messagebox_text).layoutParams as ConstraintLayout.LayoutParams).let {
            val buttonsVisibility = hasLeftButton || hasRightButton

            it.bottomToBottom = if (buttonsVisibility) ConstraintLayout.LayoutParams.UNSET else 0
            it.bottomMargin = if (buttonsVisibility) {
                marginInDp(5, context.resources)
            } else {
                resources.getDimension(R.dimen.eos_ui_message_box_margin).toInt()
            }

            findViewById<EosUiText>(R.id.eos_ui_messagebox_text).requestLayout()
        }
    }

    private fun initIconAttrs(typedArray: TypedArray) =
        typedArray.run {
            iconSuccess = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconSuccess)
            iconWarning = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconWarning)
            iconError = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconError)
            iconInfo = getDrawable(R.styleable.EosUiMessageBox_eosUiMessageBoxIconInfo)
            useDefaultTint =
                getBoolean(R.styleable.EosUiMessageBox_eosUiMessageBoxHasIconsDefaultTint, false)
        }

    /**
     * The icon background always takes the state colour, but the image tint is written only when
     * useDefaultTint is true, so otherwise the existing image tint is left as it is.
     */
    private fun updateIcons() {
        icon.backgroundTintList = currentStateColor()
        icon.setImageDrawable(currentStateIcon())
        if (useDefaultTint) icon.imageTintList = ColorStateList.valueOf(currentIconColor())
    }

    /**
     * Passes the flag down to both buttons, which do not take it over from this container by
     * themselves.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        buttonLeft.isEnabled = enabled
        buttonRight.isEnabled = enabled
    }
}
