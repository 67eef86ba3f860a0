package eos.uptrade.ui_components

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import eos.uptrade.ui_components.utility.getFraction

/**
 * Обертка над наследуемым от [ProgressBar] одношаговым линейным компонентом для поддержки
 * общего интерфейса с [EosUiProgressbarStepped] и доработки стилизации.
 */
class EosUiProgressbarSimple @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleResource: Int = R.style.EosUi_Widget_Progressbar,
) : ProgressBar(context, attrs, defStyle, defStyleResource), EosUiProgressbarInterface {

    override val view: View
        get() = this

    /**
     * Disabled state is shown through alpha from fraction resources, not only through drawable
     * states.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = context.getFraction(if (enabled) R.fraction.eos_ui_alpha_enabled else R.fraction.eos_ui_alpha_disabled)
    }

    /* фиксируем нюанс этого класса, что фон и цвет фона имеют отдельные методы */
    override fun setProgressBackgroundColorStateList(progressBackground: ColorStateList?) {
        // Passing null clears both tints.
        progressBackgroundTintList = progressBackground
        backgroundTintList = progressBackground
    }

    /* фиксируем нюанс этого класса, что цвета для indeterminate тоже нужно устанавливать */
    override fun setProgressColorStateList(progress: ColorStateList?) {
        // Without this, the INDETERMINATE type would keep its default colour.
        progressTintList = progress
        indeterminateTintList = progress
    }
}
