/*
 * Shows TConnectServer entries in a RecyclerView, each as a bordered EosUiListItem with the
 * server's logo and label, and reports taps to an OnTConnectServerClickListener. A tap goes from
 * the row's click listener through the adapter's onClick to that listener. The adapter registers
 * itself with TickeosLibraryInternal for resource download events when constructed, and it redraws
 * all rows when a download run finishes so that logos fetched later appear. destroy must be called
 * to unregister it.
 */
package de.rendavia.mticket.fragment.login;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.TickeosLibraryResourceDownloadListener;
import de.rendavia.mticket.internal.TickeosLibraryInternal;
import de.rendavia.mticket.model.resource.Resource;
import de.rendavia.mticket.model.tconnect.TConnectServer;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

import java.io.File;
import java.util.List;

public class TConnectServerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements TickeosLibraryResourceDownloadListener, ItemClickCallback {

  /**
   * May be null, and then getItemCount reports zero rows; the list is kept by reference, so
   * outside changes show after a notify.
   */
  private final List<TConnectServer> mTConnectServerList;
  private final OnTConnectServerClickListener mListener;

  public TConnectServerListAdapter(
      List<TConnectServer> tConnectServerList,
      OnTConnectServerClickListener listener) {
    mTConnectServerList = tConnectServerList;
    mListener = listener;
    TickeosLibraryInternal.addResourceDownloadListener(this);
  }

  public void destroy() {
    TickeosLibraryInternal.removeResourceDownloadListener(this);
  }

  @Override
  public int getItemCount() {
    return mTConnectServerList != null ? mTConnectServerList.size() : 0;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    // The item is read before the holder type check, and holders that do not implement
    // TConnectServerViewHolderInterface are left unbound.
    TConnectServer tConnectServer = mTConnectServerList.get(position);
    if (!(holder instanceof TConnectServerViewHolderInterface)) {
      return;
    }
    ((TConnectServerViewHolderInterface) holder).bind(this, tConnectServer);
  }

  @Override
  public void onClick(TConnectServer tConnectServer) {
    mListener.onTConnectServerClick(tConnectServer);
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    EosUiListItem eosUiListItem
        = new EosUiListItem(parent.getContext(), null, R.attr.eosUiListItemIconImageStyle);
    eosUiListItem.setHasBorder(true);
    eosUiListItem.setLayoutParams(
        new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    return new TConnectServerViewHolder(eosUiListItem);
  }

  @Override
  public void onResourceDownloaded(Resource resource, File resourceFile) {
    // no-op
  }

  @Override
  public void onResourceDownloadFinished(boolean success) {
    // Runs whether or not the download succeeded; rebinding every row makes each bind look up its
    // logo drawable again.
    notifyDataSetChanged();
  }

  public interface OnTConnectServerClickListener {
    void onTConnectServerClick(TConnectServer tConnectServer);
  }

  public static class TConnectServerViewHolder extends RecyclerView.ViewHolder
      implements TConnectServerViewHolderInterface {

    private final EosUiListItem mTConnectServerLayout;

    TConnectServerViewHolder(@NonNull View view) {
      super(view);
      mTConnectServerLayout = (EosUiListItem) view;
    }

    @Override
    public void bind(ItemClickCallback listener, final TConnectServer tConnectServer) {
      String logoIdentifier = tConnectServer.getLogoResourceIdentifier();
      Drawable logoDrawable =
          TickeosLibraryInternal
              .getDrawableByIdentifier(mTConnectServerLayout.getContext(), logoIdentifier);

      // When no drawable is found for the logo identifier, a generic person icon is used.
      if (logoDrawable == null) {
        logoDrawable =
            ContextCompat.getDrawable(
                mTConnectServerLayout.getContext(), R.drawable.eos_ui_ic_person);
      }

      // The left icon view may be absent, and then only the headline and click listener are set.
      if (mTConnectServerLayout.getLeftIconView() != null) {
        mTConnectServerLayout.getLeftIconView().setIconDrawable(logoDrawable);
      }
      mTConnectServerLayout.setHeadlineText(tConnectServer.getLabel());
      // The lambda captures this row's server, so a recycled holder gets a new listener on each
      // bind.
      mTConnectServerLayout.setOnClickListener(v -> listener.onClick(tConnectServer));
    }


  }

  interface TConnectServerViewHolderInterface {

    void bind(ItemClickCallback listener, TConnectServer server);

  }

}
