/*
 * Lists the user's stored season tickets in a RecyclerView and lets each be edited or deleted.
 * Each row is an EosUiListItem that SeasonTicketViewHolder fills with the ticket's name, a
 * description built from its config and mProducts, and an ID-card icon. A tap loads the ticket's
 * product and opens StorableProductFragment, but only if that product identifier appears in
 * mProducts. A long press asks for confirmation and then deletes the entry from customer storage.
 * mSeasonTickets is both the displayed data and the list changed by deletion, and
 * EmptyListCallback is told when it runs empty.
 */
package de.rendavia.mticket.fragment.seasonticketmanagement;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.CustomErrorDialog;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductDescriptionAssembler;
import de.rendavia.mticket.model.seasonticket.SeasonTicket;
import de.rendavia.mticket.peer.product.ProductRepository;
import de.rendavia.mticket.peer.product.StorableProductRepository;
import de.rendavia.mticket.peer.storage.DeleteStorageCallback;
import de.rendavia.mticket.request.HttpResponseStatus;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

import java.util.List;

class SeasonTicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host implements this to switch to its empty state after the last ticket has been
     * deleted.
     */
    interface EmptyListCallback {

        void showEmptyView();
    }

    private final BaseFragment mFragment;
    private final Context mContext;
    /**
     * Held by reference, not copied, so a deletion also removes the ticket from the caller's list.
     */
    private final List<SeasonTicket> mSeasonTickets;
    /**
     * May be null; isProductExisting then treats every ticket as having no product, so no row is
     * tappable.
     */
    private final List<BaseProduct> mProducts;
    private final EmptyListCallback mEmptyListCallback;

    public SeasonTicketAdapter(BaseFragment fragment, List<SeasonTicket> seasonTickets, List<BaseProduct> products, EmptyListCallback emptyListCallback) {
        mFragment = fragment;
        // The context is taken once here, so the fragment must be attached when the adapter is
        // built.
        mContext = fragment.getContext();
        mSeasonTickets = seasonTickets;
        mProducts = products;
        mEmptyListCallback = emptyListCallback;
    }

    private void deleteItem(SeasonTicket seasonTicket) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The ticket's name is put into the confirmation text; only the delete button goes on to
        // deleteSeasonTicket.
        builder.setMessage(String.format(mContext.getString(R.string.eos_ms_tickeos_seasonticket_confirm_delete_message), seasonTicket.getConfig().getSeasonTicketName()));
        builder.setPositiveButton(mContext.getString(R.string.eos_ms_dialog_delete), (dialog, which) -> deleteSeasonTicket(seasonTicket, dialog, which));
        builder.setNegativeButton(mContext.getString(R.string.eos_ms_dialog_cancel), null);
        builder.create().show();
    }


    private void editItem(SeasonTicket seasonTicket) {
        // The product is fetched again by its identifier rather than taken from mProducts; on
        // failure an error dialog is shown and no screen opens.
        ProductRepository productRepository = new StorableProductRepository(mContext);
        productRepository.getProduct(seasonTicket.getConfig().getProductIdentifier(), new ProductRepository.ProductRepositoryCallback<BaseProduct>() {
            @Override
            public void onProductError(@NonNull HttpResponseStatus responseStatus) {
                AlertDialog.Builder alertDialogBuilder = CustomErrorDialog.build(mContext, responseStatus);
                alertDialogBuilder.create().show();
            }

            @Override
            public void onProductLoaded(@NonNull BaseProduct product) {
                // Product, season ticket config and guid are passed on so StorableProductFragment
                // edits this stored entry.
                final Bundle args = new Bundle();
                args.putParcelable(StorableProductFragment.ARG_PRODUCT, product);
                args.putParcelable(StorableProductFragment.ARG_SEASON_TICKET_CONFIG,  seasonTicket.getConfig());
                args.putString(StorableProductFragment.ARG_GUID,  seasonTicket.getGuid());
                Fragment fragment = new StorableProductFragment();
                fragment.setArguments(args);
                mFragment.getEosFragmentManager().performFragmentTransaction(fragment, "ProductFragment");
            }
        });
    }

    /**
     * Compares product identifiers one by one and returns on the first match; a null list gives
     * false.
     */
    private boolean isProductExisting(SeasonTicket seasonTicket) {
        if (mProducts == null) {
            return false;
        } else {
            for (BaseProduct baseProduct : mProducts) {
                if (baseProduct.getProductIdentifier().equals(seasonTicket.getConfig().getProductIdentifier())) {
                    return true;
                }
            }
            return false;
        }
    }

    private void deleteSeasonTicket(SeasonTicket seasonTicket, DialogInterface dialog, int which) {
        // Removes the entry stored under "season_ticket" with this ticket's guid.
        TickeosLibrary.deleteFromCustomerStorage(mContext, "season_ticket", seasonTicket.getGuid(), new DeleteStorageCallback() {
            @Override
            public void onDeleted(int executionMode) {
                // The local list loses the ticket only when the execution mode is 1; the list is
                // redrawn in every case.
                if (executionMode == 1) {
                    mSeasonTickets.remove(seasonTicket);
                }
                notifyDataSetChanged();
                // Once no tickets remain, the host is told to show its empty view.
                if (mSeasonTickets.isEmpty()) {
                    mEmptyListCallback.showEmptyView();
                }
            }

            @Override
            public void onError(@NonNull HttpResponseStatus responseStatus) {
                AlertDialog.Builder alertDialogBuilder = CustomErrorDialog.build(mContext, responseStatus);
                alertDialogBuilder.create().show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mSeasonTickets.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Listeners are set again on every bind because rows are recycled; clearing the click
        // listener stops a reused row from opening the product of a ticket it showed before.
        SeasonTicket seasonTicket = mSeasonTickets.get(position);
        ((SeasonTicketViewHolder) holder).bind(seasonTicket);

        if (isProductExisting(seasonTicket)) {
            holder.itemView.setOnClickListener(view -> editItem(seasonTicket));
        } else {
            holder.itemView.setOnClickListener(null);
        }
        // Returning true consumes the long press.
        holder.itemView.setOnLongClickListener(view -> {
            deleteItem(seasonTicket);
            return true;
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is built in code with the icon list item style, full width and as tall as its
        // content.
        EosUiListItem view = new EosUiListItem(parent.getContext(), null, R.attr.eosUiListItemIconImageStyle);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        return new SeasonTicketViewHolder(view);
    }

    private class SeasonTicketViewHolder extends RecyclerView.ViewHolder {
        /**
         * Long descriptions are cut to five subtitle lines.
         */
        private static final int MAX_SUBTITLE_LINES = 5;

        EosUiListItem eosUiListItem;

        public SeasonTicketViewHolder(View view) {
            super(view);
            eosUiListItem = (EosUiListItem) view;
        }

        private String getDescription(SeasonTicket seasonTicket) {
            return ProductDescriptionAssembler.getDescription(mContext, seasonTicket.getConfig(), mProducts);
        }

        public void bind(SeasonTicket seasonTicket) {
            eosUiListItem.setHeadlineText(seasonTicket.getConfig().getSeasonTicketName());

            String description = getDescription(seasonTicket);
            eosUiListItem.setSubtitleText(description);

            eosUiListItem.setSubtitleMaxLines(MAX_SUBTITLE_LINES);

            eosUiListItem.getLeftIconView().setIconDrawable(ContextCompat.getDrawable(eosUiListItem.getContext(), R.drawable.eos_ui_ic_idcard));
            eosUiListItem.getLeftIconView().setType(2);
        }
    }
}
