/*
 * Shows a text row that is not an input. onCreateView sets the headline from the HTML label when
 * the model has one, else from the plain label, wires a tap to the content "link" and shows a
 * content "value" on the right. The field is never focusable, is kept out of favorites, writes
 * nothing into the request JSON and adds nothing to the summary.
 */
package de.rendavia.mticket.view.viewtypes;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rendavia.mticket.model.product.BaseLayoutField;
import de.rendavia.mticket.view.LayoutFieldManager;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolder;
import de.rendavia.mticket.view.eos.ui.viewholder.EosUiViewHolderListItem;

import eos.uptrade.ui_components.EosUiListItem;

/**
 * A text in the form, plain or HTML; with a content "link" a tap opens it. A content "value" (a
 * total, a fee) shows on its row; it sends nothing.
 */
public class ViewTypeDisplayText extends ViewType {
    public ViewTypeDisplayText(LayoutFieldManager lfm) {
        super(lfm);
    }

    public boolean isHTML() {
        return getModel().hasLabelHtml();
    }

    private void openLink(JsonElement link) {
        // The link element is read as a string and opened with a view intent; which app handles it
        // is up to the system.
        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getAsString())));
    }

    public static void forwardDisplayTextClick(ViewTypeDisplayText viewType, JsonElement link, View view) {
        // The tapped view is not used; only the link decides what opens.
        viewType.openLink(link);
    }

    @Override
    protected EosUiViewHolder onCreateView(LayoutInflater inflater, BaseLayoutField content) {
        EosUiViewHolderListItem holder = new EosUiViewHolderListItem(new EosUiListItem(getContext()));
        // Compact mode separates block elements by single line breaks.
        holder.setHeadlineText(isHTML() ? Html.fromHtml(content.getLabelHtml(), Html.FROM_HTML_MODE_COMPACT) : content.getLabel());
        JsonObject json = content.getContent();
        if (json.has("link")) {
            final JsonElement link = json.get("link");
            holder.setOnClickListener(v -> openLink(link));
        }
        if (json.has("value")) {
            holder.setValueText(json.get("value").getAsString());
        }
        return holder;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    @Override
    public boolean saveToFavorites() {
        return false;
    }

    @Override
    public void putJsonValue(JsonObject container, boolean forServerRequest, boolean saveToFavorites) {
    }

    @Override
    public void fillSummary(java.util.Map<String, String> summary, boolean useDate) {
    }
}
