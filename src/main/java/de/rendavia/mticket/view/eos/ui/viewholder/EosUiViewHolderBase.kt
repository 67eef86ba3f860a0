package de.rendavia.mticket.view.eos.ui.viewholder

import android.view.View

/** Click and enabled state go to the row's view; the texts are the subclass's business. */
abstract class EosUiViewHolderBase : EosUiViewHolder {
    override fun setOnClickListener(listener: View.OnClickListener?) {
        getView().setOnClickListener(listener)
    }

    override fun setEnabled(enabled: Boolean) {
        getView().isEnabled = enabled
    }
}
