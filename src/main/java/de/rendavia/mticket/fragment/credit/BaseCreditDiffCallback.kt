/*
 * Tells the list adapter how to match old and new credit rows when a new list is submitted.
 */
package de.rendavia.mticket.fragment.credit

import androidx.recyclerview.widget.DiffUtil

class BaseCreditDiffCallback : DiffUtil.ItemCallback<CreditListElement>() {

    override fun areItemsTheSame(oldItem: CreditListElement, newItem: CreditListElement): Boolean {
        // Identity, not equality: a rebuilt but equal element still counts as a different item.
        return oldItem === newItem
    }

    override fun areContentsTheSame(oldItem: CreditListElement, newItem: CreditListElement): Boolean {
        return oldItem == newItem
    }
}
