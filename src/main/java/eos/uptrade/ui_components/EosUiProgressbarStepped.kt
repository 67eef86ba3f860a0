/*
 * Draws a multi-step bar as a row of equally weighted views inside the inflated progress_steps
 * LinearLayout. setMax rebuilds the row only when the step count changes. Every change of max,
 * progress or colours ends in updateProgress. It enables the first progress steps and tints them
 * with the progress colour, while the rest are disabled and get the background colour. The layout
 * must be inflated before the first setMax.
 */
package eos.uptrade.ui_components

import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.content.Context
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import eos.uptrade.ui_components.utility.getFraction

/**
 * Кастомный лениейный компонент для отображения многошаговых процессов.
 */
class EosUiProgressbarStepped @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleResource: Int = R.style.EosUi_Widget_Progressbar,
) : FrameLayout(context, attrs, defStyle, defStyleResource), EosUiProgressbarInterface {

    override val view: View
        get() = this

    /**
     * Written only through setProgress and setMax. Because maximum starts at 0, any non-zero step
     * count read in init triggers the first build.
     */
    var progress: Int = 0
        private set
    var maximum: Int = 0
        private set

    init {
        // With the typed array as receiver, getInt and recycle refer to it; it is recycled in
        // finally even if inflation throws.
        with(context.obtainStyledAttributes(attrs, R.styleable.EosUiProgressbarStepped, defStyle, defStyleResource)) {
            try {
                // Inflation comes first because setupSteps and updateProgress look up
                // progress_steps.
                inflate(context, R.layout.eos_ui_progressbar_steps, this@EosUiProgressbarStepped)
                run {
                    setMax(getInt(R.styleable.EosUiProgressbarStepped_eosUiProgressbarSteppedMaxSteps, 1))
                }
                run {
                    setProgress(getInt(R.styleable.EosUiProgressbarStepped_eosUiProgressbarSteppedProgress, 0))
                }
            } finally {
                recycle()
            }
        }

    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = context.getFraction(if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled)
    }

    override fun setMax(max: Int) {
        // Setting the same count again skips the rebuild, e.g. calling setMax(5) twice creates
        // five steps only once.
        if (max != this.maximum) {
            this.maximum = max
            setupSteps(max)
            updateProgress()
        }
    }

    /**
     * Not clamped: values above maximum fill every step, and zero or negative values fill none.
     */
    override fun setProgress(progress: Int) {
        this.progress = progress
        updateProgress()
    }

    /* добавление кубиков в компонент */
    private fun addElement(startMargin: Int, endMargin: Int, @DrawableRes drawableBackgroundRes: Int) {
        // Each step gets width 0 and weight 1, so the row splits evenly, e.g. four steps each take
        // a quarter.
        val view = View(context)
        val layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            weight = 1f
            // Margins are raw pixel values, as passed by setupSteps.
            marginStart = startMargin
            marginEnd = endMargin
        }
        val background = ContextCompat.getDrawable(context, drawableBackgroundRes)

        view.apply {
            setBackground(background)
            this.layoutParams = layoutParams
        }
        findViewById<LinearLayout>(R.id.progress_steps).addView(view)
    }

    /* генерация всех кубиков для компонента */
    private fun setupSteps(maxSteps: Int) {
        // Old steps are removed first, so for a positive count the row holds exactly maxSteps
        // children.
        findViewById<LinearLayout>(R.id.progress_steps).removeAllViews()

        // A single step uses its own drawable and no margins instead of start and end pieces.
        if (maxSteps == 1) {
            addElement( 0, 0, R.drawable.eos_ui_progressbar_step_single_selector)
            updateProgress()
            return
        }

        // The first and last steps get their own drawables with a 2 pixel margin only toward their
        // neighbour, and middle ones get it on both sides, so adjacent steps sit 4 pixels apart; a
        // count of zero or less adds nothing.
        for (index in 0  until maxSteps) {
            when (index) {
                0 -> addElement(0, 2, R.drawable.eos_ui_progressbar_step_start_selector)
                maxSteps - 1 -> addElement(2, 0, R.drawable.eos_ui_progressbar_step_end_selector)
                else -> addElement(2, 2,R.drawable.eos_ui_progressbar_step_middle_selector)
            }
        }
        updateProgress()
    }

    /**
     * Colours are cached so that later rebuilds and progress changes can re-tint the steps.
     */
    override fun setProgressColorStateList(progress: ColorStateList?) {
        progressColorList = progress
        updateProgress()
    }

    override fun setProgressBackgroundColorStateList(progressBackground: ColorStateList?) {
        progressBackgroundColorList = progressBackground
        updateProgress()
    }

    /* обработка прогресса через общий ColorList */
    private fun updateProgress() {
        for (index in 0  until findViewById<LinearLayout>(R.id.progress_steps).childCount) {
            findViewById<LinearLayout>(R.id.progress_steps).getChildAt(index).run {
                // Here progress still names the property, since a View has none; e.g. with
                // progress 2 the steps at index 0 and 1 are filled. The local Boolean then shadows
                // that name for the next two lines.
                val progress = index < progress
                // The enabled state is set on each step view so that a state-dependent background
                // can react to it as well as to the tint.
                isEnabled = progress
                backgroundTintList = if (progress) progressColorList else progressBackgroundColorList
            }
        }
    }

    /**
     * Declared after init, so these initialisers run after the constructor's setMax and
     * setProgress; any colour set during init would be reset to null here.
     */
    private var progressBackgroundColorList: ColorStateList? = null
    private var progressColorList: ColorStateList? = null
}
