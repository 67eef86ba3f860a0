package de.rendavia.mticket.view.eos.ui.viewholder

import android.view.View
import android.widget.TextView

/**
 * The row a form field shows itself in: a headline, the value, an error and a description. Each
 * view type talks to its row only through this interface.
 */
interface EosUiViewHolder {
    val value: CharSequence

    fun getView(): View

    fun setHeadlineText(headline: CharSequence?)

    fun setErrorText(error: CharSequence?)

    fun setValueText(value: CharSequence?)

    fun setDescriptionText(description: CharSequence?)

    fun setCorrectionText(correction: CharSequence?)

    fun setupKeyboardNextButton(keyboardNextButtonListener: TextView.OnEditorActionListener?)

    fun setInputType(inputType: Int)

    fun setOnClickListener(listener: View.OnClickListener?)

    fun setEnabled(enabled: Boolean)
}
