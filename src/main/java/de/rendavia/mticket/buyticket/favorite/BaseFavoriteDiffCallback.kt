/*
 * Tells DiffUtil which favorites match between the old and new lists, and whether a matched
 * favorite needs redrawing.
 */
package de.rendavia.mticket.buyticket.favorite

import androidx.recyclerview.widget.DiffUtil
import de.rendavia.mticket.model.product.BaseFavorite

class BaseFavoriteDiffCallback : DiffUtil.ItemCallback<BaseFavorite>() {
    /**
     * An equal favorite loaded as a new object counts as a removal plus an insertion, not as a
     * change.
     */
    override fun areItemsTheSame(oldItem: BaseFavorite, newItem: BaseFavorite): Boolean {
        // Items are compared by identity
        return oldItem === newItem
    }

    override fun areContentsTheSame(oldItem: BaseFavorite, newItem: BaseFavorite): Boolean {
        return oldItem == newItem
    }

}
