/*
 * Lists the options of one Suggestion as rows of text, each row showing that option's description.
 * setSuggestion swaps the whole Suggestion and tells the attached list to redraw. The count, items
 * and row views all read the current Suggestion's option list at call time, so they follow the
 * latest Suggestion passed in.
 */
package de.rendavia.mticket.fragment.customerdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.rendavia.mticket.model.customer.Suggestion;
import de.rendavia.mticket.model.customer.SuggestionOption;
import de.tickeos.mobile.android.R;

public class SuggestionAdapter extends BaseAdapter {

    private Suggestion mSuggestion;
    private final LayoutInflater mInflater;

    public SuggestionAdapter(Context context, Suggestion suggestion) {
        setSuggestion(suggestion);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSuggestion.getOptions().size();
    }

    public void setSuggestion(Suggestion suggestion) {
        this.mSuggestion = suggestion;
        notifyDataSetChanged();
    }

    @Override
    public SuggestionOption getItem(int position) {
        return mSuggestion.getOptions().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so the same id can name a different option after setSuggestion
        // swaps the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionOption option = getItem(position);
        TextView view;
        // A recycled row is reused as it is and only its text is replaced; the cast assumes every
        // row came from the suggestion item layout, whose root must be a TextView.
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
            // attachToRoot is false because the list adds the row itself; parent is passed so the
            // layout params of the row are resolved against it.
            view = (TextView) mInflater.inflate(R.layout.eos_ms_suggestion_item, parent, false);
        }
        view.setText(option.getDescription());
        return view;
    }

}
