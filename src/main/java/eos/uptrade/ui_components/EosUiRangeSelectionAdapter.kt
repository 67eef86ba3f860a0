/*
 * Runs a grid of text cells where the first tap sets a start, the second sets a later end, and the
 * cells between them are styled as a range. The click listeners set in getView call itemClicked.
 * It then uses selectItem, switchSelection, removeAll or handleRangeBackground, depending on how
 * many endpoints currentItems holds. internalSelection holds every selected position and is
 * exposed read-only as currentSelection. The parent group's child indexes are used directly as
 * adapter positions.
 */
package eos.uptrade.ui_components

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.iterator
import androidx.recyclerview.widget.RecyclerView
import eos.uptrade.ui_components.utility.EosUiViewUtilities
import eos.uptrade.ui_components.utility.getColorStateListFromAttr

class EosUiRangeSelectionAdapter(
    private val context: Context,
    private val values: List<CharSequence>,
    private val preSelectPosition1: Int?,
    private val preSelectPosition2: Int?
) : BaseAdapter() {

    /**
     * itemClicked ignores taps while this is false; EosUiRangePicker.setEnabled sets it.
     */
    var isEnabled = true

    // currently focused items (maximal allowed value: 2)
    private var currentItems = mutableListOf<Int>()
    private val internalSelection = mutableListOf<Int>()
    /**
     * This is a live read-only view of internalSelection: one position after the first tap, the
     * whole inclusive range after the second.
     */
    val currentSelection: List<Int> = java.util.Collections.unmodifiableList(internalSelection)

    /**
     * Each preselection fires only once, even though getView runs again whenever a cell is
     * rebound.
     */
    private var isPos1PreSelected = false
    private var isPos2PreSelected = false

    private fun handleFontColor(white: Boolean, view: TextView?) {
        val colorStateList = context.getColorStateListFromAttr(if (white) R.attr.eosUiColorWhite else R.attr.eosUiColorFontPrimary)
        view?.setTextColor(colorStateList)
    }

    /**
     * Needs exactly two endpoints in currentItems, the first lower. For example, endpoints 2 and 5
     * give a selection of [2, 3, 4, 5]: child 2 gets the start drawable, child 5 the end drawable,
     * and children 3 and 4 the primary100 color.
     */
    private fun handleRangeBackground(group: ViewGroup) {
        internalSelection.clear()
        internalSelection.addAll(currentItems[0]..currentItems[1])
        group.iterator().withIndex().forEach { (index, view) ->
            if (index >= currentItems[0] && index <= currentItems[1]) {
                // Draw beginning or end of group
                if (index == currentItems[0]) {
                    view.background = ContextCompat.getDrawable(context, R.drawable.eos_ui_range_selection_background_start)
                } else if (index == currentItems[1]) {
                    view.background = ContextCompat.getDrawable(context, R.drawable.eos_ui_range_selection_background_end)
                } else {
                    view.setBackgroundColor(EosUiViewUtilities.getColorFromAttr(context, R.attr.eosUiColorPrimary100))
                }
            }
        }
    }

    /**
     * With no endpoint, the tap becomes the start. With one, an earlier tap moves the start there,
     * a later tap becomes the end, and a tap on the start does nothing. With two, everything is
     * cleared and the tap begins a new range.
     */
    private fun itemClicked(position: Int, holder: RangeHolder, group: ViewGroup) {
        if (!isEnabled) return
        when {
            currentItems.isEmpty() -> {
                selectItem(position, holder)
            }
            currentItems.size == 1 -> {
                if (position < currentItems[0]) {
                    switchSelection(currentItems[0], position, group)
                } else {
                    if (position != currentItems[0]) {
                        selectItem(position, holder)
                        handleRangeBackground(group)
                    }
                }
            }
            currentItems.size > 1 -> {
                // reset
                removeAll(group)
                selectItem(position, holder)
            }
        }
    }

    /**
     * Restores every child to the unselected look. currentItems.remove(index) removes by value, so
     * it drops any endpoint equal to a child index.
     */
    private fun removeAll(group: ViewGroup) {
        group.iterator().withIndex().forEach { (index, view) ->
            view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            view.background = null
            RangeHolder(view).text.background = ContextCompat.getDrawable(context, R.drawable.eos_ui_range_selection)
            handleFontColor(false, RangeHolder(view).text)
            currentItems.remove(index)
        }
    }

    private fun removeItem(position: Int, holder: RangeHolder) {
        currentItems.remove(position)
        handleFontColor(false, holder.text)
        holder.text.background = ContextCompat.getDrawable(context, R.drawable.eos_ui_range_selection)
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        holder.itemView.background = null
    }

    /**
     * Appends to currentItems but resets internalSelection to this one position;
     * handleRangeBackground widens it later.
     */
    private fun selectItem(position: Int, holder: RangeHolder) {
        currentItems.add(position)
        internalSelection.clear()
        internalSelection.add(position)
        handleFontColor(true, holder.text)
        holder.text.background =
            ContextCompat.getDrawable(context, R.drawable.eos_ui_range_selection_enabled)!!.apply {
                setTint(EosUiViewUtilities.getColorFromAttr(context, R.attr.colorPrimary))
            }
    }

    /**
     * For example, a start of 4 and a tap on 1 leave currentItems as [1].
     */
    private fun switchSelection(oldPosition: Int, newPosition: Int, group: ViewGroup) {
        val oldView = group.getChildAt(oldPosition)
        removeItem(oldPosition, RangeHolder(oldView))
        val newView = group.getChildAt(newPosition)
        selectItem(newPosition, RangeHolder(newView))
    }

    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): Any {
        return values[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The click listener is set again on every bind, so a reused cell reports its current
     * position.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: RangeHolder
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.eos_ui_range_selection, parent, false)
            holder = RangeHolder(view).apply {
                val foreground = view.findViewById<View>(R.id.eos_ui_range_selection_cell_text_foreground) as TextView
                text = foreground
            }
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as RangeHolder
        }
        holder.text.text = values[position]
        view.setOnClickListener {
            itemClicked(position, holder, parent)
        }

        // A preselection is applied as a simulated tap, so the first of the two preselected
        // positions to be bound becomes the start.
        if ((preSelectPosition1 != null) || (preSelectPosition2 != null)) {
            if (!isPos1PreSelected && preSelectPosition1 != null && position == preSelectPosition1) {
                view.callOnClick()
                isPos1PreSelected = true
            }
            if (!isPos2PreSelected && preSelectPosition2 != null && position == preSelectPosition2) {
                view.callOnClick()
                // This view may not yet be a child of the parent, so it gets the end drawable
                // directly.
                view.background = ContextCompat.getDrawable(context, R.drawable.eos_ui_range_selection_background_end)
                isPos2PreSelected = true
            }
        }
        return view
    }

    private inner class RangeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var text: TextView = itemView.findViewById<View>(R.id.eos_ui_range_selection_cell_text_foreground) as TextView
    }

}
