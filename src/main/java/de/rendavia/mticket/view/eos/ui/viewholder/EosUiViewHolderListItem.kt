/*
 * Maps the form-field calls of EosUiViewHolder onto one EosUiListItem. The headline, error and
 * description go to the matching item texts, the value lives in the item's label, and a correction
 * shows as its subtitle. Reading value back returns that label, so whatever setValueText or
 * setLabelText wrote is what a validator or summary reads.
 */
package de.rendavia.mticket.view.eos.ui.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import eos.uptrade.ui_components.EosUiListItem

/** A list item row: the label is the headline, the value the label text on the right. */
open class EosUiViewHolderListItem(private val mView: EosUiListItem) : EosUiViewHolderBase() {
    /**
     * A label that was never set, or was set to null, reads as an empty string rather than null.
     */
    override val value: CharSequence
        get() = mView.label ?: ""

    override fun getView(): EosUiListItem = mView

    override fun setHeadlineText(headline: CharSequence?) {
        mView.headlineText = headline
    }

    override fun setErrorText(error: CharSequence?) {
        mView.errorMessage = error
    }

    override fun setValueText(value: CharSequence?) {
        mView.label = value
    }

    fun setLabelText(label: CharSequence?) {
        mView.label = label
    }

    override fun setDescriptionText(description: CharSequence?) {
        mView.description = description
    }

    override fun setCorrectionText(correction: CharSequence?) {
        mView.subtitleText = correction
    }

    override fun setupKeyboardNextButton(keyboardNextButtonListener: TextView.OnEditorActionListener?) {}

    override fun setInputType(inputType: Int) {}

    fun setIconLeftDrawable(drawable: Drawable?) {
        mView.leftIconView?.iconDrawable = drawable
    }
}
