package eos.uptrade.ui_components

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

/**
 * Represents a double badge component with two side-by-side badges with customizable
 * percentage and its right badge having contrast background color
 *
 * In this example, the badge double can be instantiated as follows:
 * ```
 * <eos.uptrade.ui_components.EosUiBadgeDouble
 *     android:id="@+id/story_card_badge_title"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"
 *     app:eosUiBadgeDoubleType="doubleLight"
 *     app:eosUiBadgeDoubleLeftText="Left Text"
 *     app:eosUiBadgeDoubleRightText="Right Text"
 *     app:eosUiBadgeDoubleCustomRatio="0.5"
 * />
 *```
 */

class EosUiBadgeDouble @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.eosUiBadgeDoubleLightStyle
    ) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Types of eos ui badge double
     */
    enum class Type{
        DOUBLE,
        DOUBLE_LIGHT
    }

    /**
     * Property to hold the double badge text (TextView id@+id/badge_double_text_left).
     */
    var leftText: CharSequence?
        get() = textViewLeft.text
        set(value) {
            textViewLeft.text = value
            updateLeftBadge()
        }

    /**
     * Property to hold the double badge text (TextView id@+id/badge_double_text_right)
     */
    var rightText: CharSequence?
        get() = textViewRight.text
        set(value) {
            textViewRight.text = value
            updateRightBadge()
        }

    /**
     * Property to hold the double badge type.
     *
     * It represents an {@link EosUiBadgeDouble.Type}. The property starts as EosUiBadgeDouble.Type.DOUBLE_LIGHT
     */
    var type: Type = Type.DOUBLE_LIGHT
        set(value) {
            // The field is written before the updates because they read type to pick styles and
            // background.
            field = value
            updateLeftBadge()
            updateRightBadge()
        }

    /**
     * Property to modify the Guideline percentage value
     *
     * 0.0-1.0 float value. 0 -> Left Badge -> TextView LEFT (0% of lateral space) and 0.5 -> 50% of
     * lateral space -> BALANCED
     *
     * On initialize:
     *
     * If Type.DOUBLE -> default value is defaultRatio (0.7). It means the first Badge will occupy 70% width.
     *
     * If Type.DOUBLE_LIGHT -> default value is defaultRatio (0.4). It means the first Badge will occupy 40% width.
     *
     * Example on XML:
     *
     * 0 - 0.5 -> 0% - 50%
     *
     * 1.0 -> 100%
     *
     * 0.25 -> 25%
     *
     */
    var ratioPercentage: Float = 0.5f
        set(value) {
            field = value
            updateRatio()
        }

    /**
     * Default value of ratio, depending on the current type
     */
    private val defaultRatio: Float
        get() = when (type) {
            // Read only as the init fallback, so a later type change does not reset
            // ratioPercentage.
            Type.DOUBLE -> 0.7f
            Type.DOUBLE_LIGHT -> 0.4f
        }

    private val textViewLeft: TextView

    private val textViewRight: TextView

    /**
     * The text views must be assigned before type, ratioPercentage and the texts are set, because
     * each of those setters reads both views.
     */
    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.EosUiBadgeDouble, defStyleAttr, 0)
        try {
            inflate(context, R.layout.eos_ui_badge_double, this)

            textViewRight = findViewById(R.id.badge_double_text_right) as TextView
            textViewLeft = findViewById(R.id.badge_double_text_left) as TextView

            // If neither the XML nor the style sets the attribute, the fallback 0 selects DOUBLE.
            // Any other value keeps DOUBLE_LIGHT but still runs the type setter, so both badges
            // are styled.
            type = when (a.getInteger(R.styleable.EosUiBadgeDouble_eosUiBadgeDoubleType, 0)) {
                0 -> Type.DOUBLE
                else -> type
            }

            // This must come after type because defaultRatio depends on it. With no custom ratio,
            // DOUBLE gives 0.7 and DOUBLE_LIGHT gives 0.4.
            ratioPercentage = a.getFloat(R.styleable.EosUiBadgeDouble_eosUiBadgeDoubleCustomRatio, defaultRatio)

            // getString returns null when the attribute is absent, and the setter then hides that
            // badge.
            leftText = a.getString(R.styleable.EosUiBadgeDouble_eosUiBadgeDoubleLeftText)
            rightText = a.getString(R.styleable.EosUiBadgeDouble_eosUiBadgeDoubleRightText)
        } finally {
            // Recycling happens in finally so the TypedArray is returned even if inflation or a
            // view lookup throws.
            a.recycle()
        }
    }

    private fun updateBackground(){
        findViewById<ConstraintLayout>(R.id.badge_secondary_background)
            .background = ContextCompat.getDrawable(context, if (type == Type.DOUBLE) {
            R.drawable.eos_ui_badge_double_background
        } else {
            R.drawable.eos_ui_badge_double_light_background
        })
    }

    /**
     * Update the left badge
     */
    private fun updateLeftBadge(){
        // Null or whitespace-only text hides the badge with GONE, so it takes no space.
        textViewLeft.visibility = if (leftText.isNullOrBlank()) TextView.GONE else TextView.VISIBLE

        TextViewCompat.setTextAppearance(
            textViewLeft,
            if (type == Type.DOUBLE) R.style.EosUiTextAppearance_Badge_Secondary else R.style.EosUiTextAppearance_Badge_Secondary_Light
        )
        // The background depends only on type; it is refreshed here so each badge update leaves it
        // matching the current type.
        updateBackground()
        updateRatio()
    }

    /**
     * Update the ratio of the guideline in the badge type DOUBLE or DOUBLE_LIGHT
     */
    private fun updateRatio(){
        // The value is passed as is, without clamping. For example, 0.25 puts the guideline at a
        // quarter of the width.
        findViewById<Guideline>(R.id.badge_double_guide).setGuidelinePercent(ratioPercentage)
    }

    /**
     * Update the right badge
     */
    private fun updateRightBadge(){
        textViewRight.visibility = if (rightText.isNullOrBlank()) TextView.GONE else TextView.VISIBLE

        TextViewCompat.setTextAppearance(
            textViewRight,
            if (type == Type.DOUBLE) R.style.EosUiTextAppearance_Badge_Secondary else R.style.EosUiTextAppearance_Badge_Secondary_Light_Bold
        )
        updateBackground()
        updateRatio()
    }

}
