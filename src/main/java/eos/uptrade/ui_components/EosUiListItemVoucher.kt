/*
 * Builds a voucher list row with a headline, a subtitle and two badges, filled from XML attributes
 * in init. The second badge shows a voucher state: setVoucherBadgeState stores the state, picks a
 * theme tint for VALID, REDEEMED or EXPIRED and writes the given text, or hides the badge for any
 * other value. currentState returns the last stored state, and the text properties write straight
 * through to the child views.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.utility.getColorStateListFromAttr
import eos.uptrade.ui_components.utility.updateListItemBorder

class EosUiListItemVoucher @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {
    companion object {
        /**
         * Allowed values for state; the IntDef below lets lint flag other ints passed to
         * setVoucherBadgeState or returned by currentState.
         */
        const val EMPTY = 0
        const val VALID = 1
        const val REDEEMED = 2
        const val EXPIRED = 3
    }

    @Retention(AnnotationRetention.BINARY)
    @IntDef(EMPTY, VALID, REDEEMED, EXPIRED)
    annotation class EosUiListItemVoucherStateDef

    /**
     * Public, but also run from init, so the badges must already be found and the TypedArray must
     * not be recycled yet. A missing state attribute defaults to VALID.
     */
    fun initTransitiveIconAttributesForBadges(typedArray: TypedArray) {
        badgeText1 = typedArray.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherBadgeText1)

        setVoucherBadgeState(
            typedArray.getInt(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherState, VALID),
            typedArray.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherBadgeText2)
        )
    }

    private val headline: TextView

    private val subtitle: TextView

    private val badge1: EosUiBadge

    private val badge2: EosUiBadge

    @EosUiListItemVoucherStateDef
    private var state: Int = VALID

    var hasBorder: Boolean = false
        set(value) {
            field = value
            updateListItemBorder(value)
        }

    var headlineText: CharSequence?
        get() = headline.text
        set(value) {
            headline.text = value
        }

    var subtitleText: CharSequence?
        get() = subtitle.text
        set(value) {
            subtitle.text = value

            // Null or blank text hides the subtitle; any other text shows it.
            subtitle.visibility = if (value == null || value.isBlank()) GONE else VISIBLE
        }

    init {
        val typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.EosUiListItemVoucher, defStyleAttr, 0)

        View.inflate(context, R.layout.eos_ui_list_item_voucher, this)

        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_ripple_drawable_list_item)

        headline = findViewById(R.id.eos_ui_list_item_voucher_headline)
        subtitle = findViewById(R.id.eos_ui_list_item_voucher_subtitle)
        badge1 = findViewById(R.id.eos_ui_list_item_voucher_badge_1)
        badge2 = findViewById(R.id.eos_ui_list_item_voucher_badge_2)

        hasBorder = typedArray.getBoolean(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherBorder, false)

        headlineText = typedArray.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherHeadline)
        subtitleText = typedArray.getText(R.styleable.EosUiListItemVoucher_eosUiListItemVoucherSubtitle)

        initTransitiveIconAttributesForBadges(typedArray)

        typedArray.recycle()
    }

    @get:EosUiListItemVoucherStateDef
    val currentState: Int
        get() = state

    /**
     * The state is stored even when it matches no branch, so currentState can return a value that
     * the when below treats like EMPTY.
     */
    fun setVoucherBadgeState(@EosUiListItemVoucherStateDef voucherState: Int, voucherExpiryDate: CharSequence?) {
        this.state = voucherState

        // Shown again in case an earlier empty state hid it
        badge2.visibility = VISIBLE

        // For example, EXPIRED with some text tints the badge with eosUiColorError and shows that
        // text. EMPTY, or any value outside 1 to 3, only hides the badge and leaves its old text
        // and tint in place.
        when (voucherState) {
            VALID -> {
                badge2.backgroundTintList = context.getColorStateListFromAttr(R.attr.eosUiColorSuccess)
                badgeText2 = voucherExpiryDate
            }

            REDEEMED -> {
                badge2.backgroundTintList = context.getColorStateListFromAttr(R.attr.eosUiColorTransparent)
                badgeText2 = voucherExpiryDate
            }

            EXPIRED -> {
                badge2.backgroundTintList = context.getColorStateListFromAttr(R.attr.eosUiColorError)
                badgeText2 = voucherExpiryDate
            }

            else -> {
                badge2.visibility = GONE
            }
        }
    }

    /**
     * Keeps no copy of its own; reading returns whatever the first badge currently holds.
     */
    var badgeText1: CharSequence?
        get() = badge1.text
        set(value) {
            badge1.text = value
        }

    /**
     * setVoucherBadgeState also writes here, so a direct assignment is replaced by the next state
     * change unless that change hides the badge.
     */
    var badgeText2: CharSequence?
        get() = badge2.text
        set(value) {
            badge2.text = value
        }

}
