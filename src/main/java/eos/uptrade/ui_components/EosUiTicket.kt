/*
 * Renders a ticket card, with a headline, a subtitle, an avatar, a progress bar with a caption and
 * an optional stack of two cards behind it, and recolours all of these from a single ticket state.
 * The constructor inflates the layout, reads two theme dimensions and then applies the XML
 * attributes through the public properties. Setting ticketState is the central path: it rebuilds
 * the card background and then re-derives the progress bar type, text styles, colours, avatar
 * content and stack tints from the new state and the stored ticketType. Icon and avatar setters
 * refresh the avatar only when their value is currently on screen.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import eos.uptrade.ui_components.utility.getColorStateListFromAttr
import eos.uptrade.ui_components.utility.getFraction

/**
 * [EosUiTicket] represents a single ticket entry.
 *
 * [EosUiTicket] comes in various state variations:
 * - [TicketState.ACTIVE]
 * - [TicketState.EXPIRING]
 * - [TicketState.BUY_AGAIN]
 * - [TicketState.DOWNLOAD_FAILED]
 * - [TicketState.DOWNLOADING]
 * - [TicketState.UPCOMING]
 * - [TicketState.IN_USE_ON_OTHER_DEVICE]
 * - [TicketState.TRANSFER_FAILED]
 *
 * A [TicketType] is used for differentiation:
 * - [TicketType.SINGLE]
 * - [TicketType.GROUP]
 * - [TicketType.CREDIT]
 *
 */
class EosUiTicket @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.eosUiTicketStyle
) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val headlineView: TextView
    private val subtitleView: TextView
    /**
     * Exposed directly, so callers can change the progress bar beyond what the wrapper properties
     * below cover.
     */
    val progressbar: EosUiProgressbar
    private val progressbarTextView: TextView
    val avatar: EosUiAvatar
    private val stackTop: View
    private val stackBottom: View
    /**
     * Both are pixel values read once in init from theme attributes, then reused by the background
     * shape and by the stack margins and elevations.
     */
    private val cardElevation: Float
    private val cardRadius: Float

    /**
     * Sets the [AvatarData] for the avatar.
     */
    var avatarData: AvatarData = AvatarData.Icon(null)
        set(value) {
            // Equal data is ignored, so re-assigning the same AvatarData does not reset the avatar
            // view.
            if (field != value) {
                field = value
                // The stored data only reaches the avatar in ACTIVE, EXPIRING, BUY_AGAIN and
                // UPCOMING; in other states it is kept for later.
                updateAvatarState()
            }
        }

    /**
     * These text and line properties hold no state of their own; they read and write the inner
     * views directly, and ticketState changes never touch their values.
     */
    var headlineText
        get() = headlineView.text
        set(value) {
            headlineView.text = value
        }

    var subtitleText
        get() = subtitleView.text
        set(value) {
            subtitleView.text = value
        }

    var subtitleMaxLines
        get() = subtitleView.maxLines
        set(value) {
            subtitleView.maxLines = value
        }

    var subtitleMinLines
        get() = subtitleView.minLines
        set(value) {
            subtitleView.minLines = value
        }

    var progressbarText
        get() = progressbarTextView.text
        set(value) {
            progressbarTextView.text = value
        }

    var progress
        get() = progressbar.progress
        set(value) {
            progressbar.progress = value
        }

    var progressMaximum
        get() = progressbar.maximum
        set(value) {
            progressbar.maximum = value
        }

    /**
     * The ticketState setter overwrites progressbar.type on every call, so a value set here lasts
     * only until the next state assignment.
     */
    @EosUiProgressbar.EosUiProgressbarType
    var progressType
        get() = progressbar.type
        set(value) {
            progressbar.type = value
        }

    /**
     * Icon, which shows in the ticket's avatar, when the ticket is in state [TicketState.DOWNLOAD_FAILED].
     */
    var downloadFailedIcon: Drawable? = null
        set(value) {
            field = value
            // Only refreshes the avatar when this icon is the one currently shown; otherwise it is
            // picked up at the next ticketState change.
            if (ticketState == TicketState.DOWNLOAD_FAILED) updateAvatarState()
        }

    /**
     * Icon, which shows in the ticket's avatar, when the ticket is in state [TicketState.DOWNLOADING].
     */
    var downloadingIcon: Drawable? = null
        set(value) {
            field = value
            if (ticketState == TicketState.DOWNLOADING) updateAvatarState()
        }

    /**
     * Icon, which shows in the ticket's avatar, when the ticket is in state [TicketState.IN_USE_ON_OTHER_DEVICE].
     */
    var inUseOnOtherDeviceIcon: Drawable? = null
        set(value) {
            field = value
            if (ticketState == TicketState.IN_USE_ON_OTHER_DEVICE) updateAvatarState()
        }

    /**
     * Icon, which shows in the ticket's avatar, when the ticket is in state [TicketState.TRANSFER_FAILED].
     */
    var transferFailedIcon: Drawable? = null
        set(value) {
            field = value
            if (ticketState == TicketState.TRANSFER_FAILED) updateAvatarState()
        }

    /**
     * XML maps eosUiTicketState to a constant by ordinal, so reordering these constants changes
     * which XML value selects which state.
     */
    enum class TicketState {
        ACTIVE,
        EXPIRING,
        BUY_AGAIN,
        DOWNLOAD_FAILED,
        DOWNLOADING,
        UPCOMING,
        IN_USE_ON_OTHER_DEVICE,
        TRANSFER_FAILED
    }

    /**
     * Also selected by ordinal from XML, so the declaration order is part of the attribute
     * contract.
     */
    enum class TicketType {
        SINGLE,
        GROUP,
        CREDIT
    }

    /**
     * Sets the ticket state and adjusts the view accordingly.
     */
    var ticketState: TicketState = TicketState.UPCOMING
        set(value) {
            field = value

            // Runs first because it replaces the card background drawable, which the background
            // colour update then casts and tints.
            updateTicketBackground()

            // Progressbar type should be independent of ticket type when downloading
            progressbar.type = if (value == TicketState.DOWNLOADING) {
                1
            } else {
                toProgressbarType(ticketType)
            }

            updateTextAppearance()
            updateTextColor()
            updateAvatarBackgroundColor()
            updateAvatarState()
            updateAvatarDrawableColor()
            updateProgressbarColor()
            updateStackColor()
        }

    /**
     * Returns the ticket type associated with [EosUiTicket].
     */
    var ticketType: TicketType = TicketType.SINGLE
        /**
         * Only set from XML in init, so the type is fixed after construction while the state can
         * change freely.
         */
        private set

    /**
     * Returns if the ticket stack is being displayed.
     */
    var hasTicketStack: Boolean? = false
        set(value) {
            // Null skips setupStack, so the stack keeps whatever visibility and margins it had,
            // yet null is still stored and read back.
            value?.let { setupStack(it) }
            field = value
        }

    init {
        // Must run before the lookups below, which expect these ids in the inflated layout.
        View.inflate(context, R.layout.eos_ui_ticket, this)

        headlineView = findViewById(R.id.eos_ui_ticket_headline)
        subtitleView = findViewById(R.id.eos_ui_ticket_subtitle)
        progressbar = findViewById(R.id.eos_ui_ticket_progressbar)
        progressbarTextView = findViewById(R.id.eos_ui_ticket_progressbar_text)
        avatar = findViewById(R.id.eos_ui_ticket_avatar)
        stackTop = findViewById(R.id.eos_ui_ticket_stack_top)
        stackBottom = findViewById(R.id.eos_ui_ticket_stack_bottom)

        // Enable drop shadow
        clipChildren = false
        clipToPadding = false

        // Dimensions
        cardElevation = dimensionFromAttribute(context, R.attr.eosUiDimButtonElevation)
        cardRadius = dimensionFromAttribute(context, R.attr.eosUiDimTicketCornerRadius)

        // Handle custom attributes
        context.obtainStyledAttributes(attrs, R.styleable.EosUiTicket, defStyleAttr, 0).apply {
            headlineText = getText(R.styleable.EosUiTicket_eosUiTicketHeadline)
            subtitleText = getText(R.styleable.EosUiTicket_eosUiTicketSubtitle)
            progressbarText = getText(R.styleable.EosUiTicket_eosUiTicketProgressbarText)
            // Precedence is image, then initials, then icon, then the default person icon
            // resource; for example, with both an image and initials set, only the image is used.
            avatarData = getDrawable(R.styleable.EosUiTicket_eosUiTicketAvatarImage)?.let {
                AvatarData.Image(it)
            }
                ?: getString(R.styleable.EosUiTicket_eosUiTicketAvatarInitials)?.let {
                    AvatarData.Initials(it)
                }
                ?: getDrawable(R.styleable.EosUiTicket_eosUiTicketAvatarIcon)?.let { AvatarData.Icon(it) }
                ?: AvatarData.IconRes(R.drawable.eos_ui_ic_person)
            // While these run the state is still the property default UPCOMING, so none of the
            // icon setters refresh the avatar; the ticketState assignment below does.
            downloadingIcon = getDrawable(R.styleable.EosUiTicket_eosUiTicketIconDownloading)
            downloadFailedIcon = getDrawable(R.styleable.EosUiTicket_eosUiTicketIconDownloadFailed)
            inUseOnOtherDeviceIcon =
                getDrawable(R.styleable.EosUiTicket_eosUiTicketIconInUseOfOtherDevice)
            transferFailedIcon = getDrawable(R.styleable.EosUiTicket_eosUiTicketIconTransferFailed)
            // Assigned before progressType, progressMaximum and ticketState, which all branch on
            // it.
            ticketType = EosUiTicket.TicketType.values()[getInteger(
                R.styleable.EosUiTicket_eosUiTicketType,
                TicketType.SINGLE.ordinal
            )]
            // Replaced again by the ticketState setter below; it still decides the type unless the
            // state is DOWNLOADING.
            progressType = toProgressbarType(ticketType)
            progress = getInt(R.styleable.EosUiTicket_eosUiTicketProgress, 0)
            // A CREDIT ticket with no attribute gets a maximum of 10; any other type falls back to
            // android:max or 100.
            progressMaximum = when (ticketType) {
                TicketType.CREDIT -> getInt(R.styleable.EosUiTicket_eosUiProgressbarSteppedMaxSteps, 10)
                else -> getInt(R.styleable.EosUiTicket_android_max, 100)
            }
            // The XML default is ACTIVE, unlike the property default UPCOMING, and this assignment
            // runs the full state refresh once.
            ticketState = EosUiTicket.TicketState.values()[getInteger(
                R.styleable.EosUiTicket_eosUiTicketState,
                TicketState.ACTIVE.ordinal
            )]
            // Applied last so setupStack sees the already resolved radius and elevation.
            hasTicketStack = getBoolean(R.styleable.EosUiTicket_eosUiTicketStack, false)
            recycle()
        }
    }

    /**
     * Resolves one theme attribute to whole pixels; index 0 is the only entry in the one-element
     * array, a missing attribute gives 0, and the typed array is recycled before the result is
     * converted.
     */
    private fun dimensionFromAttribute(context: Context, attribute: Int): Float {
        return context.obtainStyledAttributes(intArrayOf(attribute)).run {
            // As long as we are sure that this is only used with pixel sizes (e.g. dimension resources, not mdpi etc.)
            // this is safe to use
            getDimensionPixelSize(0, 0)
                .also { recycle() }
                .toFloat()
        }
    }

    private fun setupStack(visible: Boolean) {
        stackTop.visibility = if (visible) View.VISIBLE else View.GONE
        stackBottom.visibility = if (visible) View.VISIBLE else View.GONE

        // Truncated to whole pixels for the margins; a radius of 8.0 gives side margins of 8 on
        // the top card and 16 on the bottom card, so each card behind is narrower.
        val radius = cardRadius.toInt()

        (stackTop.layoutParams as MarginLayoutParams).apply {
            leftMargin = radius
            rightMargin = radius
            // Reassigning the layout params is what makes the view apply the changed margins.
            stackTop.layoutParams = this
        }
        // Behind cards sit lower than the card itself; with an elevation of 10 the top card gets 6
        // and the bottom card 3.
        stackTop.elevation = (cardElevation * 0.6).toFloat()

        (stackBottom.layoutParams as MarginLayoutParams).apply {
            leftMargin = radius * 2
            rightMargin = radius * 2
            stackBottom.layoutParams = this
        }
        stackBottom.elevation = (cardElevation * 0.3).toFloat()
    }

    /**
     * Maps a ticket type to the integer type constant the progress bar takes.
     */
    private fun toProgressbarType(ticketType: TicketType): Int =
        when (ticketType) {
            TicketType.CREDIT -> 2
            else -> 0
        }

    /**
     * The avatar circle tint, one theme colour per state; the when lists every state, so adding a
     * state requires a new branch here.
     */
    private fun updateAvatarBackgroundColor() {
        val colorAttr = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorSuccessVariant
            TicketState.EXPIRING -> R.attr.eosUiColorWarningVariant
            TicketState.UPCOMING -> R.attr.eosUiColorPrimary100
            TicketState.BUY_AGAIN -> R.attr.eosUiColorPrimary100
            TicketState.DOWNLOAD_FAILED -> R.attr.eosUiColorError
            TicketState.DOWNLOADING -> R.attr.eosUiColorPrimary100
            TicketState.TRANSFER_FAILED -> R.attr.eosUiColorGrey300
            TicketState.IN_USE_ON_OTHER_DEVICE -> R.attr.eosUiColorGrey300
        }
        avatar.backgroundTintColorStateList =
            context.getColorStateListFromAttr(colorAttr)
    }

    private fun updateAvatarDrawableColor() {
        val colorAttr = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorSuccess
            TicketState.EXPIRING -> R.attr.eosUiColorWarning
            TicketState.UPCOMING -> R.attr.eosUiColorPrimary
            TicketState.BUY_AGAIN -> R.attr.eosUiColorPrimary
            TicketState.DOWNLOAD_FAILED -> R.attr.eosUiColorWhite
            TicketState.DOWNLOADING -> R.attr.eosUiColorPrimary
            TicketState.TRANSFER_FAILED -> R.attr.eosUiColorWhite
            TicketState.IN_USE_ON_OTHER_DEVICE -> R.attr.eosUiColorWhite
        }
        val colorStateList = context.getColorStateListFromAttr(colorAttr)
        avatar.iconTintColorStateList = colorStateList
        // If the attribute lookup gives null, the icon tint stays null and the initials fall back
        // to white.
        avatar.initialsTextColor = colorStateList ?: ColorStateList.valueOf(Color.WHITE)
    }

    /**
     * Non-error states show the caller's avatarData; every other state shows its own icon, and a
     * state icon left null yields AvatarData.Icon(null).
     */
    private fun updateAvatarState() {
        when (ticketState) {
            TicketState.ACTIVE, TicketState.EXPIRING, TicketState.BUY_AGAIN, TicketState.UPCOMING -> {
                avatar.avatarData = avatarData
            }
            TicketState.DOWNLOADING -> {
                avatar.avatarData = AvatarData.Icon(downloadingIcon)
            }
            TicketState.DOWNLOAD_FAILED -> {
                avatar.avatarData = AvatarData.Icon(downloadFailedIcon)
            }
            TicketState.TRANSFER_FAILED -> {
                avatar.avatarData = AvatarData.Icon(transferFailedIcon)
            }
            TicketState.IN_USE_ON_OTHER_DEVICE -> {
                avatar.avatarData = AvatarData.Icon(inUseOnOtherDeviceIcon)
            }
        }
    }

    /**
     * The track and fill are tinted separately; UPCOMING, BUY_AGAIN, TRANSFER_FAILED and
     * IN_USE_ON_OTHER_DEVICE use the same colour for both.
     */
    private fun updateProgressbarColor() {
        val backgroundColorAttr = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorSuccessVariant
            TicketState.EXPIRING -> R.attr.eosUiColorWarningVariant
            TicketState.DOWNLOAD_FAILED -> R.attr.eosUiColorError
            TicketState.UPCOMING -> R.attr.eosUiColorGrey500
            TicketState.BUY_AGAIN -> R.attr.colorPrimary
            TicketState.DOWNLOADING -> R.attr.eosUiColorGrey500
            TicketState.TRANSFER_FAILED -> R.attr.eosUiColorGrey300
            TicketState.IN_USE_ON_OTHER_DEVICE -> R.attr.eosUiColorGrey300
        }

        val progressColorAttr = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorProgressbarSuccessDark
            TicketState.EXPIRING -> R.attr.eosUiColorProgressbarWarningDark
            TicketState.DOWNLOAD_FAILED -> R.attr.eosUiColorError
            TicketState.UPCOMING -> R.attr.eosUiColorGrey500
            TicketState.BUY_AGAIN -> R.attr.colorPrimary
            TicketState.DOWNLOADING -> R.attr.colorPrimary
            TicketState.TRANSFER_FAILED -> R.attr.eosUiColorGrey300
            TicketState.IN_USE_ON_OTHER_DEVICE -> R.attr.eosUiColorGrey300
        }

        progressbar.progressBackgroundTintList = context.getColorStateListFromAttr(backgroundColorAttr)
        progressbar.progressTintList = context.getColorStateListFromAttr(progressColorAttr)
    }

    /**
     * Only ACTIVE and EXPIRING get their own stack tints, and every other state uses greys; tints
     * are applied even while the stack is hidden.
     */
    private fun updateStackColor() {
        // Top card of stack
        val topColor = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorSuccessStackTop
            TicketState.EXPIRING -> R.attr.eosUiColorWarningStackTop
            else -> R.attr.eosUiColorGrey500
        }
        (findViewById<View>(R.id.eos_ui_ticket_stack_top).background as GradientDrawable).apply {
            setColor(context.getColorStateListFromAttr(topColor))
        }

        // Bottom card of stack
        val bottomColor = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorSuccessStackBottom
            TicketState.EXPIRING -> R.attr.eosUiColorWarningStackBottom
            else -> R.attr.eosUiColorGrey400
        }
        (findViewById<View>(R.id.eos_ui_ticket_stack_bottom).background as GradientDrawable).apply {
            setColor(context.getColorStateListFromAttr(bottomColor))
        }
    }

    private fun updateTextAppearance() {
        val progressBarTextAttr = when (ticketState) {
            TicketState.BUY_AGAIN -> R.style.EosUiTextAppearance_CTA4
            TicketState.DOWNLOAD_FAILED -> R.style.EosUiTextAppearance_CTA4
            TicketState.IN_USE_ON_OTHER_DEVICE -> R.style.EosUiTextAppearance_CTA4
            // All other circumstances
            else -> R.style.EosUiTextAppearance_Body4
        }
        // BUY_AGAIN, DOWNLOAD_FAILED and IN_USE_ON_OTHER_DEVICE get the CTA4 caption style, and
        // every other state gets Body4.
        TextViewCompat.setTextAppearance(progressbarTextView, progressBarTextAttr)

        // Set our CTA-4 to normal display
        progressbarTextView.isAllCaps = false
    }

    private fun updateTextColor() {
        // White headline and subtitle on the ACTIVE and EXPIRING backgrounds; every other state
        // uses the primary font colour.
        val headlineSubtitleAttr = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorWhite
            TicketState.EXPIRING -> R.attr.eosUiColorWhite
            else -> R.attr.eosUiColorFontPrimary
        }

        val progressBarTextAttr = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorWhite
            TicketState.EXPIRING -> R.attr.eosUiColorWhite
            TicketState.BUY_AGAIN -> R.attr.colorSecondary
            TicketState.DOWNLOAD_FAILED -> R.attr.colorSecondary
            TicketState.IN_USE_ON_OTHER_DEVICE -> R.attr.colorSecondary
            // All other circumstances
            else -> R.attr.eosUiColorFontPrimary
        }

        headlineView.setTextColor(context.getColorStateListFromAttr(headlineSubtitleAttr))
        subtitleView.setTextColor(context.getColorStateListFromAttr(headlineSubtitleAttr))
        progressbarTextView.setTextColor(context.getColorStateListFromAttr(progressBarTextAttr))
    }

    /**
     * Builds a new shape drawable on every state change, with the same corner radius on all
     * corners and the same edge treatment on top and bottom.
     */
    private fun updateTicketBackground() {
        // Setup shape model
        val stackPadding = EosUiTicketShape(60.0f, 0.0f, 30.0f, 0.0f)

        val shapeAppearanceModel = ShapeAppearanceModel.Builder()
            .setAllCornerSizes(cardRadius)
            .setTopEdge(stackPadding)
            .setBottomEdge(stackPadding)
            .build()

        val drawable = MaterialShapeDrawable(shapeAppearanceModel).apply {
            strokeWidth = 0f
            // A provisional fill; updateTicketBackgroundColor replaces it right after with the
            // state colour.
            fillColor = resources.getColorStateList(R.color.eos_ui_white, context.theme)
            elevation = cardElevation
        }

        // Set background
        findViewById<ConstraintLayout>(R.id.eos_ui_ticket).background = drawable
        // Set on the inner layout as well as on the drawable, which controls how the shadow is
        // drawn.
        findViewById<ConstraintLayout>(R.id.eos_ui_ticket).elevation = cardElevation

        // Update to color variant of background shape
        updateTicketBackgroundColor()
    }

    /**
     * Relies on updateTicketBackground having installed a MaterialShapeDrawable; calling this
     * first would fail the cast.
     */
    private fun updateTicketBackgroundColor() {
        val color = when (ticketState) {
            TicketState.ACTIVE -> R.attr.eosUiColorSuccess
            TicketState.EXPIRING -> R.attr.eosUiColorWarning
            else -> R.attr.eosUiColorGrey600
        }
        (findViewById<ConstraintLayout>(R.id.eos_ui_ticket).background as MaterialShapeDrawable).fillColor =
            context.getColorStateListFromAttr(color)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Passes the flag on, because the avatar and progress bar do not inherit it from this
        // container.
        avatar.isEnabled = enabled
        progressbar.isEnabled = enabled

        // Update alpha to reflect state
        alpha = context.getFraction(
            if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled
        )
    }
}
