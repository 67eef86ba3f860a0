/*
 * Adapts an EosUiBadgeDouble to the view-holder base: the headline becomes the badge's left text,
 * the value its right text, and reading the value gives the right text, or an empty string when
 * that is null. Setters for error, description, correction, keyboard action and input type have no
 * effect.
 */
package de.rendavia.mticket.view.eos.ui.viewholder

import android.view.View
import android.widget.TextView
import eos.uptrade.ui_components.EosUiBadgeDouble

class EosUiViewHolderBadge(private val mView: EosUiBadgeDouble) : EosUiViewHolderBase() {
    override val value: CharSequence
        get() = mView.rightText ?: ""

    override fun setCorrectionText(correction: CharSequence?) {}
    override fun getView(): View = mView

    override fun setHeadlineText(headline: CharSequence?) {
        mView.leftText = headline
    }

    override fun setErrorText(error: CharSequence?) {}

    override fun setValueText(value: CharSequence?) {
        mView.rightText = value
    }

    override fun setDescriptionText(description: CharSequence?) {}
    override fun setupKeyboardNextButton(keyboardNextButtonListener: TextView.OnEditorActionListener?) {}
    override fun setInputType(inputType: Int) {}
}
