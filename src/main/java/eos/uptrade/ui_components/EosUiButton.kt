package eos.uptrade.ui_components

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.getResourceIdOrThrow

/**
 * Represents a Button component in eos ui.
 *
 * There are various types of buttons supported and those differ in size, color and indicator icon.
 *
 * In this example, the button can be instantiated as follows:
 *
 * ```
 * <eos.uptrade.ui_components.EosUiButton
 *   android:id="@+id/my_button"
 *   android:layout_width="match_parent"
 *   android:layout_height="match_parent"
 *   app:eosUiButtonText="tralalala".
 *   style="@style/EosUi.Widget.Button.Primary"
 * />
 * ```
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
open class EosUiButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = R.style.EosUi_Widget_Button_Primary):
    FrameLayout(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Stays 0 until init reads the required layout; every layout-specific branch compares against
     * it.
     */
    private var layoutId = 0

    /**
     * Sets the loading state of the text. If the state equals to true, a progressBar appears on top of the button.
     */
    public var isLoading = false
        set(value) {
            // INVISIBLE keeps the overlay's space. Safe calls skip layouts that lack these views.
            field = value
            if (value) {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.progressBarBG)?.visibility = View.VISIBLE
            } else {
                findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.INVISIBLE
                findViewById<FrameLayout>(R.id.progressBarBG)?.visibility = View.INVISIBLE
            }
        }

    /**
     * Sets the drawable of the button icon. In contrast to app:eosUiButtonIcon,
     * this variant does not set the image resource as part of the original xml and can be used at runtime
     */
    public var iconDrawable: Drawable? = null
        set(value) {
            field = value
            // Without an image slot, the drawable is stored but no view changes.
            if (hasImage()) {
                val iconImageView: ImageView?

                if (layoutId == R.layout.eos_ui_button_two_buttons) {
                    // In the two-buttons layout, the icon belongs to the nested button two, so the
                    // lookup runs inside that child.
                    findViewById<EosUiButton>(R.id.eos_ui_button_two).apply {
                        iconImageView = findViewById<ImageView>(R.id.icon)
                    }
                } else {
                    iconImageView = findViewById(R.id.icon)
                }

                // A null drawable hides the icon with GONE.
                value?.let {
                    iconImageView?.setImageDrawable(it)
                    iconImageView?.visibility = View.VISIBLE
                } ?: run {
                    iconImageView?.visibility = View.GONE
                }
            }
        }

    /**
     * Sets the text for the button text. In contrast to android:text,
     * this variant does not set the text resource as part of the original xml and can be used at runtime
     */
    public var text: CharSequence?
        get() = findViewById<TextView>(R.id.buttonText).text
        set(value) {
            findViewById<TextView>(R.id.buttonText).text = value
            findViewById<TextView>(R.id.buttonText).apply {
                visibility = when {
                    value.isNullOrBlank() -> View.GONE
                    else -> View.VISIBLE
                }
            }
        }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.EosUiButton,defStyleAttr, defStyleRes)

        // Throws if neither the XML nor the style supplies a layout, so a style is required.
        layoutId = a.getResourceIdOrThrow(R.styleable.EosUiButton_eosUiButtonLayout)
        View.inflate(context, layoutId, this)

        // Children may draw outside this view's bounds and padding.
        clipChildren = false
        clipToPadding = false

        // Every layout must contain R.id.buttonText, because the text setter dereferences it
        // without a null check.
        text = a.getText(R.styleable.EosUiButton_eosUiButtonText)

        findViewById<TextView>(R.id.subtextView)?.apply {
            text = a.getText(R.styleable.EosUiButton_eosUiButtonSubtitle)
        }


        findViewById<TextView>(R.id.subtextView)?.apply {
            visibility = when {
                findViewById<TextView>(R.id.subtextView)?.text.isNullOrBlank() -> View.GONE
                else -> View.VISIBLE
            }
        }

        // Only the text present at init is underlined; text set later through text is not.
        if (layoutId == R.layout.eos_ui_button_link_layout) {
            val button = findViewById<TextView>(R.id.buttonText)
            val content = button.text
            val spannable = SpannableString(content)
            spannable.setSpan(UnderlineSpan(), 0, spannable.length, 0)

            findViewById<TextView>(R.id.buttonText)?.apply {
                text = spannable
            }
        }

        if (layoutId == R.layout.eos_ui_button_two_buttons) {
            setupButtonTwo(a.getBoolean(R.styleable.EosUiButton_eosUiButtonTwoHasLeftIcon, true))
        }

        // Set last because hasImage() checks the button text and subtext for layouts outside its
        // list, so both must already be filled.
        iconDrawable = a.getDrawable(R.styleable.EosUiButton_eosUiButtonIcon)

        a.recycle()
    }

    /**
     * With hasLeftIcon, button two sits at the parent start and the primary fills the rest to its
     * right. Otherwise the order is mirrored.
     */
    private fun setupButtonTwo(hasLeftIcon: Boolean) {
        findViewById<EosUiButton>(R.id.eos_ui_button_two_primary).apply {
            val constraintSettingsPrimary = layoutParams as ConstraintLayout.LayoutParams
            constraintSettingsPrimary.endToEnd = if (hasLeftIcon) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
            constraintSettingsPrimary.startToEnd = if (hasLeftIcon) this@EosUiButton.findViewById<EosUiButton>(R.id.eos_ui_button_two).id else ConstraintLayout.LayoutParams.UNSET
            constraintSettingsPrimary.endToStart = if (hasLeftIcon) ConstraintLayout.LayoutParams.UNSET else this@EosUiButton.findViewById<EosUiButton>(R.id.eos_ui_button_two).id
            constraintSettingsPrimary.startToStart = if (hasLeftIcon) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
            // Width 0 is MATCH_CONSTRAINT, so the primary stretches between its two constraints.
            constraintSettingsPrimary.width = 0
            // Margins are raw pixels, not dp.
            constraintSettingsPrimary.setMarginEnd(if (hasLeftIcon) 0 else 12)
            constraintSettingsPrimary.setMarginStart(if (hasLeftIcon) 12 else 0)
            layoutParams = constraintSettingsPrimary

            requestLayout()
        }

        findViewById<EosUiButton>(R.id.eos_ui_button_two).apply {
            val constraintSettingsSecondary = layoutParams as ConstraintLayout.LayoutParams
            constraintSettingsSecondary.startToStart = if (hasLeftIcon) ConstraintLayout.LayoutParams.PARENT_ID else ConstraintLayout.LayoutParams.UNSET
            constraintSettingsSecondary.endToEnd = if (hasLeftIcon) ConstraintLayout.LayoutParams.UNSET else ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams = constraintSettingsSecondary

            requestLayout()
        }
    }

    /**
     * Returns button two in the two buttons layout, otherwise this button
     */
    public fun buttonTwo(): EosUiButton {
        return if (layoutId == R.layout.eos_ui_button_two_buttons) {
            return findViewById(R.id.eos_ui_button_two)
        } else {
            this
        }
    }

    /**
     * Sets the text for the sub text. In contrast to android:text,
     * this variant does not set the text resource as part of the original xml and can be used at runtime
     */
    public var subText: CharSequence?
        get() = findViewById<TextView>(R.id.subtextView)?.text
        set(value) {
            findViewById<TextView>(R.id.subtextView)?.text = value

            findViewById<TextView>(R.id.subtextView)?.apply {
                visibility = when {
                    value.isNullOrBlank() -> View.GONE
                    else -> View.VISIBLE
                }
            }
        }


    /**
     * Sets the click listener, in the two buttons layout also to the primary button
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        // The same listener also goes to the primary child, so taps on that area fire it; button
        // two does not receive it.
        if (layoutId == R.layout.eos_ui_button_two_buttons) {
            findViewById<EosUiButton>(R.id.eos_ui_button_two_primary).apply {
                setOnClickListener(listener)
            }
        }
        super.setOnClickListener(listener)
    }

    /**
     * Check if the button layout has image resource and therefor can be set from code
     */
    private fun hasImage() = when {
        (layoutId == R.layout.eos_ui_button_tertiary_icon_layout ||
            layoutId == R.layout.eos_ui_button_tertiary_layout ||
            layoutId == R.layout.eos_ui_button_two_buttons ||
            layoutId == R.layout.eos_ui_button_add) -> true

        else -> (findViewById<TextView>(R.id.buttonText)?.text.isNullOrEmpty() && findViewById<TextView>(R.id.subtextView)?.text.isNullOrEmpty())

    }
}
