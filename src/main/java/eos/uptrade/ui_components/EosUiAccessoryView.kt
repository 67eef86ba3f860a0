package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.utility.EosUiViewUtilities
import eos.uptrade.ui_components.utility.dpToPx
import eos.uptrade.ui_components.utility.getColorStateListFromAttr

class EosUiAccessoryView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    companion object {

        // Size of the View
        const val SMALL = 18
        const val MEDIUM = 22
        const val LARGE = 40

        // Different size of margin for the Icon depending on the current size.
        // The text does not need a margin.
        const val MARGIN_16 = 5 // Small
        const val MARGIN_20 = 6 // Medium
        const val MARGIN_40 = 8 // Large

        const val SIZE_DEFAULT: Int = MEDIUM

        // Type of AccessoryView
        const val TYPE_NONE = 0 // AccessoryView is not shown
        const val TYPE_ICON = 1 // Accessory View has a Custom Icon
        const val TYPE_TEXT = 2 // Accessory View shows a Text
        const val TYPE_FAVORITE = 3 // Accessory View shows the favourite icon
        /**
         * Hides the content but keeps its space in the layout.
         */
        const val TYPE_INVISIBLE = 4 // Used for when not visible but to take up space.

    }

    @Retention(AnnotationRetention.BINARY)
    annotation class EosUiAccessoryViewTypeDef

    @Retention(AnnotationRetention.BINARY)
    annotation class EosUiAccessoryViewSizeDef

    /**
     * Inflation must run before the property initializers below, which look up child views from
     * this layout.
     */
    init {
        inflate(context, R.layout.eos_ui_accessory_view_layout, this)
    }

    private val mainView: FrameLayout = findViewById(R.id.eos_ui_accessory_view)
    private val imageView: ImageView = findViewById(R.id.eos_ui_accessory_view_icon)
    private val textView: TextView = findViewById(R.id.eos_ui_accessory_view_text)
    private val borderView: FrameLayout = findViewById(R.id.eos_ui_accessory_view_border)


    @get:EosUiAccessoryViewTypeDef
    var type: Int = TYPE_NONE
        set(value) {
            field = value
            updateType()
        }

    @get:EosUiAccessoryViewSizeDef
    var size: Int = SIZE_DEFAULT
        set(value) {
            field = value
            updateSize()
        }

    // ColorState List for the foreground tint. Applied to different elements depending on the type.
    var foregroundTintColorStateList: ColorStateList? = null
        set(value) {
            field = value

            // If the TYPE is Icon or Text then we need update the type when the foreground tint color list changes.
            if (type == TYPE_ICON || type == TYPE_TEXT) {
                updateType()
            }
        }

    // Drawable containing the icon. Only applied when type is Icon.
    var iconDrawable: Drawable? = null
        set(value) {
            field = value

            // For any other type the drawable is only stored, not shown.
            if (type == TYPE_ICON) {
                imageView.setImageDrawable(value)
            }
        }

    // Text that shows up when type is Text.
    var text: CharSequence?
        get() = textView.text
        set(value) {
            // Text goes to the TextView for every type, but it is visible only for TYPE_TEXT.
            textView.text = value
        }

    // Used to manually set the Background ColorState List. Also used when inflating.
    var backgroundTintColorStateList: ColorStateList?
        get() = backgroundTintList
        set(colorStateList) {
            // This tints the background drawable that updateType assigns.
            backgroundTintList = colorStateList
        }

    init {
        // Attributes
        context.obtainStyledAttributes(
            attributeSet,
            R.styleable.EosUiAccessoryView,
            defStyleAttr,
            0
        ).apply {

            // Type is read first because the icon setter applies the drawable only while type is
            // TYPE_ICON, and the tint setter reruns updateType only for TYPE_ICON or TYPE_TEXT.
            type = getInt(R.styleable.EosUiAccessoryView_eosUiAccessoryViewType, TYPE_NONE)

            getDrawable(R.styleable.EosUiAccessoryView_eosUiAccessoryViewIcon)?.let { drawable ->
                iconDrawable = drawable
            }

            getString(R.styleable.EosUiAccessoryView_eosUiAccessoryViewText)?.let { string ->
                text = string
            }

            val foregroundTintColorStateList = getColorStateList(
                R.styleable.EosUiAccessoryView_eosUiAccessoryViewForegroundTint
            )

            // If no ColorState List is set via Xml then we set default.
            this@EosUiAccessoryView.foregroundTintColorStateList =
                foregroundTintColorStateList ?: context.getColorStateListFromAttr(R.attr.eosUiColorWhite)

            // This stays null when the attribute is absent, which clears any background tint.
            backgroundTintColorStateList = getColorStateList(
                R.styleable.EosUiAccessoryView_eosUiAccessoryViewBackgroundTint
            )

        }.recycle()
    }

    /**
     * Helper function that handles updating the children of the View.
     */
    private fun updateChildren() {
        // Update the margin of the icon.
        if (type == TYPE_ICON) {
            // Sizes other than SMALL, MEDIUM and LARGE leave the current margin unchanged.
            when (this.size) {
                SMALL -> EosUiViewUtilities.setLayoutMarginForView(MARGIN_16, mainView)
                MEDIUM -> EosUiViewUtilities.setLayoutMarginForView(MARGIN_20, mainView)
                LARGE -> EosUiViewUtilities.setLayoutMarginForView(MARGIN_40, mainView)
            }
        } else {
            EosUiViewUtilities.setLayoutMarginForView(0, mainView)
        }
        // Update the size of the TextView.
        if (type == TYPE_TEXT) {
            when (this.size) {
                // The float setter takes scaled pixels (sp).
                SMALL -> textView.textSize = 8.0f
                MEDIUM -> textView.textSize = 12.0f
                LARGE -> textView.textSize = 20.0f
            }
        }
    }

    /**
     * Helper function that updates the size of the View.
     */
    private fun updateSize() {
        // Width and height both take the converted size, so the view is square.
        layoutParams?.apply {
            height = size.dpToPx(context)
            width = size.dpToPx(context)
        }

        updateChildren()
    }

    /**
     * Handles update the type of the View and all the children.
     */
    private fun updateType() {

        // Visibility.
        visibility = when (type) {
            TYPE_INVISIBLE -> View.INVISIBLE
            // TYPE_INVISIBLE keeps its layout space while TYPE_NONE removes it.
            TYPE_NONE -> View.GONE
            else -> View.VISIBLE
        }

        // Only Icon and Text have a background.
        background = when (type) {
            // Other types get no background, so a background tint has no visible effect on them.
            TYPE_ICON -> ContextCompat.getDrawable(context, R.drawable.eos_ui_background_shape_round_accent)
            TYPE_TEXT -> ContextCompat.getDrawable(context, R.drawable.eos_ui_background_shape_round_red)
            else -> null
        }

        // TextView. Not used in Icon and Favourite
        textView.visibility = when (type) {
            TYPE_INVISIBLE -> View.INVISIBLE
            TYPE_TEXT -> View.VISIBLE
            else -> View.GONE
        }

        // Icon View
        imageView.visibility = if (type == TYPE_ICON || type == TYPE_FAVORITE) {
            View.VISIBLE
        } else {
            View.GONE
        }

        borderView.visibility = if (type == TYPE_ICON || type == TYPE_TEXT) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Size will be updated as well.
        if (type !=  TYPE_NONE) {
            // A TYPE_NONE view is gone, so it is not resized.
            updateSize()
        }

        val imageTint = when (type) {
            TYPE_ICON, TYPE_TEXT -> foregroundTintColorStateList
            // Favourite ignores foregroundTintColorStateList and always uses the theme's
            // colorPrimary.
            TYPE_FAVORITE -> context.getColorStateListFromAttr(R.attr.colorPrimary)
            else -> null
        }

        imageView.imageTintList = imageTint
        // A null tint means white text.
        textView.setTextColor(imageTint ?: ColorStateList.valueOf(Color.WHITE))

        // If the type is favourite the we need to load in the icon.
        if (type == TYPE_FAVORITE) {
            // This replaces the ImageView drawable, so the favourite icon is shown instead of
            // iconDrawable.
            imageView.setImageResource(R.drawable.eos_ui_ic_favorite_fill)
        } else if (type == TYPE_ICON) {
            imageView.setImageDrawable(iconDrawable)
        }
    }

    fun setBackgroundTintColor(@ColorInt color: Int) {
        backgroundTintColorStateList = ColorStateList.valueOf(color)
    }

    fun setBackgroundTintColorRes(@ColorRes colorRes: Int) {
        backgroundTintColorStateList = ContextCompat.getColorStateList(context, colorRes)
    }

    fun setForegroundTintColor(@ColorInt color: Int) {
        foregroundTintColorStateList = ColorStateList.valueOf(color)
    }

    fun setForegroundTintColorRes(@ColorRes colorRes: Int) {
        foregroundTintColorStateList = ContextCompat.getColorStateList(context, colorRes)
    }

    fun setIconDrawableRes(@DrawableRes drawableRes: Int) {
        iconDrawable = ContextCompat.getDrawable(context, drawableRes)
    }

    fun setTextRes(@StringRes stringRes: Int) {
        text = context.getText(stringRes)
    }

}
