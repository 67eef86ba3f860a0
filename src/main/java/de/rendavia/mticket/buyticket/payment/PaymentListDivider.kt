/*
 * Adds the given space in pixels below every list item, including the last one, as a RecyclerView
 * item decoration.
 */
package de.rendavia.mticket.buyticket.payment

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PaymentListDivider(private val verticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.bottom = verticalSpaceHeight
    }
}
