package de.rendavia.mticket.fragment.ticketlist;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.TickeosLibrary;
import de.rendavia.mticket.common.ServiceUtils;
import de.tickeos.mobile.android.R;

import java.util.Date;

/**
 * A tab page of {@link TicketListPagerFragment}: a list with an empty view. It registers itself
 * with the pager while attached, which asks it for its next ticket change, footer text and
 * loading state.
 */
public abstract class PageFragment extends BaseFragment {

    private static final String PLACEHOLDER = "%1$s";

    protected TicketListTabId tabId;

    private RecyclerView mListView;
    private TextView mEmptyView;
    private SwipeRefreshLayout mRefreshLayout;

    public PageFragment() {
    }

    public PageFragment(TicketListTabId tabId) {
        this.tabId = tabId;
    }

    /** The next time a ticket of this page changes its state, or -1. */
    public abstract long getNextTicketChangeDate();

    /** Ticket data changed: the page shows it again. */
    public abstract void onTicketChange();

    protected abstract CharSequence getEmptyViewText();

    /** The footer's count of the page's items, e.g. "3 valid tickets". */
    protected abstract String getQuantityString();

    public TicketListPagerFragment getPagerFragment() {
        return getParentFragment() instanceof TicketListPagerFragment ? (TicketListPagerFragment) getParentFragment() : null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eos_ms_fragment_ticketlist_page, container, false);
        mListView = view.findViewById(R.id.tickeos_ticketlist_listview);
        mEmptyView = view.findViewById(R.id.tickeos_ticketlist_empty);
        mRefreshLayout = view.findViewById(R.id.tickeos_swipe_to_refresh_ticketlist_layout);
        mEmptyView.setText(getEmptyViewText());
        return view;
    }

    public RecyclerView getListView() {
        return mListView;
    }

    public TextView getEmptyView() {
        return mEmptyView;
    }

    public void setLoading(boolean loading) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(loading);
        }
    }

    /**
     * The footer text: the page's count and, after a ticket sync, when it ran.
     */
    public String getUpdatedAtString() {
        if (ServiceUtils.isFirstTicketSync(requireContext())) {
            return getQuantityString();
        }
        return getQuantityString() + " · " + DateFormat.getTimeFormat(requireContext())
                .format(new Date(TickeosLibrary.getLastTicketSyncDate(requireContext())));
    }

    /** The empty text with the kind of items (e.g. "current tickets") in its placeholder. */
    protected CharSequence getEmptyViewTextForType(SpannableStringBuilder text, CharSequence type) {
        int at = text.toString().indexOf(PLACEHOLDER);
        if (at >= 0) {
            text.replace(at, at + PLACEHOLDER.length(), type);
        }
        return text;
    }
}
