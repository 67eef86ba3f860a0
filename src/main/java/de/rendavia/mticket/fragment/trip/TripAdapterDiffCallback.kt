/*
 * Diffs trip rows, matching items only by reference and comparing contents with equals.
 */
package de.rendavia.mticket.fragment.trip

import androidx.recyclerview.widget.DiffUtil

class TripAdapterDiffCallback : DiffUtil.ItemCallback<TripTicketListElement>() {
    override fun areItemsTheSame(
        oldItem: TripTicketListElement,
        newItem: TripTicketListElement,
    ): Boolean {
        // Elements rebuilt by the use case are new objects, so they never match earlier rows.
        return oldItem === newItem
    }

    override fun areContentsTheSame(
        oldItem: TripTicketListElement,
        newItem: TripTicketListElement,
    ): Boolean {
        return oldItem == newItem
    }

}
