/*
 * Adapts a list of BaseModel items for a RecyclerView where every row, trip or ticket, is the same
 * EosUiTicket card. Binding hands the card to TripRowHelper for Trip items and to TicketRowHelper
 * for all others, together with the tracking name and the callbacks given to the constructor.
 * mItems is kept by reference, so after changing the list its owner has to call the adapter's
 * notify methods for the rows to update.
 */
package de.rendavia.mticket.fragment.ticketlist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.model.BaseModel;
import de.rendavia.mticket.model.ticket.BaseTicketMeta;
import de.rendavia.mticket.model.trip.Trip;
import de.rendavia.mticket.ticket.ClaimTicketCallback;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiTicket;

import java.util.List;

import kotlin.Unit;

/**
 * Tickets and trips of a ticket list page, each as a ticket card. The list is the page's own
 * instance, which it refills in place.
 */
public class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.ViewHolder> {
    /**
     * The two view types keep trip and ticket cards in separate recycling pools, although
     * onCreateViewHolder builds the same view for both.
     */
    private static final int TYPE_TICKET = 0;
    private static final int TYPE_TRIP = 1;

    private final List<BaseModel> mItems;
    private final String mTrackingViewName;
    private final TicketViewHolderCallback mTicketViewHolderCallback;
    private final ClaimTicketCallback mClaimTicketCallback;
    private final TripViewHolderCallback mTripViewHolderCallback;

    public TicketListAdapter(List<BaseModel> items, String trackingViewName, TicketViewHolderCallback ticketViewHolderCallback,
                             ClaimTicketCallback claimTicketCallback, TripViewHolderCallback tripViewHolderCallback) {
        mItems = items;
        mTrackingViewName = trackingViewName;
        mTicketViewHolderCallback = ticketViewHolderCallback;
        mClaimTicketCallback = claimTicketCallback;
        mTripViewHolderCallback = tripViewHolderCallback;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position) instanceof Trip ? TYPE_TRIP : TYPE_TICKET;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        EosUiTicket ticket = new EosUiTicket(parent.getContext());
        ticket.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // getDimension returns pixels as a float; the cast drops the fraction, so 15.75 becomes
        // 15.
        int horizontal = (int) parent.getResources().getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_horizontal);
        int vertical = (int) parent.getResources().getDimension(R.dimen.eos_ms_eos_ticket_list_ticket_padding_vertical);
        ticket.setPadding(horizontal, vertical, horizontal, vertical);
        return new ViewHolder(ticket);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BaseModel item = mItems.get(position);
        // Every item that isn't a Trip must be a BaseTicketMeta, or the cast throws a
        // ClassCastException.
        if (item instanceof Trip) {
            TripRowHelper.updateViewHolder(holder.ticket.getContext(), holder.ticket, (Trip) item, mTrackingViewName,
                    mTripViewHolderCallback);
        } else {
            TicketRowHelper.INSTANCE.updateViewHolder(holder.ticket.getContext(), holder.ticket, (BaseTicketMeta) item,
                    mTrackingViewName, meta -> {
                        mClaimTicketCallback.onClaimTicket(meta);
                        return Unit.INSTANCE;
                    }, mTicketViewHolderCallback);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * The card is both the item view and the target of binding.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final EosUiTicket ticket;

        ViewHolder(EosUiTicket ticket) {
            super(ticket);
            this.ticket = ticket;
        }
    }
}
