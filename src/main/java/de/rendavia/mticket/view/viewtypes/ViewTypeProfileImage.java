/*
 * Shows a profile image as the avatar of its row and can hand out the image as PNG bytes through
 * getData. The bitmap is kept apart from the field's string value. putJsonValue sends only that
 * string, as the base class does, and does so unless setPutJsonValue(false) was called.
 */
package de.rendavia.mticket.view.viewtypes;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;

import com.google.gson.JsonObject;

import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.AvatarData;
import eos.uptrade.ui_components.EosUiListItem;

import java.io.ByteArrayOutputStream;

/**
 * A profile image (a ticket user's), shown as the row's avatar; its data is the image as PNG.
 * It goes into the request JSON only when setPutJsonValue(true).
 */
public class ViewTypeProfileImage extends ViewType {

    private Bitmap mBitmap;
    private boolean mPutJsonValue = true;
    private EosUiViewHolderListItem mHolder;

    public ViewTypeProfileImage(LayoutFieldManager lfm) {
        super(lfm);
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        mHolder = new EosUiViewHolderListItem(new EosUiListItem(getContext(), null, R.attr.eosUiListItemAvatarSelectionStyle));
        mHolder.setHeadlineText(content.getLabel());
        return mHolder;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // Without a row or an avatar view, the bitmap is only stored for getData.
        if (mHolder != null && mHolder.getView().getAvatarView() != null) {
            mHolder.getView().getAvatarView().setAvatarData(new AvatarData.Image(new BitmapDrawable(getContext().getResources(), bitmap)));
        }
    }

    public byte[] getData() {
        if (mBitmap == null) {
            // No bitmap means no data, rather than an empty array.
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public void setPutJsonValue(boolean putJsonValue) {
        mPutJsonValue = putJsonValue;
    }

    @Override
    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
        if (mPutJsonValue) {
            super.putJsonValue(container, forServerRequest, saveToFavorites);
        }
    }
}
