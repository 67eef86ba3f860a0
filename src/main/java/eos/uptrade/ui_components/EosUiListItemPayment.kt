/*
 * A compound list row for payment choices that picks one of five layouts from a styled attribute
 * at construction and looks up only the child views that layout uses, leaving the others null. The
 * remaining properties and setters forward to those views through safe calls, so calls meant for
 * another type usually do nothing. The CARD type adds a progress bar, a description, a favourite
 * checkbox and an active or error state that recolours them. The constructor must assign type
 * first, because the card-only setters drop their value unless type is already CARD. Only the
 * checkbox state survives a save and restore of instance state.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.IntDef
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import eos.uptrade.ui_components.utility.colorFromAttr
import eos.uptrade.ui_components.utility.getFraction
import eos.uptrade.ui_components.utility.updateListItemBorder
import kotlinx.parcelize.Parcelize

class EosUiListItemPayment @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.eosUiListItemPaymentStyle
) :
    ConstraintLayout(context, attrs, defStyle) {

    /**
     * The type values 0 to 4 are what the end-type attribute is read into; 5 and 6 are the two
     * card states and are kept apart from the type values.
     */
    companion object {
        const val CHOICE = 0
        const val IMAGE = 1
        const val SMALL = 2
        const val SMALL_DOUBLE = 3
        const val CARD = 4

        const val CARD_STATE_ACTIVE = 5
        const val CARD_STATE_ERROR = 6
    }

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        CHOICE,
        IMAGE,
        SMALL,
        SMALL_DOUBLE,
        CARD
    )
    annotation class EosUiListItemPaymentTypeDef

    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        CARD_STATE_ACTIVE,
        CARD_STATE_ERROR
    )
    annotation class
    EosUiListItemPaymentCardStateDef

    /**
     * This is fixed once in init and selects the inflated layout; the private setter keeps the
     * views and the type in step.
     */
    @EosUiListItemPaymentTypeDef
    var type: Int = 0
        private set

    /*
     * Progress bar for the [CARD] type only
     */
    var progressBar: EosUiProgressbarSimple? = null
        private set

    private var checkbox: CheckBox? = null
    private var iconRight: ImageView? = null

    var paymentIconDouble: ImageView? = null
        private set
    private val headline: TextView
    private var headlineDouble: TextView? = null
    private val subtitle: TextView?
    private var description: TextView? = null
    val paymentIcon: ImageView?

    var hasBorder: Boolean = false
        set(value) {
            field = value
            // This applies the border to the row itself, so it works before any layout has been
            // inflated.
            updateListItemBorder(value)
        }

    /**
     * State of the [CARD] type; ignored for other types. Updates the checkbox,
     * the right icon, the description color and the progress bar colors.
     */
    @EosUiListItemPaymentCardStateDef
    var cardState: Int = CARD_STATE_ACTIVE
        set(value) {
            // Outside CARD the setter returns before storing, so the field keeps CARD_STATE_ACTIVE
            // and nothing is recoloured.
            if (type != CARD) return; else field = value
            // && binds tighter than ||, so ERROR always hides the checkbox, while ACTIVE never
            // hides it here (the first clause is false), whatever hasFavorite is.
            checkbox?.isGone = value != CARD_STATE_ACTIVE && !hasFavorite || value == CARD_STATE_ERROR
            iconRight?.isGone = value != CARD_STATE_ERROR
            val progressbarDescriptionColor = context.colorFromAttr(
                if (value == CARD_STATE_ERROR) R.attr.eosUiColorError else R.attr.eosUiColorFontPrimary
            )
            // This is the same view held in description, so the state colours the description text
            // as well.
            findViewById<TextView>(R.id.eos_ui_ticket_progressbar_text).setTextColor(progressbarDescriptionColor)
            progressbarColor(value)
        }
        get() = field


    /**
     * Only use when [type] is [CARD]
     */
    var hasFavorite: Boolean = true
        set(value) {
            // Like cardState, this is ignored unless type is CARD; it only toggles the checkbox
            // and does not check cardState.
            if (type != CARD) return; else field = value
            checkbox?.isGone = !value
        }

    var headlineDoubleText: CharSequence?
        get() = headlineDouble?.text
        set(value) {
            headlineDouble?.text = value
        }

    var paymentImageDoubleDrawable: Drawable?
        get() = paymentIconDouble?.drawable
        set(value) {
            paymentIconDouble?.setImageDrawable(value)
        }

    /*
     * Description text of the [CARD] type; the view is hidden when the text is blank
     */
    var descriptionText: CharSequence?
        get() = description?.text
        set(value) {
            description?.visibility =
                if (value == null || value.isNullOrBlank()) View.GONE else View.VISIBLE

            description?.text = value
        }

    var headlineText: CharSequence?
        get() = headline.text
        set(value) {
            headline.text = value
        }

    var subtitleText: CharSequence?
        get() = subtitle?.text
        set(value) {
            subtitle?.text = value
            subtitle?.visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
        }

    var paymentImageDrawable: Drawable?
        get() = paymentIcon?.drawable
        set(value) {
            paymentIcon?.setImageDrawable(value)
        }

    init {
        // The ripple is set as the foreground so it draws over whichever layout is inflated below.
        foreground = ContextCompat.getDrawable(context, R.drawable.eos_ui_list_item_ripple_drawable)

        val a = context.obtainStyledAttributes(
            attrs, R.styleable.EosUiListItemPayment,
            defStyle, 0
        )

        // The default 0 makes a row with no attribute a CHOICE row.
        type = a.getInt(R.styleable.EosUiListItemPayment_eosUiListItemPaymentEndType, 0)
        hasBorder = a.getBoolean(R.styleable.EosUiListItemPayment_eosUiListItemPaymentBorder, false)

        when (type) {
            CHOICE, IMAGE -> {
                View.inflate(context, R.layout.eos_ui_list_item_payment, this)
                checkbox = findViewById(R.id.eos_ui_list_item_payment_checkbox)
                iconRight = findViewById(R.id.eos_ui_list_item_payment_icon_right)

                // CHOICE shows the checkbox and hides the right icon; IMAGE does the opposite.
                checkbox!!.visibility = if (type == IMAGE) View.GONE else View.VISIBLE
                iconRight!!.visibility = if (type == CHOICE) View.GONE else View.VISIBLE
            }
            SMALL -> {
                View.inflate(context, R.layout.eos_ui_list_item_payment_small, this)
                iconRight = findViewById(R.id.eos_ui_list_item_payment_small_icon_right)
            }
            SMALL_DOUBLE -> {
                View.inflate(context, R.layout.eos_ui_list_item_payment_small_double, this)
                paymentIconDouble = findViewById(R.id.eos_ui_list_item_payment_icon_double)
                headlineDouble = findViewById(R.id.eos_ui_list_item_payment_headline_double)

                // These go through the property setters, which only work because headlineDouble
                // and paymentIconDouble were just assigned.
                headlineDoubleText =
                    a.getText(R.styleable.EosUiListItemPayment_eosUiListItemPaymentHeadlineDouble)
                paymentImageDoubleDrawable =
                    a.getDrawable(R.styleable.EosUiListItemPayment_eosUiListItemPaymentIconDouble)
            }
            CARD -> {
                View.inflate(context, R.layout.eos_ui_list_item_payment_card, this)
                progressBar = findViewById(R.id.eos_ui_list_item_payment_card_progressbar)
                description = findViewById(R.id.eos_ui_ticket_progressbar_text)
                checkbox = findViewById(R.id.eos_ui_list_item_payment_card_checkbox)
                // CARD looks up its right icon by the same id that the SMALL layout uses.
                iconRight = findViewById(R.id.eos_ui_list_item_payment_small_icon_right)

                // Reads android:max and android:progress, each defaulting to 0.
                initTransitiveProgressBarAttributes(a)
                descriptionText =
                    a.getText(R.styleable.EosUiListItemPayment_eosUiListItemPaymentDescription)
                // cardState runs before hasFavorite, so its checkbox rule still sees the default
                // hasFavorite of true.
                cardState = a.getInt(
                    R.styleable.EosUiListItemPayment_eosUiListItemPaymentCardState,
                    CARD_STATE_ACTIVE
                )
                hasFavorite = a.getBoolean(
                    R.styleable.EosUiListItemPayment_eosUiListItemPaymentCardHasFavorite,
                    true
                )

                // Card rows always get a border, overriding the border attribute read above.
                hasBorder = true
            }
        }

        // These lookups come after the when because every branch's layout is searched for the same
        // ids; headline is non-null, so the inflated layout must provide it.
        headline = findViewById(R.id.eos_ui_list_item_payment_headline)
        subtitle = findViewById(R.id.eos_ui_list_item_payment_subtitle)
        paymentIcon = findViewById(R.id.eos_ui_list_item_payment_icon)

        headlineText = a.getText(R.styleable.EosUiListItemPayment_eosUiListItemPaymentHeadline)
        subtitleText = a.getText(R.styleable.EosUiListItemPayment_eosUiListItemPaymentSubtitle)
        paymentImageDrawable =
            a.getDrawable(R.styleable.EosUiListItemPayment_eosUiListItemPaymentIcon)

        // This runs last, after hasFavorite is final, and sets the checkbox visibility again.
        updateVisibility()

        // The TypedArray must not be read after recycle, so every attribute read happens above.
        a.recycle()
    }

    private fun initTransitiveProgressBarAttributes(attributes: TypedArray) {
        val progressMax = attributes.getInt(R.styleable.EosUiListItemPayment_android_max, 0)
        progressBar?.setMax(progressMax)

        val progress = attributes.getInt(R.styleable.EosUiListItemPayment_android_progress, 0)
        progressBar?.setProgress(progress)
    }


    private fun progressbarColor(@EosUiListItemPaymentCardStateDef cardState: Int) {
        // In the error state both the track and the progress use the error colour. Otherwise the
        // track is grey500 and the progress is colorPrimary: note that progressbarColable feeds
        // the background list and backgroundColable the progress list.
        val progressbarColable =
            context.colorFromAttr(
                if (cardState == CARD_STATE_ERROR) R.attr.eosUiColorError else R.attr.eosUiColorGrey500
            )
        val backgroundColable = context.colorFromAttr(
            if (cardState == CARD_STATE_ERROR) R.attr.eosUiColorError else R.attr.colorPrimary
        )
        progressBar?.setProgressBackgroundColorStateList(ColorStateList.valueOf(progressbarColable))
        progressBar?.setProgressColorStateList(ColorStateList.valueOf(backgroundColable))
    }

    fun setHeadlineTextRes(@StringRes resId: Int) {
        headlineText = context.resources.getText(resId)
    }

    fun setHeadlineDoubleTextRes(@StringRes resId: Int) {
        // This writes to the view directly and does nothing unless the row is SMALL_DOUBLE.
        headlineDouble?.text = context.resources.getText(resId)
    }

    var isChecked: Boolean
        get() = checkbox?.isChecked ?: false
        set(value) {
            if (type == CHOICE || type == CARD) {
                checkbox?.isChecked = value
            }
        }


    override fun onRestoreInstanceState(state: Parcelable?) {
        // State not produced by onSaveInstanceState here goes to super unchanged.
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }
        super.onRestoreInstanceState(state.superState)
        // Restoring goes through the setter, so the saved flag is dropped for types other than
        // CHOICE and CARD.
        isChecked = state.isChecked
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Texts, images and cardState are not saved; they come back from the XML attributes when
        // the view is rebuilt.
        return SavedState(superState, isChecked)
    }

    override fun setEnabled(isEnabled: Boolean) {
        super.setEnabled(isEnabled)

        checkbox?.isEnabled = isEnabled
        iconRight?.isEnabled = isEnabled
        progressBar?.isEnabled = isEnabled

        // Disabled rows are dimmed with an alpha read from a fraction resource rather than relying
        // on the children's own disabled look.
        val alpha =
            context.getFraction(if (isEnabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled)

        headline.alpha = alpha
        subtitle?.alpha = alpha
        paymentIcon?.alpha = alpha
        paymentIconDouble?.alpha = alpha
        iconRight?.alpha = alpha
        checkbox?.alpha = alpha
        headlineDouble?.alpha = alpha
        description?.alpha = alpha

    }

    fun setPaymentImageRes(@DrawableRes resId: Int) {
        paymentIcon?.setImageResource(resId)
    }

    fun setPaymentImageDoubleRes(@DrawableRes resId: Int) {
        paymentIconDouble?.setImageResource(resId)
    }


    private fun updateVisibility() {
        // progressBar is only assigned in the CARD branch, so when it is non-null the row is
        // always a CARD row and the bar is shown.
        if (progressBar != null) {
            progressBar!!.visibility = if (type == CARD) VISIBLE else GONE
        }
        // The checkbox shows for CHOICE, or for CARD when hasFavorite is true; IMAGE hides it, and
        // types without a checkbox are skipped by the safe call.
        checkbox?.isVisible = type == CHOICE || type == CARD && hasFavorite
    }

    @Parcelize
    data class SavedState(val superState: Parcelable?, val isChecked: Boolean) : Parcelable
}
