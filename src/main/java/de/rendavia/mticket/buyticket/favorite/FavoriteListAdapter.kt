/*
 * Shows favorites in a RecyclerView, each as an EosUiListItem built in code instead of inflated
 * from a layout. ListAdapter diffs each submitted list with BaseFavoriteDiffCallback.
 * onCreateViewHolder makes holders that carry the click callbacks, and bind fills in each item's
 * text and icon and attaches its listeners.
 */
package de.rendavia.mticket.buyticket.favorite

import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import de.rendavia.mticket.model.SummaryResult
import de.rendavia.mticket.model.product.BaseFavorite
import de.tickeos.mobile.android.R
import eos.uptrade.ui_components.EosUiListItem

class FavoriteListAdapter(
    private val onClick: FavoriteListItemCallback,
    private val onLongClick: (BaseFavorite, Int) -> Boolean
) : ListAdapter<BaseFavorite, RecyclerView.ViewHolder>(BaseFavoriteDiffCallback()) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder and the adapter has a single view type, so
        // this cast always holds.
        val favorite = getItem(position)
        (holder as FavoriteListItemViewHolder).bind(favorite, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        FavoriteListItemViewHolder.from(parent, onClick::onClick, onLongClick)

    private class FavoriteListItemViewHolder(
        private val view: EosUiListItem,
        private val onClick: (BaseFavorite) -> Unit,
        private val onLongClick: (BaseFavorite, Int) -> Boolean
    ) : RecyclerView.ViewHolder(view) {

        fun bind(item: BaseFavorite, position: Int) {
            with(view) {
                headlineText = item.favoriteName
                val summaryResult = SummaryResult.fromBaseFavorite(item)
                // The subtitle is left empty when no summary can be derived for the favorite.
                subtitleText = summaryResult?.summaryString
                leftIconView?.iconDrawable =
                    ContextCompat.getDrawable(
                        context, R.drawable.eos_ui_ic_ticket
                    )

                // The listeners are set again on each bind, replacing those of the item this
                // recycled view showed before.
                setOnClickListener {
                    onClick(item)
                }

                // This Boolean is the long-click listener's return value, which tells Android
                // whether the press was consumed.
                setOnLongClickListener {
                    onLongClick(item, position)
                }
            }
        }

        companion object {
            fun from(
                parent: ViewGroup,
                onClick: (BaseFavorite) -> Unit,
                onLongClick: (BaseFavorite, Int) -> Boolean
            ): FavoriteListItemViewHolder {
                // With a null attribute set, all styling comes from the icon-label style
                // attribute.
                val view = EosUiListItem(
                    parent.context,
                    null,
                    R.attr.eosUiListItemIconLabelStyle
                ).apply {
                    id
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                return FavoriteListItemViewHolder(view, onClick, onLongClick)
            }
        }
    }
}
