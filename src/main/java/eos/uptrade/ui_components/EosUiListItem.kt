/*
 * Builds a configurable list row from XML attributes: a headline and a stack of optional texts, an
 * optional view at the start (icon or avatar) and at most one control at the end (chevron image,
 * checkbox, number stepper, progress bar or switch). The constructor reads the end type first,
 * because it decides which layout is inflated, then creates the end view and then the start view,
 * so the start icon can show the stepper's initial value. After the views exist, text and style
 * properties are assigned through their setters, which hide empty texts and apply the headline
 * appearance. The checkbox and switch do not handle clicks or save state themselves; the row
 * toggles them in its click wrapper and saves their checked state in its own SavedState.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.TypedArray
import android.os.Parcelable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat

import eos.uptrade.ui_components.utility.EosUiViewUtilities
import eos.uptrade.ui_components.utility.dpToPx
import eos.uptrade.ui_components.utility.getFraction
import eos.uptrade.ui_components.utility.updateListItemBorder

import kotlinx.parcelize.Parcelize

class EosUiListItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    private val headlineView: TextView
    private val subtitleView: TextView
    private val subtitleSecondaryView: TextView
    private val labelView: TextView
    private val labelSecondaryView: TextView
    private val descriptionView: TextView
    private val error: TextView

    /**
     * Assigned only in the constructor, and only when endType is END_TYPE_PROGRESSBAR; for every
     * other end type it stays null.
     */
    var progressBar: EosUiProgressbar? = null
        private set
    var numberStepper: EosUiNumberStepper? = null
        private set

    /**
     * Called from the stepper listener installed in initTransitiveStepperAttributes. It is read on
     * each change, so it can be set or replaced at any time after construction.
     */
    var numberStepperListener: EosUiNumberStepper.NumberStepperListener? = null

    var avatarView: EosUiAvatar? = null
        private set
    var leftIconView: EosUiIcon? = null
        private set
    var rightIconView: ImageView? = null
        private set
    private var checkbox: CheckBox? = null
    var switch: EosUiSwitch? = null
        private set

    /**
     * Read once from eosUiListItemStartType, after the end view is built; any value other than
     * icon or avatar creates no start view and hides the left container.
     */
    val startType: Int

    /**
     * Read before inflation because it picks the layout. END_TYPE_NONE and END_TYPE_LABEL build no
     * end view.
     */
    val endType: Int

    /**
     * Each assignment passes the new value to updateListItemBorder. The initializer sets the field
     * without running the setter; the constructor later assigns it again so the setter runs.
     */
    var hasBorder: Boolean = false
        set(value) {
            field = value
            updateListItemBorder(value)
        }

    /**
     * Each assignment reapplies the headline text appearance, so headlineView must already be
     * found before the first assignment in the constructor.
     */
    @EosUiListItemHeadlineStyle
    var headlineStyle: Int = HEADLINE_STYLE_NORMAL
        set(value) {
            field = value
            updateTextAppearance()
        }

    var endGuidelinePercentage = 0.8f

    /**
     * The setters below show their view only for non-blank text: null, "" or "   " set the text
     * and then hide the view with GONE, so it takes no space in the layout.
     */
    var description: CharSequence?
        get() = descriptionView.text
        set(value) {
            descriptionView.text = value
            descriptionView.isGone = value.isNullOrBlank()
        }

    var errorMessage: CharSequence?
        get() = error.text
        set(value) {
            error.text = value
            error.isGone = value.isNullOrBlank()
        }

    var headlineText: CharSequence?
        get() = headlineView.text
        set(value) {
            headlineView.text = value
            headlineView.isGone = value.isNullOrBlank()
        }

    var label: CharSequence?
        get() = labelView.text
        set(value) {
            labelView.text = value
            labelView.isGone = value.isNullOrBlank()
        }

    var labelSecondary: CharSequence?
        get() = labelSecondaryView.text
        set(value) {
            labelSecondaryView.text = value
            labelSecondaryView.isGone = value.isNullOrBlank()
        }

    var subtitleText: CharSequence?
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
            subtitleView.isGone = value.isNullOrBlank()
        }

    var subtitleSecondary: CharSequence?
        get() = subtitleSecondaryView.text
        set(value) {
            subtitleSecondaryView.text = value
            subtitleSecondaryView.isGone = value.isNullOrBlank()
        }

    var subtitleMaxLines: Int
        get() = subtitleView.maxLines
        set(value) {
            subtitleView.maxLines = value
        }

    var subtitleSecondaryMaxLines: Int
        get() = subtitleSecondaryView.maxLines
        set(value) {
            subtitleSecondaryView.maxLines = value
        }

    /**
     * Only meaningful for END_TYPE_SELECTION and END_TYPE_TOGGLE. Other end types read false and
     * ignore writes, so a restored state is dropped silently for them.
     */
    var isChecked: Boolean
        get() {
            return when (endType) {
                END_TYPE_SELECTION -> {
                    checkbox?.isChecked ?: false
                }
                END_TYPE_TOGGLE -> {
                    switch?.isChecked ?: false
                }
                else -> false
            }
        }
        set(checked) {
            if (endType == END_TYPE_SELECTION) {
                checkbox?.isChecked = checked
            } else if (endType == END_TYPE_TOGGLE) {
                switch?.isChecked = checked
            }
        }

    init {
        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_ripple_drawable_list_item)
        // Must be recycled, which happens at the end of init after every helper that reads from it
        // has run.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.EosUiListItem, defStyleAttr, 0)

        endType = attributes.getInt(R.styleable.EosUiListItem_eosUiListItemEndType, END_TYPE_NONE)
        // Only the progress bar layout contains eos_ui_list_item_progressbar, which the
        // END_TYPE_PROGRESSBAR branch looks up below.
        inflate(
            context,
            if (endType != END_TYPE_PROGRESSBAR) R.layout.eos_ui_list_item else R.layout.eos_ui_list_item_progressbar,
            this,
        )

        headlineView = findViewById(R.id.eos_ui_list_item_headline)
        subtitleView = findViewById(R.id.eos_ui_list_item_subtitle)
        subtitleSecondaryView = findViewById(R.id.eos_ui_list_item_subtitle_secondary)
        labelView = findViewById(R.id.eos_ui_list_item_label)
        labelSecondaryView = findViewById(R.id.eos_ui_list_item_label_secondary)
        descriptionView = findViewById(R.id.eos_ui_list_item_description)
        error = findViewById(R.id.eos_ui_list_item_error)

        // Build the view shown at the end of the item
        when (endType) {
            END_TYPE_IMAGE -> {
                rightIconView = ImageView(context, null, 0).apply {
                    setImageDrawable(ContextCompat.getDrawable(context, R.drawable.eos_ui_ic_chevron_right))
                }
                // Tints the chevron with the theme's eosUiColorGrey300 color at a fixed size of
                // 16dp by 16dp.
                EosUiViewUtilities.setImageTintForAttr(context, R.attr.eosUiColorGrey300, rightIconView!!)
                val params = ViewGroup.LayoutParams(16.dpToPx(context), 16.dpToPx(context))
                rightIconView!!.layoutParams = params
                findViewById<LinearLayout>(R.id.eos_ui_list_item_container_right).addView(rightIconView)
            }

            END_TYPE_SELECTION -> {
                checkbox = EosUiCheckbox(context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                }
                findViewById<LinearLayout>(R.id.eos_ui_list_item_container_right).addView(checkbox)
                // The item itself handles clicks and state saving
                checkbox?.isClickable = false
                checkbox?.background = null
                checkbox?.isSaveEnabled = false
            }

            END_TYPE_STEPPER -> {
                numberStepper = EosUiNumberStepper(context, null, 0).apply {
                    // The row hides the stepper's own value; with an icon at the start, the value
                    // is shown as the icon's text instead.
                    isValueVisible = false
                }
                numberStepper?.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                )
                findViewById<LinearLayout>(R.id.eos_ui_list_item_container_right).addView(numberStepper)
                initTransitiveStepperAttributes(attributes)
            }

            END_TYPE_PROGRESSBAR -> {
                progressBar = findViewById(R.id.eos_ui_list_item_progressbar)
                initTransitiveProgressBarAttributes(attributes)
            }

            END_TYPE_TOGGLE -> {
                // Not clickable, so a tap anywhere on the row reaches the row's click wrapper,
                // which flips the switch.
                switch = EosUiSwitch(context, null).apply {
                    isClickable = false
                }
                // The item itself handles clicks and state saving
                switch?.background = null
                switch?.isSaveEnabled = false
                findViewById<LinearLayout>(R.id.eos_ui_list_item_container_right).addView(switch)
            }
        }

        // Read after the end branch so that numberStepper already holds its clamped initial value
        // when the icon text is set.
        startType = attributes.getInt(R.styleable.EosUiListItem_eosUiListItemStartType, START_TYPE_NONE)
        when (startType) {
            START_TYPE_ICON -> {
                // Use the icon from the layout if there is one, otherwise create it
                leftIconView = findViewById(R.id.eos_ui_list_item_icon_left)
                if (leftIconView == null) {
                    leftIconView = EosUiIcon(context, null, R.attr.eosUiIconRectangleStyle)
                    findViewById<FrameLayout?>(R.id.eos_ui_list_item_container_left)?.addView(leftIconView)
                }
                initTransitiveIconAttributes(attributes)
                // With a stepper at the end, the icon starts with the stepper's value, e.g. "3",
                // and the stepper listener keeps it current.
                if (numberStepper != null) {
                    leftIconView?.text = numberStepper?.value?.toString()
                }
            }

            START_TYPE_AVATAR -> {
                avatarView = EosUiAvatar(context, null, 0)
                findViewById<FrameLayout?>(R.id.eos_ui_list_item_container_left)?.addView(avatarView)
                initTransitiveAvatarAttributes(attributes)
            }
        }

        // The setters run here rather than as property initializers because they need the views
        // found above.
        hasBorder = attributes.getBoolean(R.styleable.EosUiListItem_eosUiListItemBorder, false)
        headlineText = attributes.getText(R.styleable.EosUiListItem_eosUiListItemHeadline)
        headlineStyle =
            attributes.getInt(R.styleable.EosUiListItem_eosUiListItemHeadlineStyle, HEADLINE_STYLE_NORMAL)
        subtitleText = attributes.getText(R.styleable.EosUiListItem_eosUiListItemSubtitle)
        subtitleMaxLines = attributes.getInt(R.styleable.EosUiListItem_eosUiListItemSubtitleMaxLines, 2)
        subtitleSecondary = attributes.getText(R.styleable.EosUiListItem_eosUiListItemSubtitleSecondary)
        subtitleSecondaryMaxLines =
            attributes.getInt(R.styleable.EosUiListItem_eosUiListItemSubtitleSecondaryMaxLines, 2)
        // getString returns plain text, so any styled spans in the description attribute are
        // dropped, while the other texts use getText.
        description = attributes.getString(R.styleable.EosUiListItem_eosUiListItemDescription)
        label = attributes.getText(R.styleable.EosUiListItem_eosUiListItemLabel)
        labelSecondary = attributes.getText(R.styleable.EosUiListItem_eosUiListItemLabelSecondary)
        // Runs after all end and start views exist; it reads only the two type fields, so it is
        // not repeated when properties change later.
        updateVisibility()
        attributes.recycle()
    }

    /**
     * The avatar attributes are applied in order and later ones win: if icon, image and initials
     * are all set, the initials remain as avatarData. Colors are applied only when present, while
     * loading is always set and defaults to false.
     */
    private fun initTransitiveAvatarAttributes(attributes: TypedArray) {
        attributes.getDrawable(R.styleable.EosUiListItem_eosUiAvatarIcon)
            ?.also { avatarView?.avatarData = AvatarData.Icon(it) }
        attributes.getDrawable(R.styleable.EosUiListItem_eosUiAvatarImage)
            ?.also { avatarView?.avatarData = AvatarData.Image(it) }
        attributes.getString(R.styleable.EosUiListItem_eosUiAvatarInitials)
            ?.also { avatarView?.avatarData = AvatarData.Initials(it) }
        attributes.getColorStateList(R.styleable.EosUiListItem_eosUiAvatarInitialsTextColor)
            ?.also {
                avatarView?.initialsTextColor = it
            }
        attributes.getColorStateList(R.styleable.EosUiListItem_eosUiAvatarIconTint)
            ?.also { avatarView?.iconTintColorStateList = it }
        attributes.getColorStateList(R.styleable.EosUiListItem_eosUiAvatarBG)
            ?.also { avatarView?.backgroundTintColorStateList = it }
        val isLoading = attributes.getBoolean(R.styleable.EosUiListItem_eosUiAvatarLoading, false)
        avatarView?.setIsLoading(isLoading)
    }

    /**
     * Copies the icon attributes onto leftIconView; each optional attribute is applied only when
     * it is present.
     */
    private fun initTransitiveIconAttributes(attributes: TypedArray) {
        attributes.getDrawable(R.styleable.EosUiListItem_eosUiIcon)?.also { icon ->
            leftIconView?.iconDrawable = icon
        }
        val iconType =
            attributes.getInt(R.styleable.EosUiListItem_eosUiIconType, 1)
        // Reads the secondary subtitle from the attributes, because the subtitleSecondary property
        // is not assigned until later in init.
        if (iconType == 1 && !(attributes.getText(R.styleable.EosUiListItem_eosUiListItemSubtitleSecondary).isNullOrBlank())) {
            // if a secondary subtitle is present, icon type 1 is replaced by type 2
            leftIconView?.type = 2
        } else {
            leftIconView?.type = iconType
        }
        attributes.getString(R.styleable.EosUiListItem_eosUiIconText)
            ?.also { leftIconView?.text = it }
        attributes.getColorStateList(R.styleable.EosUiListItem_eosUiIconTint)
            ?.also { leftIconView?.tintColorStateList = it }
        attributes.getColorStateList(R.styleable.EosUiListItem_eosUiIconBackgroundTint)
            ?.also { leftIconView?.backgroundTintList = it }
    }

    /**
     * The maximum is first set to the stepped max steps, default 0. Type 0 then replaces it with
     * android:max, default 100, and type 2 keeps the step count and sets progress, default 10. Any
     * other type keeps the step count as maximum and sets no progress.
     */
    private fun initTransitiveProgressBarAttributes(attributes: TypedArray) {
        val progressBarType = attributes.getInt(R.styleable.EosUiListItem_eosUiProgressbarType, 0)
        progressBar?.type = progressBarType
        val steppedProgressbarMaxSteps =
            attributes.getInt(R.styleable.EosUiListItem_eosUiProgressbarSteppedMaxSteps, 0)
        progressBar?.maximum = steppedProgressbarMaxSteps

        if (progressBar?.type == 0) {
            val max = attributes.getInt(R.styleable.EosUiListItem_android_max, 100)
            progressBar?.maximum = max
        } else if (progressBar?.type == 2) { // Stepped Progressbar
            val progress = attributes.getInt(R.styleable.EosUiListItem_eosUiProgressbarSteppedProgress, 10)
            progressBar?.progress = progress
        }
    }

    private fun initTransitiveStepperAttributes(attributes: TypedArray) {
        // Max is applied before min. Both are read without checking each other, so a minimum above
        // the maximum reaches coerceIn below.
        val stepperMax = attributes.getInt(R.styleable.EosUiListItem_eosUiNumberStepperMaxValue, EosUiNumberStepper.DEFAULT_VALUE_MAX)
        val stepperMin = attributes.getInt(R.styleable.EosUiListItem_eosUiNumberStepperMinValue, 0)
        numberStepper?.maxValue = stepperMax
        numberStepper?.minValue = stepperMin

        // The initial value is kept within the min and max values
        val initialValue =
            attributes.getInt(R.styleable.EosUiListItem_eosUiNumberStepperInitialValue, stepperMin)
        // coerceIn throws IllegalArgumentException when stepperMin is greater than stepperMax.
        // With min 1 and max 5, an initial value of 9 becomes 5; with the defaults (0 and the
        // stepper's own maximum) the value is 0.
        numberStepper?.value = initialValue.coerceIn(stepperMin..stepperMax)

        // Takes the stepper's only listener slot, so outside code must use numberStepperListener
        // to hear value changes. The icon text is updated before the external listener is called.
        numberStepper?.setNumberStepperListener(object : EosUiNumberStepper.NumberStepperListener {
            override fun onNumberStepperValueChange(newValue: Int) {
                leftIconView?.text = newValue.toString()

                numberStepperListener?.onNumberStepperValueChange(newValue)
            }
        })
    }

    private fun updateTextAppearance() {
        // Unknown style values fall back to the same appearance as HEADLINE_STYLE_NORMAL.
        val textAppearanceResId = when (headlineStyle) {
            HEADLINE_STYLE_BIG -> R.style.EosUiTextAppearance_Headline1
            HEADLINE_STYLE_THIN -> R.style.EosUiTextAppearance_Title3
            HEADLINE_STYLE_NORMAL -> R.style.EosUiTextAppearance_Title2
            else -> R.style.EosUiTextAppearance_Title2
        }
        TextViewCompat.setTextAppearance(headlineView, textAppearanceResId)
    }

    /**
     * Passes the state on to the stepper, avatar, start icon and progress bar. The checkbox and
     * switch are not disabled here; they are not clickable anyway.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        numberStepper?.isEnabled = enabled
        avatarView?.isEnabled = enabled
        leftIconView?.isEnabled = enabled
        progressBar?.isEnabled = enabled

        // The fraction resources give the alpha for the enabled or disabled state and apply it to
        // the whole right container.
        val alphaValue = context.getFraction(
            if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled,
        )
        findViewById<LinearLayout?>(R.id.eos_ui_list_item_container_right)?.alpha = alphaValue
        // Resets the switch's own alpha to fully opaque; it still sits inside the right container,
        // so the container's alpha applies to it.
        switch?.alpha = 1f
    }

    @CallSuper
    override fun onSaveInstanceState(): Parcelable {
        return super.onSaveInstanceState().let { superState ->
            // Save checked state
            SavedState(
                superState = superState,
                isChecked = isChecked,
            )
        }
    }

    @CallSuper
    override fun onRestoreInstanceState(state: Parcelable?) {
        // A state that is not a SavedState is passed to the superclass unchanged and nothing is
        // restored.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Restore the checked state from the saved state.
        isChecked = state.isChecked
    }

    /**
     * The switch is not handled here; it is visible whenever it was created.
     */
    private fun updateVisibility() {
        rightIconView?.isVisible = endType == END_TYPE_IMAGE
        checkbox?.isVisible = endType == END_TYPE_SELECTION
        numberStepper?.isVisible = endType == END_TYPE_STEPPER
        progressBar?.isVisible = endType == END_TYPE_PROGRESSBAR

        val leftContainer = findViewById<FrameLayout?>(R.id.eos_ui_list_item_container_left)
        leftContainer?.isVisible = startType == START_TYPE_ICON || startType == START_TYPE_AVATAR
    }

    /**
     * Loads the string with getText, keeping styling, and goes through headlineText, so an empty
     * resource hides the headline.
     */
    fun setHeadlineTextRes(@StringRes resId: Int) {
        headlineText = context.getText(resId)
    }

    /**
     * Toggling happens only inside this wrapper: until setOnClickListener is called, even with
     * null, tapping the row does not change the checkbox or switch. The state flips before the
     * caller's listener runs, so the listener sees the new value.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener { view ->
            if (endType == END_TYPE_SELECTION) {
                // Relies on the checkbox created for END_TYPE_SELECTION; reading and writing go
                // through isChecked.
                isChecked = checkbox!!.isChecked.not()
            } else if (endType == END_TYPE_TOGGLE) {
                isChecked = switch!!.isChecked.not()
            }

            listener?.onClick(view)
        }
    }

    @Parcelize
    data class SavedState(val superState: Parcelable?, val isChecked: Boolean) : Parcelable

    /**
     * Source retention only: these annotations guide lint checks of int arguments and have no
     * effect at runtime.
     */
    @IntDef(
        END_TYPE_NONE,
        END_TYPE_LABEL,
        END_TYPE_IMAGE,
        END_TYPE_SELECTION,
        END_TYPE_STEPPER,
        END_TYPE_PROGRESSBAR,
        END_TYPE_TOGGLE,
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class EosUiListItemEndTypeDef

    @IntDef(
        START_TYPE_NONE,
        START_TYPE_ICON,
        START_TYPE_AVATAR,
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class EosUiListItemStartTypeDef

    @IntDef(
        HEADLINE_STYLE_NORMAL,
        HEADLINE_STYLE_THIN,
        HEADLINE_STYLE_BIG,
    )
    @Retention(AnnotationRetention.SOURCE)
    annotation class EosUiListItemHeadlineStyle

    companion object {
        /**
         * These integers are compared directly with the values read from eosUiListItemStartType,
         * eosUiListItemEndType and eosUiListItemHeadlineStyle, so changing one changes how
         * existing layouts are read.
         */
        const val START_TYPE_NONE = 0
        const val START_TYPE_ICON = 1
        const val START_TYPE_AVATAR = 2

        const val END_TYPE_NONE = 0
        const val END_TYPE_LABEL = 1
        const val END_TYPE_IMAGE = 2
        const val END_TYPE_SELECTION = 3
        const val END_TYPE_STEPPER = 4
        const val END_TYPE_PROGRESSBAR = 5
        const val END_TYPE_TOGGLE = 6

        const val HEADLINE_STYLE_NORMAL = 0
        const val HEADLINE_STYLE_THIN = 1
        const val HEADLINE_STYLE_BIG = 2
    }
}
