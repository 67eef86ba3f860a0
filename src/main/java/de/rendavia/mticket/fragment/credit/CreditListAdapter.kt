/*
 * Shows each credit as a bordered list row with a ticket icon and passes row taps to the given
 * callback. Rows are built in code, not inflated, and take their margins from dimension resources.
 * bind picks each row's subtitle and whether the row can be clicked.
 */
package de.rendavia.mticket.fragment.credit

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.tickeos.mobile.android.R
import eos.uptrade.ui_components.EosUiListItem

class CreditListAdapter(private val onClick: CreditListItemCallback) : ListAdapter<CreditListElement, RecyclerView.ViewHolder>(BaseCreditDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = CreditListItemViewHolder.from(parent, onClick::onClick)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, which ignores viewType, so this cast holds.
        val viewHolder = holder as CreditListItemViewHolder
        val item = getItem(position)
        viewHolder.bind(item)
    }

    private class CreditListItemViewHolder(private val view: EosUiListItem, private val onClick: (CreditListElement) -> Unit) : RecyclerView.ViewHolder(view) {
        companion object {
            fun from(parent: ViewGroup, onClick: (CreditListElement) -> Unit): CreditListItemViewHolder {
                val context = parent.context

                val view = EosUiListItem(context, null, R.attr.eosUiListItemIconLabelStyle)
                view.hasBorder = true
                // The icon view may be missing for this style, so the icon is set only when it
                // exists.
                if (view.leftIconView != null) {
                    view.leftIconView!!.setIconDrawableRes(R.drawable.eos_ui_ic_ticket)
                }
                // No top margin and only a bottom one, so each pair of neighbouring rows is
                // separated by a single vertical gap.
                view.layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                        parent.resources.getDimension(R.dimen.eos_ms_eos_default_list_item_margin_horizontal).toInt(), 0,
                        parent.resources.getDimension(R.dimen.eos_ms_eos_default_list_item_margin_horizontal).toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_default_list_item_margin_vertical).toInt()
                )

                return CreditListItemViewHolder(view, onClick)
            }
        }

        fun bind(item: CreditListElement) {
            view.headlineText = item.creditInfo.name
            view.label = item.creditInfo.creditText
            // A credit with a product identifier shows its description only if the product was
            // found and is in the category tree. A found product that can be bought via the
            // timetable shows the timetable hint. Anything else, including a product that was not
            // found, shows the generic not-purchasable hint.
            val subTitle: CharSequence = if (item.creditInfo.productIdentifier != null) {
                if (item.baseProduct != null && item.existsInCategoryTree) item.creditInfo.description
                else if (item.baseProduct != null && item.baseProduct.isPurchasableViaTimetable)
                    view.context.getText(R.string.eos_ms_tickeos_credit_notpurchasable_timetable_hint)
                else view.context.getText(R.string.eos_ms_tickeos_credit_notpurchasable_hint)
            } else {
                item.creditInfo.description
            }
            // Only credits with a product identifier react to taps, even when their subtitle says
            // they cannot be bought.
            if (item.creditInfo.productIdentifier != null) {
                view.setOnClickListener { onClick(item) }
            } else {
                // Holders are recycled, so the listener of an earlier clickable row must be
                // cleared here.
                view.setOnClickListener(null)
                view.isClickable = false
            }
            view.subtitleText = subTitle
        }
    }
}
