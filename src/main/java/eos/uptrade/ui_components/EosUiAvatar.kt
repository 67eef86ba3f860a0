/*
 * Shows an avatar as one of three kinds of content (an icon, up to two initials or an image)
 * inside a card, with an optional progress overlay and an accessory view. Setting avatarData fills
 * the matching child view, then clears and hides the other two and decides whether the card gets
 * the stored background tint. Setting avatarSize resizes the card and, through
 * setSizesPaddingAndMargins and updateAccessoryView, its padding, text size, corner radius and
 * accessory view. The constructor's order matters: views are found first, then content, then size,
 * then the colour defaults, which depend on the final size.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import eos.uptrade.ui_components.utility.EosUiViewUtilities.getColorFromAttr
import eos.uptrade.ui_components.utility.EosUiViewUtilities.setLayoutMarginForView
import eos.uptrade.ui_components.utility.dpToPx
import eos.uptrade.ui_components.utility.getColorStateListFromAttr
import eos.uptrade.ui_components.utility.getFraction
import java.util.Locale

/**
 * Supports image, initials or icon as content.
 * @see [com.google.android.material.card.MaterialCardView]
 *
 * XML attributes that can be used:
 * @see EosUiAvatar
 * xmlns:app="http://schemas.android.com/apk/res-auto"
 * And specifying one of the following attribute sets:
 * @see R.styleable.EosUiAvatar
 * and / or
 * @see R.styleable.EosUiAccessoryView
 */
class EosUiAvatar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The avatar size can be set with the integer values held by the companion object.
     */
    var avatarSize: Int = 0
        set(value) {
            // The field starts at 0, so a declared size of 0 never runs this block and the
            // inflated layout keeps its own dimensions.
            if (field != value) {
                field = value
                mainView.layoutParams.height = value.dpToPx(context)
                mainView.layoutParams.width = value.dpToPx(context)
                // Each corner radius is half the side, so the card is round: 40 gives a radius of
                // 20. Any unlisted value, such as 56, falls back to the small settings (padding
                // 10, 10sp text, radius 16), which no longer make a circle.
                when (value) {
                    SIZE_SMALL_32 -> setSizesPaddingAndMargins(10, TEXT_SIZE_1, 16)
                    SIZE_NORMAL_40 -> setSizesPaddingAndMargins(12, TEXT_SIZE_2, 20)
                    SIZE_MEDIUM_48 -> setSizesPaddingAndMargins(14, TEXT_SIZE_3, 24)
                    SIZE_LARGE_100 -> setSizesPaddingAndMargins(30, TEXT_SIZE_4, 50)
                    else -> setSizesPaddingAndMargins(10, TEXT_SIZE_1, 16)
                }

                // Each side gets a quarter of the avatar's width in pixels, so a 40dp avatar
                // leaves a 20dp square in the middle for the progress content.
                progressView.setPadding(
                    avatarSize.dpToPx(context) / 4,
                    avatarSize.dpToPx(context) / 4,
                    avatarSize.dpToPx(context) / 4,
                    avatarSize.dpToPx(context) / 4
                )
            }
        }

    /**
     * The tint is stored even when it is not shown, so setVisibilitiesAndClearViews can put it
     * back when the content switches from an image to an icon or initials.
     */
    var backgroundTintColorStateList: ColorStateList? = null
        set(value) {
            field = value
            // Image avatars keep a null card background so that nothing is drawn behind the
            // picture.
            if (getAvatarType(avatarData) != AvatarType.IMAGE) {
                mainView.setCardBackgroundColor(value)
            }
        }

    /**
     * No backing field; the value lives only on the icon view.
     */
    var iconTintColorStateList: ColorStateList?
        get() = iconIv.imageTintList
        set(value) {
            iconIv.imageTintList = value
        }

    var initialsTextColor: ColorStateList
        get() = initialsTv.textColors
        set(value) {
            initialsTv.setTextColor(value)
        }
    /**
     * Until the constructor replaces it, the avatar holds an icon with no drawable.
     */
    var avatarData: AvatarData = AvatarData.Icon(null)
        set(value) {
            // Setting a value equal to the current one does not refresh the views.
            if (value != field) {
                field = value
                updateAvatarData(value)
            }
        }

    /**
     * getAvatarType folds the five AvatarData variants into these three kinds.
     */
    enum class AvatarType { ICON, INITIALS, IMAGE }

    private val mainView: MaterialCardView
    private val iconIv: ImageView
    private val initialsTv: TextView
    private val imageIv: ImageView
    private val progressView: View
    private val accessoryView: EosUiAccessoryView

    /**
     * The child views must be found before any property below is set, because every setter writes
     * to them.
     */
    init {
        inflate(context, R.layout.eos_ui_avatar_layout, this)
        mainView = findViewById(R.id.eos_ui_avatar_mainView)
        iconIv = findViewById(R.id.eos_ui_avatar_icon)
        initialsTv = findViewById(R.id.eos_ui_avatar_initials)
        imageIv = findViewById(R.id.eos_ui_avatar_image)
        progressView = findViewById(R.id.eos_ui_avatar_progress)
        accessoryView = findViewById(R.id.eos_ui_avatar_accessoryView)

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.EosUiAvatar, defStyleAttr, 0)

        // Avatar data checking order is important: if image, initials and / or icon are set,
        // the later assignment wins over the previous one.
        var data: AvatarData = AvatarData.IconRes(
            typedArray.getResourceId(
                R.styleable.EosUiAvatar_eosUiAvatarIcon,
                R.drawable.eos_ui_ic_person
            )
        )

        // Initials, if declared, replace the default person icon.
        val initials = typedArray.getString(R.styleable.EosUiAvatar_eosUiAvatarInitials)
        if (initials != null) {
            data = AvatarData.Initials(initials)
        }
        // A declared image replaces both the icon and the initials.
        val image = typedArray.getDrawable(R.styleable.EosUiAvatar_eosUiAvatarImage)
        if (image != null) {
            data = AvatarData.Image(image)
        }
        avatarData = data

        // Falls back to 40; the value is taken as is, so sizes outside the companion constants are
        // accepted.
        avatarSize = typedArray.getInt(R.styleable.EosUiAvatar_eosUiAvatarSize, SIZE_NORMAL_40)

        // Without a declared colour, avatars of size 100 or more get the secondary colour and
        // smaller ones get primary100. This is why avatarSize must be set first.
        backgroundTintColorStateList =
            typedArray.getColorStateList(R.styleable.EosUiAvatar_eosUiAvatarBG)
                ?: context.getColorStateListFromAttr(
                    if (avatarSize >= SIZE_LARGE_100)
                        R.attr.eosUiColorSecondary else R.attr.eosUiColorPrimary100
                )

        iconTintColorStateList =
            typedArray.getColorStateList(R.styleable.EosUiAvatar_eosUiAvatarIconTint)
                ?: context.getColorStateListFromAttr(
                    if (avatarSize >= SIZE_LARGE_100) R.attr.eosUiColorWhite else R.attr.colorPrimary
                )

        // A last fallback to white covers the case where the theme attribute gives no colour.
        initialsTextColor =
            typedArray.getColorStateList(R.styleable.EosUiAvatar_eosUiAvatarInitialsTextColor)
                ?: context.getColorStateListFromAttr(
                    if (avatarSize >= SIZE_LARGE_100) R.attr.eosUiColorWhite else R.attr.colorPrimary
                ) ?: ColorStateList.valueOf(Color.WHITE)

        setIsLoading(typedArray.getBoolean(R.styleable.EosUiAvatar_eosUiAvatarLoading, false))

        // Read after avatarSize, so the accessoryViewType setter adapts the type and margins to
        // the final size.
        initTransitiveAttributesAccessoryView(typedArray)
        typedArray.recycle()
    }

    private fun getAvatarType(avatarData: AvatarData): AvatarType = when (avatarData) {
        is AvatarData.Initials -> AvatarType.INITIALS
        is AvatarData.Image, is AvatarData.ImageRes -> AvatarType.IMAGE
        is AvatarData.Icon, is AvatarData.IconRes -> AvatarType.ICON
    }

    /**
     * Reads the typed array for values relevant to the attached EosUiAccessoryView.
     *
     * XML attributes that can be used:
     * @see EosUiAvatar
     * xmlns:app="http://schemas.android.com/apk/res-auto"
     * And specifying one of the attribute sets:
     * @see R.styleable.EosUiAccessoryView
     */
    private fun initTransitiveAttributesAccessoryView(typedArray: TypedArray) {
        // Only declared values overwrite the accessory view's own settings, but its type is always
        // written, with 0 as the default.
        typedArray.getDrawable(R.styleable.EosUiAvatar_eosUiAccessoryViewIcon)?.let {
            accessoryViewIconDrawable = it
        }

        accessoryViewType = typedArray.getInt(R.styleable.EosUiAvatar_eosUiAccessoryViewType, 0)

        typedArray.getString(R.styleable.EosUiAvatar_eosUiAccessoryViewText)?.let {
            accessoryViewText = it
        }

        typedArray.getColorStateList(R.styleable.EosUiAvatar_eosUiAccessoryViewForegroundTint)
            ?.let { accessoryViewForegroundTintList = it }

        typedArray.getColorStateList(R.styleable.EosUiAvatar_eosUiAccessoryViewBackgroundTint)
            ?.let { accessoryViewBackgroundTint = it }
    }

    /**
     * Changes the size of the accessory view according to the avatar size.
     */
    private fun setAccessoryViewSize() {
        // 32–39 gives 18, 40–99 gives 22, 100 and up gives 40, and anything below 32 gives 0; for
        // example, 48 maps to 22.
        accessoryView.size = (
            when {
                avatarSize < SIZE_LARGE_100 -> {
                    when {
                        avatarSize >= SIZE_NORMAL_40 -> 22
                        avatarSize >= SIZE_SMALL_32 -> 18
                        else -> 0
                    }
                }
                else -> 40
            }
        )
    }

    /**
     * Sets extra layout margin around the main view, depending on the accessory view type and
     * the avatar size.
     */
    private fun setExtraMarginsForAccessoryView() {
        // Type 0 gets no extra margin. Other types get 6 at size 100 or more, 4 from 48 to 99, 2
        // from 32 to 47, and 0 below that.
        setLayoutMarginForView(
            if (accessoryView.type == 0) {
                0
            } else {
                when {
                    avatarSize >= SIZE_LARGE_100 -> 6
                    avatarSize >= SIZE_MEDIUM_48 -> 4
                    avatarSize >= SIZE_SMALL_32 -> 2
                    else -> 0
                }
            }, mainView
        )
    }

    /**
     * Runs on every size change, so the accessory view is adapted again each time.
     */
    private fun setSizesPaddingAndMargins(iconPadding: Int, textSizeSP: Float, cornerRadius: Int) {
        iconIv.setPadding(
            iconPadding.dpToPx(context),
            iconPadding.dpToPx(context),
            iconPadding.dpToPx(context),
            iconPadding.dpToPx(context)
        )
        initialsTv.textSize = textSizeSP
        updateAccessoryView()
        mainView.radius = cornerRadius.dpToPx(context).toFloat()
    }

    /**
     * Sets visibilities according to the avatar type and clears the views that
     * wouldn't be utilised.
     */
    private fun setVisibilitiesAndClearViews(type: AvatarType) {
        // Hidden views are emptied, so iconDrawable, initialsText and imageDrawable return null
        // for the kinds not being shown.
        if (type != AvatarType.ICON) {
            iconIv.setImageDrawable(null)
            iconIv.visibility = GONE
        } else
            iconIv.visibility = VISIBLE

        if (type != AvatarType.INITIALS) {
            initialsTv.text = null
            initialsTv.visibility = GONE
        } else
            initialsTv.visibility = VISIBLE

        if (type != AvatarType.IMAGE) {
            imageIv.setImageDrawable(null)
            imageIv.visibility = GONE
            mainView.setCardBackgroundColor(backgroundTintColorStateList)
        } else {
            imageIv.visibility = VISIBLE
            mainView.setCardBackgroundColor(null)
        }
    }

    /**
     * Adapts the accessory view's type, size and the margins to the avatar size.
     */
    private fun updateAccessoryView() {
        // Type 0 is left alone apart from its margins.
        if (accessoryView.type != 0) {
            // Change type if original type doesn't suit the avatar size.
            if (SIZE_SMALL_32 > avatarSize || SIZE_LARGE_100 < avatarSize)
                // Sizes below 32 or above 100 force type 4 on any non-zero type. For example, size
                // 20 with type 2 becomes type 4 with an accessory size of 0.
                accessoryView.type = 4
            setAccessoryViewSize()
        }
        setExtraMarginsForAccessoryView()
    }

    private fun updateAvatarData(newData: AvatarData) {
        // Initials keep at most the first two characters, uppercased in the default locale: "anna"
        // becomes "AN", and an empty string stays empty.
        when (newData) {
            is AvatarData.Image -> imageIv.setImageDrawable(newData.image)
            is AvatarData.ImageRes -> {
                // Resource ids are resolved right away against the view's context, so a later
                // theme change does not reload them.
                val imageDrawable = ContextCompat.getDrawable(context, newData.imageRes)
                imageIv.setImageDrawable(imageDrawable)
            }
            is AvatarData.Initials -> initialsTv.text =
                newData.text.take(2).uppercase(Locale.getDefault())
            is AvatarData.Icon -> iconIv.setImageDrawable(newData.icon)
            is AvatarData.IconRes -> {
                val iconDrawable = ContextCompat.getDrawable(context, newData.iconRes)
                iconIv.setImageDrawable(iconDrawable)
            }
        }
        // Runs after the content is set, so the clearing only touches the views that are not in
        // use.
        setVisibilitiesAndClearViews(getAvatarType(newData))
    }

    val iconDrawable: Drawable?
        get() = iconIv.drawable
    val imageDrawable: Drawable?
        get() = imageIv.drawable

    val initialsText: CharSequence?
        get() = initialsTv.text

    /**
     * Goes through the property setter, so an image avatar keeps its null card background.
     */
    fun setBackgroundTintColor(@ColorInt color: Int) {
        backgroundTintColorStateList = ColorStateList.valueOf(color)
    }

    fun setBackgroundTintColorRes(@ColorRes color: Int) {
        backgroundTintColorStateList = ContextCompat.getColorStateList(context, color)
    }

    fun setInitialsTextColor(@ColorInt color: Int) {
        initialsTextColor = ColorStateList.valueOf(color)
    }

    fun setInitialsTextColorRes(@ColorRes color: Int) {
        // Resolves a single colour, so unlike setIconTintColorRes any state-specific colours in
        // the resource are lost.
        setInitialsTextColor(ContextCompat.getColor(context, color))
    }

    fun setIconTintColor(@ColorInt color: Int) {
        iconTintColorStateList = ColorStateList.valueOf(color)
    }

    fun setIconTintColorRes(@ColorRes color: Int) {
        iconTintColorStateList = ContextCompat.getColorStateList(context, color)
    }

    /**
     * Works regardless of the content kind; only the progress view's visibility changes.
     */
    fun setIsLoading(isLoading: Boolean) {
        progressView.visibility = if (isLoading) VISIBLE else GONE
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The alpha comes from fraction resources, and child views are dimmed together with this
        // view.
        alpha = context.getFraction(
            if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled
        )
    }

    /**
     * A border is 1dp in the theme's surface colour. Turning it off only sets the width to 0 and
     * leaves the stroke colour as it was.
     */
    fun setHasBorder(hasBorder: Boolean) {
        if (hasBorder) {
            mainView.strokeWidth = 1.dpToPx(context)
            mainView.strokeColor = getColorFromAttr(context, R.attr.colorSurface)
            return
        }
        mainView.strokeWidth = 0
    }

    /**
     * Delegate methods and properties for the attached EosUiAccessoryView.
     */
    var accessoryViewBackgroundTint: ColorStateList?
        get() = accessoryView.backgroundTintColorStateList
        set(value) {
            accessoryView.backgroundTintColorStateList = value
        }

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

    var accessoryViewType: Int
        get() = accessoryView.type
        set(value) {
            // The type is written first, then possibly replaced by updateAccessoryView, so reading
            // accessoryViewType right after can return 4 instead of the value set.
            accessoryView.type = value
            updateAccessoryView()
        }

    companion object {
        /**
         * The possible sizes for the Avatar component. These values are available as public
         * constants to be used when defining the size of an Avatar object.
         */
        const val SIZE_SMALL_32 = 32
        /**
         * These dp values also serve as thresholds in the >= comparisons above, so their order
         * from small to large must hold.
         */
        const val SIZE_NORMAL_40 = 40
        const val SIZE_MEDIUM_48 = 48
        const val SIZE_LARGE_100 = 100

        /* Text sizes in SP for each one of the given sizes. */
        const val TEXT_SIZE_1 = 10f
        /**
         * Each text size pairs with the avatar size of the same rank in the avatarSize setter, for
         * example 14sp with 40.
         */
        const val TEXT_SIZE_2 = 14f
        const val TEXT_SIZE_3 = 16f
        const val TEXT_SIZE_4 = 30f
    }
}
