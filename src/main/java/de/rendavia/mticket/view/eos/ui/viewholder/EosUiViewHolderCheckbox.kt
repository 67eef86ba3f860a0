package de.rendavia.mticket.view.eos.ui.viewholder

import eos.uptrade.ui_components.EosUiListItem

/** A list item row with a checkbox (or switch); its value is "true" or "false". */
class EosUiViewHolderCheckbox(private val mView: EosUiListItem) : EosUiViewHolderListItem(mView) {
    override val value: CharSequence
        get() = mView.isChecked.toString()

    fun isChecked(): Boolean = mView.isChecked

    fun setChecked(checked: Boolean) {
        mView.isChecked = checked
    }

    override fun setValueText(value: CharSequence?) {
        mView.isChecked = value.toString().toBoolean()
    }
}
