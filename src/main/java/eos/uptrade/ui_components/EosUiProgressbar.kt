/*
 * Wraps a swappable progress indicator and a text view in one frame layout. Setting type discards
 * the current indicator, builds an EosUiProgressbarSimple or EosUiProgressbarStepped for the
 * chosen style, and replays the cached maximum, progress and colours into it. The other properties
 * cache their value and forward it to whichever indicator is current. For the three circular types
 * the text view shows the progress number centred over the indicator, while linear types show a
 * caption instead. The init block must assign the text view before type is set.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.IntDef
import androidx.core.view.updateLayoutParams
import androidx.core.view.updateMargins
import androidx.core.widget.TextViewCompat
import eos.uptrade.ui_components.utility.getFraction
import eos.uptrade.ui_components.utility.marginInDp
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Составной компонент прогресс бара, имеющий следующие особенности:
 * - имеет несколько типов: линейный одношаговый, неопределённый, линейный многошаговый, кружок с текстом
 * - форматирование текста и стиля текста
 */
class EosUiProgressbar @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleResource: Int = R.style.EosUi_Widget_Progressbar,
) : FrameLayout(context, attrs, defStyle, defStyleResource) {

    /**
     * Null only until type is first set in init, and replaced with a new instance on each type
     * change.
     */
    private var progressbar: EosUiProgressbarInterface? = null
    /**
     * Must stay in step with type, because the progress, maximum and text setters read it to
     * decide whether the text view holds the progress number or a caption.
     */
    private var isCircular: Boolean = false
    private val textView: TextView

    /**
     * Текущий прогресс. Зависит от установленного типа.
     */
    var progress: Int = 0
        set(value) {
            field = value
            progressbar?.setProgress(value)
            // In circular mode the label is only the number, e.g. progress 42 shows "42", with no
            // percent sign or maximum.
            if (isCircular) textView.text = field.toString()
        }

    /**
     * Цвет фона. Устанавливается равным background-у.
     */
    var progressBackgroundTintList: ColorStateList? = null
        set(value) {
            field = value
            progressbar?.setProgressBackgroundColorStateList(field)
        }

    /**
     * Цвет наполнения.
     */
    var progressTintList: ColorStateList? = null
        set(value) {
            field = value
            progressbar?.setProgressColorStateList(field)
        }

    /**
     * Максимальное значение [progress].
     */
    var maximum: Int = DEFAULT_VALUE_MAX_STEPPED
        set(value) {
            field = value
            progressbar?.setMax(value)
            // The label is refreshed but still shows only progress, so maximum 200 with progress
            // 50 shows "50".
            if (isCircular) textView.text = progress.toString()
        }

    /**
     * Тип прогресса.
     */
    @EosUiProgressbarType
    var type: Int = SIMPLE
        set(value) {
            field = value
            // Inside run the static type is the interface, so removeView resolves to this frame
            // layout and detaches the previous indicator's view.
            progressbar?.run { removeView(view) }

            // Unknown type values fall back to the simple linear style, and isCircular below stays
            // false for them.
            progressbar = when (field) {
                INDETERMINATE -> EosUiProgressbarSimple(context, null, R.attr.eosUiProgressbarIndeterminateStyle)
                SIMPLE -> EosUiProgressbarSimple(context, null, R.attr.eosUiProgressbarSimpleStyle)
                STEPPED -> EosUiProgressbarStepped(context, null, R.attr.eosUiProgressbarSteppedStyle)
                CIRCULAR_BIG -> EosUiProgressbarSimple(context, null, R.attr.eosUiProgressbarCircularBigStyle)
                CIRCULAR_MEDIUM -> EosUiProgressbarSimple(context, null, R.attr.eosUiProgressbarCircularMediumStyle)
                CIRCULAR_SMALL -> EosUiProgressbarSimple(context, null, R.attr.eosUiProgressbarCircularSmallStyle)
                else -> EosUiProgressbarSimple(context, null, R.attr.eosUiProgressbarSimpleStyle)
            }.apply {
                // Index 0 puts the indicator behind the text view, so the circular label is drawn
                // on top of it. The calls after it replay the cached state into the freshly built
                // indicator.
                addView(view, 0)
                setMax(maximum)
                setProgress(this@EosUiProgressbar.progress)
                setProgressBackgroundColorStateList(progressBackgroundTintList)
                setProgressColorStateList(progressTintList)
            }
            isCircular = when (field) {
                CIRCULAR_BIG -> true
                CIRCULAR_MEDIUM -> true
                CIRCULAR_SMALL -> true
                else -> false
            }

            // Only a switch to a circular type rewrites the label; a switch to a linear type
            // leaves the text view as it was.
            if (isCircular) {
                textView.text = progress.toString()
                textView.visibility = VISIBLE
            }
            // Non-null here because progressbar was assigned a few lines above.
            handleLayout(progressbar!!.view)
        }

    /**
     * Текст под линейными типами прогресса. Для круглых типов не устанавливается.
     */
    var text: CharSequence?
        get() = textView.text
        set(value) {
            // Circular types ignore captions because the text view is reserved for the progress
            // number; null or blank text hides the view so it takes no space.
            if (!isCircular) {
                textView.text = value
                textView.visibility = if (value.isNullOrBlank()) GONE else VISIBLE
            }
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Dims the whole control, indicator and text together, using alpha values read from
        // fraction resources.
        alpha = context.getFraction(if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled)
    }

    /**
     * Обработка стилизации и расположения элементов, взависимости от выбранного типа.
     */
    private fun handleLayout(view: View) {
        // Linear indicators stretch to the full width, while circular ones keep their own size and
        // sit in the centre.
        view.updateLayoutParams<LayoutParams> {
            width = if (isCircular) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = if (isCircular) Gravity.CENTER else Gravity.CENTER_HORIZONTAL
            updateMargins(0, 0, 0, 0)
        }

        // For circular types the text view covers the whole frame, so gravity CENTER puts the
        // number in the middle of the circle; linear types get a top margin from marginInDp(8)
        // instead.
        textView.updateLayoutParams<LayoutParams> {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = if (isCircular) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = if (isCircular) Gravity.CENTER else Gravity.CENTER_HORIZONTAL
            updateMargins(0, if (isCircular) 0 else marginInDp(8, context.resources), 0, 0)
        }

        // Medium and small circles share one appearance, and every non-circular type, including
        // unknown values, uses Body4.
        TextViewCompat.setTextAppearance(
                textView,
                when (type) {
                    CIRCULAR_BIG -> R.style.EosUiTextAppearance_Initials2
                    CIRCULAR_MEDIUM -> R.style.EosUiTextAppearance_Initials4
                    CIRCULAR_SMALL -> R.style.EosUiTextAppearance_Initials4
                    else -> R.style.EosUiTextAppearance_Body4
                }
        )
    }

    /**
     * Property initialisers above have already run, so type is still SIMPLE here and isCircular
     * ends up false; the real value comes from the type setter below.
     */
    init {
        isCircular = when (type) {
            CIRCULAR_BIG -> true
            CIRCULAR_MEDIUM -> true
            CIRCULAR_SMALL -> true
            else -> false
        }
        // Values resolve from the XML attributes first, then the defStyle theme attribute, then
        // defStyleResource; the array is recycled in finally even if inflation throws.
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.EosUiProgressbar, defStyle, defStyleResource)

        try {
            // The text view must exist before type is assigned, because the type setter and
            // handleLayout both use it.
            inflate(context, R.layout.eos_ui_progressbar_text, this)
            textView = findViewById(R.id.eos_ui_progressbar_text)

            // Type is read before maximum and progress because it decides which attributes they
            // come from; a missing attribute gives 0, which is SIMPLE.
            type = attrsArray.getInt(R.styleable.EosUiProgressbar_eosUiProgressbarType, 0)
            // Stepped types default to 10 steps, the others to a maximum of 100.
            maximum = if (type == STEPPED) {
                attrsArray.getInt(R.styleable.EosUiProgressbar_eosUiProgressbarSteppedMaxSteps, DEFAULT_VALUE_MAX_STEPPED)
            } else {
                attrsArray.getInt(R.styleable.EosUiProgressbar_android_max, DEFAULT_VALUE_MAX_SIMPLE)
            }
            progress = if (type == STEPPED) {
                attrsArray.getInt(R.styleable.EosUiProgressbar_eosUiProgressbarSteppedProgress, 0)
            } else {
                attrsArray.getInt(R.styleable.EosUiProgressbar_android_progress, 0)
            }
            // For circular types this value is dropped by the text setter.
            text = attrsArray.getString(R.styleable.EosUiProgressbar_eosUiProgressbarText)
        } finally {
            attrsArray.recycle()
        }
    }

    /**
     * Source-only annotation that lets lint check that type receives one of the constants below.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(INDETERMINATE, SIMPLE, STEPPED, CIRCULAR_BIG, CIRCULAR_MEDIUM, CIRCULAR_SMALL)
    annotation class EosUiProgressbarType

    /**
     * Init assigns the eosUiProgressbarType integer straight to type, so the attribute's values
     * are read as these constants.
     */
    companion object {
        const val INDETERMINATE = 1
        const val SIMPLE = 0
        const val STEPPED = 2

        const val CIRCULAR_BIG = 5
        const val CIRCULAR_MEDIUM = 4
        const val CIRCULAR_SMALL = 3

        const val DEFAULT_VALUE_MAX_STEPPED = 10
        const val DEFAULT_VALUE_MAX_SIMPLE = 100
    }
}
