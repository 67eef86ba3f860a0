/*
 * Loads the season tickets of the customer storage each time the fragment starts and shows them in
 * a list, with an empty view when there are none. onStart asks TickeosLibrary for the storage
 * through a callback. The callback turns each storage item into a SeasonTicket and collects the
 * product identifiers of their configs. It then looks those products up in the database and hands
 * tickets and products to a new SeasonTicketAdapter, which also gets this fragment as its
 * EmptyListCallback.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;
import de.rendavia.mticket.model.seasonticket.SeasonTicket;
import de.rendavia.mticket.model.storage.StorageItem;
import de.rendavia.mticket.peer.product.ProductPeer;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's season tickets from the customer storage "season_ticket": a tap edits one (when
 * its product is in the catalogue), a long press deletes it.
 */
public class SeasonTicketManagementFragment extends BaseFragment implements SeasonTicketAdapter.EmptyListCallback {
    public static final String TAG = "SeasonTicketManagementFragment";

    private RecyclerView mList;
    private View mEmptyView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.eos_ms_tickeos_fragment_seasonticket_management, container, false);
        mList = view.findViewById(R.id.season_ticket_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mEmptyView = view.findViewById(R.id.season_ticket_empty);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new adapter is built on every start, so returning to the screen reads the storage
        // again.
        TickeosLibrary.getFromCustomerStorage(requireContext(), SeasonTicket.STORAGE_NAME, storage -> {
            List<SeasonTicket> seasonTickets = new ArrayList<>();
            List<ProductIdentifier> identifiers = new ArrayList<>();
            // A null storage gives empty lists, which ends with the empty view shown.
            if (storage != null) {
                for (StorageItem item : storage.getStorageItems()) {
                    SeasonTicket seasonTicket = SeasonTicket.fromStorageItem(item);
                    // Items that fromStorageItem can't turn into a season ticket come back as null
                    // and are skipped. Each kept ticket adds exactly one identifier, so both lists
                    // stay the same length.
                    if (seasonTicket != null) {
                        seasonTickets.add(seasonTicket);
                        identifiers.add(seasonTicket.getConfig().getProductIdentifier());
                    }
                }
            }
            // The callback may arrive after the fragment lost its context; then nothing is shown
            // and the database is not queried.
            if (getContext() == null) {
                return;
            }
            List<BaseProduct> products = new ProductPeer(DatabaseProvider.getInstance(getContext()))
                    .getProductsFromProductIds(identifiers);
            mList.setAdapter(new SeasonTicketAdapter(this, seasonTickets, products, this));
            // Set both ways, because a view state from an earlier start would otherwise stay.
            mEmptyView.setVisibility(seasonTickets.isEmpty() ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void showEmptyView() {
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setupNavigation() {
        getNavigationController().setHeadline(R.string.eos_ms_tickeos_seasonticket_title);
        getNavigationController().hideButton();
    }
}
