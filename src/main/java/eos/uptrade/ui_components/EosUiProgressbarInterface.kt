package eos.uptrade.ui_components

import android.content.res.ColorStateList
import android.view.View

/**
 * Общий интерфейс прогресс баров, которые [EosUiProgressbar] подставляет по типу.
 */
interface EosUiProgressbarInterface {
    val view: View

    fun setMax(max: Int)

    fun setProgress(progress: Int)

    fun setProgressColorStateList(progress: ColorStateList?)

    fun setProgressBackgroundColorStateList(progressBackground: ColorStateList?)
}
