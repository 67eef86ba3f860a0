/*
 * Read-only row with a credits icon. It shows the field label as headline and the credit text as
 * label. The text comes from the content's "text" entry at creation and from mode-1 updates later,
 * and is rendered as HTML when the field is marked HTML.
 */
package de.rendavia.mticket.view.viewtypes;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.google.gson.JsonElement;
import de.rendavia.mticket.common.GsonUtils;
import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiListItem;

public class ViewTypeCreditAmount extends ViewTypeDisplayText {

    private final static String TAG = "ViewTypeCreditAmount";

    private EosUiViewHolderListItem mViewHolder;
    private static final String TEXT = "text";

    public ViewTypeCreditAmount(LayoutFieldManager lfm) {
        super(lfm);
    }

    @NonNull
    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, @NonNull BaseLayoutField content) {
        EosUiListItem view = new EosUiListItem(getContext(), null,
                R.attr.eosUiListItemIconLabelStyle);
        mViewHolder = new EosUiViewHolderListItem(view);
        mViewHolder.setHeadlineText(content.getLabel());
        // The "text" entry may be missing or JSON null; in both cases the label stays unset.
        if (content.getContent().has(TEXT)) {

            JsonElement text = content.getContent().get(TEXT);

            if (!GsonUtils.isNull(text)) {
                setCreditLabelText(text.getAsString());
            }
        }
        mViewHolder.setIconLeftDrawable(getContext().getResources().getDrawable(R.drawable.eos_ui_ic_credits));
        return mViewHolder;
    }

    /**
     * Mode 1 replaces the text and clears any shown error, and mode 2 shows the value as the
     * error. The enabled state is refreshed from isChangable in every mode.
     */
    @Override
    protected void updateView(@NonNull EosUiViewHolder viewHolder, @Nullable String value, int mode) {
        // mode 1 updates the value, mode 2 shows an error
        if (mode == 1) {
            setCreditLabelText(value);
            mViewHolder.setErrorText(null);
        } else if (mode == 2) {
            mViewHolder.setErrorText(value);
        }

        viewHolder.getView().setEnabled(isChangable());
    }

    /**
     * Uses mViewHolder, so it only works after onCreateView. HTML is parsed in legacy mode, which
     * separates block elements with blank lines.
     */
    private void setCreditLabelText(String text) {
        if (isHTML()) {
            mViewHolder.setLabelText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            mViewHolder.setLabelText(text);
        }
    }
}
