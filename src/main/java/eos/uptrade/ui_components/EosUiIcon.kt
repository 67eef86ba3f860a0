/*
 * Shows a card that holds either a drawable or a short text of at most two letters, plus an
 * optional accessory view and a loading indicator. The type code picks a fixed size, corner
 * radius, padding and background shape. Changing type or iconSize reruns updateIcon and then
 * updateAccessoryView, which derives the accessory size and the container's extra margin from
 * iconSize. Drawable and text share one slot, so setting either one clears the other. XML
 * attributes are read in init after inflation, and a final update pass applies them together.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import eos.uptrade.ui_components.utility.EosUiViewUtilities
import eos.uptrade.ui_components.utility.dpToPx
import eos.uptrade.ui_components.utility.getFraction
import java.util.Locale

class EosUiIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiIconNakedStyle
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /** Private properties */

    private val containerView: MaterialCardView
    /**
     * Shows the drawable. Its background holds the shape chosen per type, and
     * backgroundTintColorStateList tints that shape.
     */
    private val imageView: ImageView
    /**
     * Shows the uppercased letters in place of the drawable.
     */
    private val textView: TextView
    private val accessoryView: EosUiAccessoryView
    /**
     * Visible only while isLoading is true.
     */
    private val progressView: View

    /** Public properties */

    var accessoryViewBackgroundTint: ColorStateList?
        get() = accessoryView.backgroundTintColorStateList
        set(value) {
            accessoryView.backgroundTintColorStateList = value
        }

    /**
     * tint of accessory icon or text color
     */
    var accessoryViewForegroundTintList: ColorStateList?
        get() = accessoryView.foregroundTintColorStateList
        set(value) {
            accessoryView.foregroundTintColorStateList = value
        }

    var accessoryViewIconDrawable: Drawable?
        get() = accessoryView.iconDrawable
        set(value) {
            accessoryView.iconDrawable = value
        }

    var accessoryViewText: CharSequence?
        get() = accessoryView.text
        set(value) {
            accessoryView.text = value
        }

    /**
     * Goes through updateAccessoryView, so the new type is checked against iconSize right away and
     * may be replaced.
     */
    var accessoryViewType: Int
        get() = accessoryView.type
        set(value) {
            accessoryView.type = value
            updateAccessoryView()
        }

    var backgroundTintColorStateList: ColorStateList?
        get() = imageView.backgroundTintList
        set(value) {
            imageView.backgroundTintList = value
        }

    /**
     * Toggles the progress view and reapplies the padding on every assignment.
     */
    var isLoading: Boolean = false
        set(value) {
            field = value

            progressView.visibility = if (value) VISIBLE else GONE

            setIconPadding()
        }

    var iconDrawable: Drawable?
        get() = imageView.drawable
        set(value) {
            // A drawable clears and hides the text.
            imageView.setImageDrawable(value)
            imageView.visibility = View.VISIBLE
            textView.text = null
            textView.visibility = View.GONE
        }

    /**
     * Size in dp. For every type except NAKED, setIconSize overwrites it with the type's fixed
     * width. The equality check stops the nested setter call made by updateIconParams from
     * recursing further.
     */
    var iconSize: Int = 100
        set(value) {
            if (value != field) {
                field = value

                updateIcon()
                updateAccessoryView()
            }
        }

    var tintColorStateList: ColorStateList?
        get() = imageView.imageTintList
        set(value) {
            imageView.apply { imageTintList = value }
            // The getter reports only the image tint. A null value clears the image tint but
            // leaves the text color unchanged.
            value?.also { textView.setTextColor(it) }
        }

    @Suppress("SpellCheckingInspection")
    var text: String?
        get() { return textView.text?.toString() }
        set(value) {
            // Keeps at most the first two characters, uppercased in the default locale, so "hello"
            // becomes "HE". The image view stays visible with its background; only its drawable is
            // cleared.
            textView.text = value?.take(2)?.uppercase(Locale.getDefault())
            textView.visibility = View.VISIBLE
            imageView.setImageDrawable(null)
        }

    @EosUiIconTypeDef
    var type: Int = NAKED
        set(value) {
            // An unchanged value skips the update pass. In init, a NAKED type attribute therefore
            // triggers nothing until the explicit updates at the end.
            if (value != field) {
                field = value

                updateIcon()
                updateAccessoryView()
            }
        }

    init {
        // Read before inflation but consumed after it, because the helpers write into the child
        // views. The array is recycled only once all helpers have run.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.EosUiIcon, defStyleAttr, 0)

        View.inflate(context, R.layout.eos_ui_icon, this).also {
            containerView = findViewById(R.id.eos_ui_icon_mainview)
            imageView = findViewById(R.id.eos_ui_icon_iv)
            textView = findViewById(R.id.eos_ui_icon_tv)
            accessoryView = findViewById(R.id.eos_ui_icon_accessoryView)
            progressView = it.findViewById(R.id.eos_ui_icon_progress)
        }

        initIconViewTransitiveAttributes(attributes)
        initAccessoryViewTransitiveAttributes(attributes)
        // Setting type inside the icon helper can fire updateAccessoryView before the accessory
        // attributes are known. Both updates are therefore repeated here, after everything is
        // read.
        updateIcon()
        updateAccessoryView()

        attributes.recycle()
    }

    // INITIALISE VARIABLE HELPER METHODS

    private fun initAccessoryViewTransitiveAttributes(attributes: TypedArray) {
        attributes.getDrawable(R.styleable.EosUiIcon_eosUiAccessoryViewIcon)?.also {
            accessoryView.iconDrawable = it
        }
        // Set directly on the accessory view rather than through accessoryViewType, so no update
        // runs until the final updateAccessoryView in init.
        accessoryView.type =
            attributes.getInt(R.styleable.EosUiIcon_eosUiAccessoryViewType, 0)
        attributes.getString(R.styleable.EosUiIcon_eosUiAccessoryViewText)?.also {
            accessoryView.text = it
        }
                attributes.getColorStateList(R.styleable.EosUiIcon_eosUiAccessoryViewForegroundTint)?.also {
                    accessoryView.foregroundTintColorStateList = it
                }
        attributes.getColorStateList(R.styleable.EosUiIcon_eosUiAccessoryViewBackgroundTint)?.also {
            accessoryView.backgroundTintColorStateList = it
        }
    }

    private fun initIconViewTransitiveAttributes(attributes: TypedArray) {
        // Type is set before size. For a non-NAKED type, setIconSize overwrites the size read
        // next: ROUND_40 with eosUiIconSize 100 ends at 40.
        type = attributes.getInt(R.styleable.EosUiIcon_eosUiIconType, 0)
        iconSize = attributes.getInt(R.styleable.EosUiIcon_eosUiIconSize, 100)
        attributes.getDrawable(R.styleable.EosUiIcon_eosUiIcon)?.also {
            iconDrawable = it
        }
        // Assigned even when the attribute is missing, which sets the image tint to null.
        tintColorStateList =
            attributes.getColorStateList(R.styleable.EosUiIcon_eosUiIconTint)
        // Read after the drawable, so when both attributes are present the text wins and the
        // drawable is cleared.
        attributes.getString(R.styleable.EosUiIcon_eosUiIconText)?.also {
            text = it
        }
        attributes.getColorStateList(R.styleable.EosUiIcon_eosUiIconBackgroundTint)?.also {
            backgroundTintColorStateList = it
        }
    }

    /**
     * 100 or more gives 40, 40 to 99 gives 22, 32 to 39 gives 18, and below 32 gives 0. For
     * example, ROUND_48 forces iconSize 48, which gives 22.
     */
    private fun setAccessoryViewSize() {
        accessoryView.size =
            when {
                iconSize < SIZE_100 -> {
                    when {
                        iconSize >= SIZE_40 -> 22
                        iconSize >= SIZE_32 -> 18
                        else -> 0
                    }
                }
                else -> 40
            }
    }

    private fun setExtraMarginsForAccessoryView() {
        // No accessory means no extra margin. Otherwise the margin steps with iconSize: 6 from
        // 100, 4 from 40, 2 from 32, else 0.
        val extraMarginDp = if (accessoryView.type == 0) {
            0
        } else {
            when {
                iconSize >= SIZE_100 -> 6
                iconSize >= SIZE_40 -> 4
                iconSize >= SIZE_32 -> 2
                else -> 0
            }
        }
        // Hands the dp value and the card container to the shared margin helper.
        EosUiViewUtilities.setLayoutMarginForView(extraMarginDp, containerView)
    }

    private fun setIconBackground() {
        // NAKED and unrecognised types get resource 0, which removes the background. All four
        // round types share one shape.
        val resourceId = when (type) {
            NAKED -> 0
            SQUARE -> R.drawable.eos_ui_background_shape_rect_default
            RECTANGLE -> R.drawable.eos_ui_background_shape_rect_default
            ROUND_32, ROUND_40, ROUND_48, ROUND_100 -> R.drawable.eos_ui_background_shape_round_primary_100
            else -> 0
        }
        imageView.setBackgroundResource(resourceId)
    }

    private fun setIconPadding() {
        // The value is in dp and applied to all four sides. ROUND_48 gets 14, leaving a 20 dp area
        // for the drawable in its 48 dp box.
        val padding = when (type) {
            NAKED -> 0
            SQUARE, RECTANGLE -> 10
            ROUND_32 -> 8
            ROUND_40 -> 10
            ROUND_48 -> 14
            ROUND_100 -> 30
            else -> Log.e("EosUiIcon", "ERROR: eosUiIconType is not recognised: $type")
        }
        padding.dpToPx(context)
            .also {
                imageView.setPadding(
                    it,
                    it,
                    it,
                    it
                )
            }
    }

    private fun setRadius() {
        // Round types get half their side as radius, so ROUND_100 gets 50 dp and its 100 dp card
        // becomes a circle. SQUARE and RECTANGLE get 4 dp corners.
        when (type) {
            NAKED -> 0f
            SQUARE, RECTANGLE -> 4.dpToPx(context)
            ROUND_32 -> 16.dpToPx(context)
            ROUND_40 -> 20.dpToPx(context)
            ROUND_48 -> 24.dpToPx(context)
            ROUND_100 -> 50.dpToPx(context)
            else -> Log.e("EosUiIcon", "ERROR: eosUiIconType is not recognised: $type")
        }.also {
            containerView.radius = it.toFloat()
        }
    }

    private fun updateAccessoryView() {
        // Accessory type 0 skips sizing, but the margin is still recomputed, so it falls back to
        // 0.
        if (accessoryView.type != 0) {
            // Icon sizes outside 32..100dp force the accessory view into type 4
            if (32 > iconSize || 100 < iconSize)
                accessoryView.type = 4
            setAccessoryViewSize()
        }
        setExtraMarginsForAccessoryView()
    }

    private fun updateIcon() {
        // setIconSize runs first because it may rewrite iconSize, which updateAccessoryView reads
        // afterwards.
        setIconSize()
        setRadius()
        setIconPadding()
        setIconBackground()
    }

    private fun updateIconParams(
        widthDp: Int,
        heightDp: Int? = null
    ) {
        // Goes through the iconSize setter. When the value changes, it runs updateIcon and
        // updateAccessoryView once more, and that nested pass finds the same width and stops.
        iconSize = widthDp

        containerView.apply {
            // Height falls back to the width, so only RECTANGLE is non-square, at 40 by 54 dp.
            layoutParams.height = (heightDp ?: iconSize).dpToPx(context)
            layoutParams.width = iconSize.dpToPx(context)
        }
    }

    private fun setIconSize() {
        when (type) {
            // NAKED keeps whatever iconSize was set, making it the only type whose size is free.
            NAKED -> updateIconParams(
                iconSize
            )
            SQUARE, ROUND_40 -> updateIconParams(
                40
            )
            RECTANGLE -> updateIconParams(
                40,
                54
            )
            ROUND_32 -> updateIconParams(
                32
            )
            ROUND_48 -> updateIconParams(
                48
            )
            ROUND_100 -> updateIconParams(
                100
            )
            else -> Unit
        }
    }

    /**
     * sets asset for background tint color
     *
     * @param color color int e.g `Color.RED`
     */
    fun setBackgroundTintColor(@ColorInt color: Int) {
        backgroundTintColorStateList = ColorStateList.valueOf(color)
    }

    /**
     * sets resource id for background tint color
     * @param color color resource id
     */
    fun setBackgroundTintColorRes(@ColorRes color: Int) {
        // Resolves the resource to a single color int, so any per-state colors are lost.
        // setTintColorRes keeps the full state list.
        setBackgroundTintColor(ContextCompat.getColor(context, color))
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Dims the whole view using the enabled or disabled alpha fraction resource.
        alpha = context.getFraction(
            if (enabled) R.fraction.eos_ui_alpha_enabled
            else R.fraction.eos_ui_alpha_disabled
        )
    }

    /**
     * sets resource id for icon
     *
     * @param drawableId drawable resource id
     */
    fun setIconDrawableRes(@DrawableRes drawableId: Int) {
        iconDrawable = ContextCompat.getDrawable(context, drawableId)
    }

    /**
     * sets resource string id for icon text
     *
     * @param stringId resource string e.g. `R.string.this_is_a_string_resource`
     */
    fun setTextRes(@StringRes stringId: Int) {
        // Passes through the text setter, so only the first two characters of the string show,
        // uppercased.
        text = resources.getString(stringId)
    }

    /**
     * sets tint of color with passed in color ref
     *
     * @param color color int e.g `Color.RED`
     */
    fun setTintColor(@ColorInt color: Int) {
        tintColorStateList = ColorStateList.valueOf(color)
    }

    /**
     * sets tint of color with passed in color resource asset
     *
     * @param color color resource id
     */
    fun setTintColorRes(@ColorRes color: Int) {
        tintColorStateList = ContextCompat.getColorStateList(context, color)
    }

    /**
     * annotation for the EosUiIcon type values
     */
    @Retention(AnnotationRetention.BINARY)
    @IntDef(NAKED, SQUARE, RECTANGLE, ROUND_32, ROUND_40, ROUND_48, ROUND_100)
    annotation class EosUiIconTypeDef

    companion object {
        private const val SIZE_32 = 32
        private const val SIZE_40 = 40
        private const val SIZE_48 = 48
        private const val SIZE_54 = 54
        private const val SIZE_100 = 100

        /**
         * Type codes held in type and read from the eosUiIconType attribute. setIconSize,
         * setRadius, setIconPadding and setIconBackground each branch on them.
         */
        const val NAKED = 0
        const val SQUARE = 1
        const val RECTANGLE = 2
        const val ROUND_32 = 3
        const val ROUND_40 = 4
        const val ROUND_48 = 5
        const val ROUND_100 = 6
    }
}
