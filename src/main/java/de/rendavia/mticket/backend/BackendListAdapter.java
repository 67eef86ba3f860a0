package de.rendavia.mticket.backend;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The rows of a long backend choice dialog: one row per backend name.
 */
public class BackendListAdapter extends ArrayAdapter<CharSequence> {

    public BackendListAdapter(Context context, int resource, int textViewResourceId, CharSequence[] objects) {
        super(context, resource, textViewResourceId, objects);
    }
}
