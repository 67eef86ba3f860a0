/*
 * Shows backends in a RecyclerView, each as a row built in code rather than inflated: a section
 * title above a selectable list item. Lists passed to submitList are diffed with
 * BackendDiffCallback. Each bound row is checked when its name matches the active backend, and a
 * tap hands its backend to the callback given at construction.
 */
package de.rendavia.mticket.fragment.backend

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.backend.structure.Backend
import de.rendavia.mticket.helper.Helper
import de.tickeos.mobile.android.R

import eos.uptrade.ui_components.EosUiListItem

/**
 * This is a [ListAdapter] to present myTicket backends.
 *
 * @see Backend
 * @see BackendViewHolder
 */
class BackendListAdapter(
    private val onClick: BackendListItemCallback,
) : ListAdapter<Backend, RecyclerView.ViewHolder>(BackendDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every holder comes from from(), so the cast in onBindViewHolder always holds; the bound
        // reference forwards taps to the callback's onClick.
        return BackendViewHolder.from(parent, onClick::onClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BackendViewHolder
        holder.bind(getItem(position))
    }

    private class BackendViewHolder(
        private val view: LinearLayout,
        private val onClick: (Backend) -> Unit,
    ) :
        RecyclerView.ViewHolder(view) {

        fun bind(item: Backend) {
            // Child 0 is the title TextView added first in from(). It shows only for
            // live-environment backends in multibackend builds and is otherwise GONE, so it takes
            // no space.
            val title = (view.getChildAt(0) as TextView).also {
                it.text = item.displayName
                with(it) {
                    it.visibility = if (item.isLiveEnvironment && Helper.isMultibackend())
                        View.VISIBLE
                    else
                        View.GONE
                }
            }
            val listItem = (view.getChildAt(1) as EosUiListItem).also {
                it.headlineText = item.displayName
                // Matching is by display name, so two backends sharing a name would both show as
                // checked.
                it.isChecked = BackendManager.getActiveBackend().displayName == item.displayName;
                // Rebinding replaces the listener, so a recycled row reports the backend it
                // currently shows.
                it.setOnClickListener {
                    onClick.invoke(item)
                }
            }
        }

        companion object {
            fun from(parent: ViewGroup, onClick: (Backend) -> Unit): BackendViewHolder {
                val layout = LinearLayout(parent.context).apply {
                    layoutParams = MarginLayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                        // The horizontal margin goes on both sides and the vertical one only
                        // below, so rows are spaced without a gap above the first.
                        val margin = parent.resources.getDimension(R.dimen.eos_ms_eos_default_list_item_margin_horizontal).toInt()
                        setMargins(margin, 0, margin, parent.resources.getDimension(R.dimen.eos_ms_eos_default_list_item_margin_vertical).toInt())
                    }
                    orientation = LinearLayout.VERTICAL
                }
                layout.addView(
                    TextView(parent.context, null, R.attr.eosUiTextHeadlineStyle)
                        .apply {
                            TextViewCompat.setTextAppearance(this, R.style.EosUiTextAppearance_Title3)
                            // setPadding takes pixels, so 32 is not scaled by screen density.
                            val padding = 32
                            setPadding(0, padding, 0, padding)
                        }
                )
                layout.addView(
                    EosUiListItem(parent.context, null, R.attr.eosUiListItemIconSelectionStyle)
                        .apply {
                            hasBorder = true
                            // The icon is set only when the style provides a left icon view.
                            if (leftIconView != null) {
                                leftIconView!!.setIconDrawableRes(R.drawable.eos_ui_ic_cart)
                            }
                        }
                )
                return BackendViewHolder(layout, onClick)
            }
        }
    }
}
