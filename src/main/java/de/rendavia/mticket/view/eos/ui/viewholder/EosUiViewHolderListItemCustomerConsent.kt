/*
 * Adapts the consent row to the field calls: the headline becomes the row's text, and the value is
 * the switch state written as "true" or "false". setValueText parses with Kotlin's toBoolean, so
 * only "true" in any letter case checks the switch; null turns into "null" and unchecks it.
 */
package de.rendavia.mticket.view.eos.ui.viewholder

import android.widget.TextView
import eos.uptrade.ui_components.EosUiListItemCustomerConsent

/** The customer consent row: its text (with links) and the switch that gives the consent. */
class EosUiViewHolderListItemCustomerConsent(private val mView: EosUiListItemCustomerConsent) : EosUiViewHolderBase() {
    override val value: CharSequence
        get() = isChecked().toString()

    override fun getView(): EosUiListItemCustomerConsent = mView

    /**
     * When the row has no switch view, the consent counts as not given.
     */
    fun isChecked(): Boolean = mView.switchView?.isChecked ?: false

    fun setChecked(checked: Boolean) {
        mView.switchView?.isChecked = checked
    }

    override fun setHeadlineText(headline: CharSequence?) {
        mView.text = headline
    }

    override fun setErrorText(error: CharSequence?) {
        mView.errorMessage = error
    }

    override fun setValueText(value: CharSequence?) {
        setChecked(value.toString().toBoolean())
    }

    override fun setDescriptionText(description: CharSequence?) {}

    override fun setCorrectionText(correction: CharSequence?) {}

    override fun setupKeyboardNextButton(keyboardNextButtonListener: TextView.OnEditorActionListener?) {}

    override fun setInputType(inputType: Int) {}
}
