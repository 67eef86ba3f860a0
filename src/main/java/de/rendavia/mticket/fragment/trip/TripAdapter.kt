/*
 * RecyclerView adapter that renders the trip rows built by the use case. getItemViewType maps each
 * element subclass to a numeric type. onCreateViewHolder builds the matching holder in code,
 * without layout inflation. onBindViewHolder then dispatches by holder class and casts the element
 * to the subclass that holder expects. Ticket rows route any screen they open through showFragment
 * and forward claims to claimTicketCallback. List updates are diffed with TripAdapterDiffCallback.
 */
package de.rendavia.mticket.fragment.trip

import android.graphics.Typeface
import android.os.Build
import android.view.ViewGroup

import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import de.rendavia.mticket.buyticket.product.ExternalProductFragment
import de.rendavia.mticket.buyticket.product.ProductFragment
import de.rendavia.mticket.fragment.receipt.ReceiptFragment
import de.rendavia.mticket.fragment.ticketlist.TicketRowHelper
import de.rendavia.mticket.fragment.ticketlist.TicketViewHolderCallback
import de.rendavia.mticket.ticket.ClaimTicketCallback
import de.tickeos.mobile.android.R

import eos.uptrade.ui_components.EosUiText
import eos.uptrade.ui_components.EosUiTicket

class TripAdapter(
    private val showFragment: (fragment: Fragment) -> Unit,
    private val claimTicketCallback: ClaimTicketCallback,
) : ListAdapter<TripTicketListElement, RecyclerView.ViewHolder>(TripAdapterDiffCallback()) {

    /**
     * Any holder that is not one of the two title kinds is cast to TripTicketViewHolder, which
     * holds only while onCreateViewHolder creates just these three holder classes.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TripTitleViewHolder -> holder.bind(getItem(position))
            is TripInvalidTitleViewHolder -> holder.bind(getItem(position))
            else -> (holder as TripTicketViewHolder).bind(getItem(position), claimTicketCallback)
        }
    }

    /**
     * Every element other than the two title kinds, Ticket included, maps to -1, which the else
     * branch of onCreateViewHolder turns into a ticket holder.
     */
    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TripTicketListElement.Title -> 0
            is TripTicketListElement.InvalidTitle -> 1
            else -> -1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> TripTitleViewHolder.from(parent)
            1 -> TripInvalidTitleViewHolder.from(
                parent = parent,
            )

            else -> TripTicketViewHolder.from(parent, showFragment)
        }
    }

    private class TripTitleViewHolder(private val view: EosUiText) :
        RecyclerView.ViewHolder(view) {

        fun bind(element: TripTicketListElement) {
            // The cast holds because only view type 0, produced by Title elements, creates this
            // holder.
            view.text = (element as TripTicketListElement.Title).title
        }

        companion object {

            fun from(parent: ViewGroup): TripTitleViewHolder {
                val context = parent.context
                val textView = EosUiText(context).apply {
                    TextViewCompat.setTextAppearance(this, R.style.EosUiTextAppearance_Headline1)
                    // Typeface.create with a numeric weight exists only from API 28. Weight 200
                    // lightens the headline, while older devices keep the weight set by the text
                    // appearance.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        typeface = Typeface.create(typeface, 200, false)
                    }
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    // Uses the same padding dimensions as the ticket rows so the title lines up
                    // with them; getDimension returns pixels as a float, truncated by toInt.
                    setPadding(
                        parent.context.resources
                            .getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical)
                            .toInt(),
                    )
                }
                return TripTitleViewHolder(textView)
            }
        }
    }

    /**
     * Header above the expired tickets; unlike the trip title it keeps EosUiText's default text
     * appearance.
     */
    private class TripInvalidTitleViewHolder(private val view: EosUiText) :
        RecyclerView.ViewHolder(view) {

        fun bind(element: TripTicketListElement) {
            // The element carries a string resource id, which setText(int) resolves at bind time.
            view.setText((element as TripTicketListElement.InvalidTitle).invalidStringRes)
        }

        companion object {

            /**
             * Create the title view and return holder.
             *
             * @param parent ViewGroup instance which contains the new View
             * @return New instance of {@link TripInvalidTitleViewHolder}
             */
            fun from(
                parent: ViewGroup,
            ): TripInvalidTitleViewHolder {
                val context = parent.context
                val textView = EosUiText(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    setPadding(
                        parent.context.resources
                            .getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical)
                            .toInt(),
                    )
                }
                return TripInvalidTitleViewHolder(textView)
            }
        }
    }

    class TripTicketViewHolder(
        private val ticketElement: EosUiTicket,
        private val showFragment: (Fragment) -> Unit,
    ) : RecyclerView.ViewHolder(ticketElement) {

        /**
         * Rendering is delegated to TicketRowHelper. The anonymous callback funnels the receipt,
         * product and external product screens into the single showFragment lambda.
         */
        fun bind(item: TripTicketListElement, claimTicketCallback: ClaimTicketCallback) {
            TicketRowHelper.updateViewHolder(
                ticketElement.context,
                ticketElement = ticketElement,
                baseTicketMeta = (item as TripTicketListElement.Ticket).baseTicketMeta,
                origin = "TripElement",
                callback = { ticketMeta -> claimTicketCallback.onClaimTicket(ticketMeta) },
                ticketViewHolderCallback = object : TicketViewHolderCallback {
                    override fun showReceiptFragment(fragment: ReceiptFragment) {
                        showFragment(fragment)
                    }

                    override fun showProductFragment(fragment: ProductFragment) {
                        showFragment(fragment)
                    }

                    override fun showExternalProductFragment(fragment: ExternalProductFragment) {
                        showFragment(fragment)
                    }

                    // Left empty, so a saved favorite causes no change in this list.
                    override fun onFavoriteSavedSuccess() {
                    }
                },
            )
        }

        companion object {

            /**
             * Create the ticket view and return holder.
             *
             * @param parent ViewGroup instance which contains the new View
             * @return New instance of [TripTicketViewHolder]
             */
            fun from(
                parent: ViewGroup,
                showFragment: (fragment: Fragment) -> Unit,
            ): TripTicketViewHolder {
                val context = parent.context

                // Full width, with the same padding dimensions as the title rows so all rows share
                // one horizontal inset.
                val ticket = EosUiTicket(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    setPadding(
                        parent.context.resources
                            .getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal)
                            .toInt(),
                        parent.resources.getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical)
                            .toInt(),
                    )
                }

                return TripTicketViewHolder(ticket, showFragment)
            }
        }
    }
}
