/*
 * Lists recorded invocation events and reloads them through InvocationListViewModel whenever the
 * screen resumes or the user swipes to refresh. Injection in onAttach supplies the view model
 * factory. onCreateView then builds the view model and an empty adapter. onViewCreated observes
 * the view model's invocations and loading state, so results fill the adapter and drive the
 * refresh spinner. Tapping a row opens InvocationFragment for that event.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseFragment;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.peer.invocation.InvocationEvent;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.tickeos.mobile.android.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InvocationListFragment extends BaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private InvocationListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private InvocationListViewModel viewModel;

    @Inject
    public MobileShopViewModelFactory viewModelFactoryProvider;

    @Override
    public boolean isAuthenticationRequired() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Must run before onCreateView, which needs viewModelFactoryProvider to build the view
        // model.
        MainComponentLocator.getMainComponent(context).inject(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Scoped to this fragment, so the same view model instance is returned when the view is
        // recreated while the fragment lives.
        viewModel = new ViewModelProvider(this, viewModelFactoryProvider)
                .get(InvocationListViewModel.class);
        View rootView = inflater.inflate(R.layout.eos_ms_tickeos_fragment_list, container, false);
        final ListView listView = rootView.findViewById(R.id.listview);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts empty; rows appear only once the invocations LiveData emits.
        listView.setAdapter(adapter = new InvocationListAdapter(getActivity(), R.layout.eos_ms_tickeos_row_invocation, new ArrayList<>()));
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final InvocationEvent event = (InvocationEvent) parent.getAdapter().getItem(position);
        // The event is handed over through InvocationFragment's arguments and is not kept by this
        // fragment.
        getEosFragmentManager().startFragment(new InvocationFragment(event), null);
    }

    /** Shows the loaded records; ListLoadedObserver (mode 2) calls it. */
    public void applyInvocationEvents(List<InvocationEvent> invocations) {
        adapter.setInvocationEvents(invocations);
    }

    @Override
    public void onRefresh() {
        viewModel.loadInvocations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume keeps the list current after returning from the detail screen.
        viewModel.loadInvocations();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Observers are tied to the view lifecycle, so they stop when the view is destroyed and
        // are registered again for each new view; they need adapter and refreshLayout, both set in
        // onCreateView.
        viewModel.getInvocations().observe(getViewLifecycleOwner(),
                invocations -> adapter.setInvocationEvents((List<InvocationEvent>) invocations));
        viewModel.getLoading().observe(getViewLifecycleOwner(), refreshLayout::setRefreshing);
    }
}
