package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.ServiceUtils;
import de.tickeos.mobile.android.R;

import java.util.Date;

/**
 * One tab page of the ticket list pager: a list with pull to refresh and an empty view. A page
 * registers with its pager while attached, which drives its refresh and footer.
 */
public abstract class PageFragment extends Fragment {
    private static final String ARG_TAB_ID = "tabId";

    protected TicketListTabId tabId;
    private RecyclerView mListView;
    private TextView mEmptyView;
    private boolean mLoading;

    public PageFragment() {
    }

    public PageFragment(TicketListTabId tabId) {
        this.tabId = tabId;
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_ID, tabId.toInt());
        setArguments(args);
    }

    /**
     * Epoch milliseconds of the next state change of the page's content, -1 for none.
     */
    public abstract long getNextTicketChangeDate();

    public abstract void onTicketChange();

    protected abstract CharSequence getEmptyViewText();

    protected abstract String getQuantityString();

    @Nullable
    public TicketListPagerFragment getPagerFragment() {
        Fragment parent = getParentFragment();
        return parent instanceof TicketListPagerFragment ? (TicketListPagerFragment) parent : null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A page re-created by the framework gets its tab back from its arguments.
        if (getArguments() != null && getArguments().containsKey(ARG_TAB_ID)) {
            tabId = TicketListTabId.fromInt(getArguments().getInt(ARG_TAB_ID));
        }
        if (getPagerFragment() != null) {
            getPagerFragment().onPageAdded(this);
        }
    }

    @Override
    public void onDetach() {
        if (getPagerFragment() != null) {
            getPagerFragment().onPageRemoved(this);
        }
        super.onDetach();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eos_ms_fragment_ticketlist_page, container, false);
        mListView = view.findViewById(R.id.tickeos_ticketlist_listview);
        mEmptyView = view.findViewById(R.id.tickeos_ticketlist_empty);
        mEmptyView.setText(getEmptyViewText());
        return view;
    }

    public RecyclerView getListView() {
        return mListView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * The empty text names what the tab lists: the base text's placeholder takes the plural.
     */
    protected CharSequence getEmptyViewTextForType(CharSequence base, CharSequence tabNamePlural) {
        return String.format(base.toString(), tabNamePlural);
    }

    /**
     * The footer: how many entries the page shows, and when the tickets were last synced.
     */
    public String getUpdatedAtString() {
        if (ServiceUtils.isFirstTicketSync(requireContext())) {
            return getQuantityString();
        }
        final Date date = new Date(TickeosLibrary.getLastTicketSyncDate(requireContext()));
        return getQuantityString() + " · " + DateFormat.getDateFormat(requireContext()).format(date) + " "
                + DateFormat.getTimeFormat(requireContext()).format(date);
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }
}
