/*
 * Binds invocation events to list rows showing time, method, arguments and result, and caches each
 * row's text views in a Holder stored as the view tag. Rows are recycled, so every bind first
 * restores the colours captured when the row was inflated. Only then does it tint the row by the
 * event's result type. setInvocationEvents replaces the whole content at once.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import de.rendavia.mticket.helper.DateFormatter;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InvocationListAdapter extends ArrayAdapter<InvocationEvent> {

    private static final String DATE_FORMAT = "%td.%tm.%tY, HH:mm:ss";

    private final int mResource;

    /**
     * @param context  The current context.
     * @param resource The layout resource inflated for each row.
     * @param objects  The invocation events to show.
     */
    public InvocationListAdapter(Context context, int resource, ArrayList<InvocationEvent> objects) {
        // Passes 0 as the layout because getView is overridden and inflates mResource itself, so
        // the superclass never needs its own row layout.
        super(context, 0, objects);
        mResource = resource;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // A recycled view whose tag is not a Holder is handled like a missing view and replaced by
        // a fresh inflation with a new Holder.
        final Object tag = view == null ? null : view.getTag();
        final Holder holder;
        if (!(tag instanceof Holder)) {
            view = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
            holder = new Holder(view);
            view.setTag(holder);
        } else {
            holder = (Holder) tag;
        }

        InvocationEvent event = getItem(position);
        // The event time is treated as epoch milliseconds and formatted with the device locale
        // from the row's configuration.
        holder.tvTime.setText(DateFormatter.getReadableDateTime(new Date(event.getTime()),
                DATE_FORMAT, view.getContext().getResources().getConfiguration().locale));
        holder.tvMethod.setText(event.getMethod());
        holder.tvArgs.setText(event.formatArgs(2));
        holder.tvResult.setText(event.formatResult(2));

        // The reset comes first so a recycled row tinted for an earlier event does not keep that
        // colour; result type 2 takes eos_ui_error, 1 takes eos_ui_grey_100, and any other value
        // keeps the captured defaults.
        holder.resetTextColor();
        if (event.getResultType() == 2) {
            holder.setTextColor(ContextCompat.getColor(getContext(), R.color.eos_ui_error));
        }
        if (event.getResultType() == 1) {
            holder.setTextColor(ContextCompat.getColor(getContext(), R.color.eos_ui_grey_100));
        }

        return view;
    }

    public void setInvocationEvents(final List<InvocationEvent> invocationEvents) {
        // Clears and then adds, so the list shows exactly the given events in their given order
        // instead of appending to the old ones.
        clear();
        addAll(invocationEvents);
    }

    private static class Holder {
        final TextView tvTime, tvMethod, tvArgs, tvResult;
        /**
         * Default colours in the order time, method, args, result; resetTextColor reads them back
         * by these same indexes, so the two must stay aligned.
         */
        private final ColorStateList[] mDefaultColors;

        public Holder(final View view) {
            tvTime = view.findViewById(R.id.tv_time);
            tvMethod = view.findViewById(R.id.tv_method);
            tvArgs = view.findViewById(R.id.tv_args);
            tvResult = view.findViewById(R.id.tv_result);
            mDefaultColors = new ColorStateList[]{tvTime.getTextColors(), tvMethod.getTextColors(),
                    tvArgs.getTextColors(), tvResult.getTextColors()};
        }

        private void resetTextColor() {
            tvTime.setTextColor(mDefaultColors[0]);
            tvMethod.setTextColor(mDefaultColors[1]);
            tvArgs.setTextColor(mDefaultColors[2]);
            tvResult.setTextColor(mDefaultColors[3]);
        }

        public void setTextColor(final int color) {
            tvTime.setTextColor(color);
            tvMethod.setTextColor(color);
            tvArgs.setTextColor(color);
            tvResult.setTextColor(color);
        }
    }
}
