/*
 * Shows the user's saved favorites in a swipe-to-refresh list backed by FavoriteListViewModel, and
 * lets the user open, rename or delete each one. onCreateView builds the view model from the
 * factory injected in onAttach. onViewCreated then observes the view model's list, loading flag
 * and errors for the view's lifetime, so list changes flow into onFavoriteListLoaded and the
 * adapter. A tap either opens an external-product screen at once or starts a
 * GetProductByIdentifierDbTask, whose onProductLoaded callback navigates to the product. A long
 * press opens a rename/delete menu, and each choice is confirmed in a dialog before it goes to the
 * view model.
 */
package de.rendavia.mticket.buyticket.favorite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.rendavia.mticket.BaseCartFragment;
import de.rendavia.mticket.buyticket.dashboard.GetProductByIdentifierDbTask;
import de.rendavia.mticket.buyticket.product.ExternalProductFragment;
import de.rendavia.mticket.buyticket.product.ProductClickedHandler;
import de.rendavia.mticket.common.ListDialogUtils;
import de.rendavia.mticket.common.LogCat;
import de.rendavia.mticket.di.product.MainComponentLocator;
import de.rendavia.mticket.helper.EosViewUtils;
import de.rendavia.mticket.model.product.BaseFavorite;
import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.ticket.action.TicketActionExternal;
import de.rendavia.mticket.tracking.Tracking;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.tickeos.mobile.android.R;

import eos.uptrade.ui_components.EosUiEmptyCard;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListFragment extends BaseCartFragment implements GetProductByIdentifierDbTask.GetPoductByIdentifierCallback, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "FavoriteListFragment";
    private FavoriteListAdapter mAdapter;
    private EosUiEmptyCard mEosUiEmptyCard;
    /**
     * At most one product lookup is held at a time. A new lookup cancels the previous one, and
     * onDestroyView cancels and clears it.
     */
    private AsyncTask<Void, Void, BaseProduct> mGetProductByIdentifierDbTask;
    /**
     * The favorite whose lookup was started last; onProductLoaded pairs the loaded product with
     * it.
     */
    private BaseFavorite mSelectedFavorite;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Public so injection can assign it. It must be set before onCreateView, which uses it to
     * create the view model.
     */
    public MobileShopViewModelFactory viewModelFactoryProvider;
    private FavoriteListViewModel viewModel;

    /**
     * Asks for confirmation, with the favorite's name filled into the message. Only the positive
     * button removes the favorite, through the view model. The cancel button has no listener, so
     * it just closes the dialog.
     */
    private void deleteFavorite(final BaseFavorite favorite, int position) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setMessage(String.format(mActivity.getResources().getString(R.string.eos_ms_fav_prod_delete_confirm), favorite.getFavoriteName()));
        alertDialog.setPositiveButton(getString(R.string.eos_ms_dialog_set), (dialog, which) -> viewModel.removeFavorite(favorite));
        alertDialog.setNegativeButton(getString(R.string.eos_ms_dialog_cancel), null);
        alertDialog.create().show();
    }

    private void gotoProductFragment(BaseProduct p, BaseFavorite f) {
        ProductClickedHandler.onProductClicked(p, f, null, mActivity, null);
    }

    /**
     * The previous lookup is cancelled before mSelectedFavorite is overwritten, so the stored
     * favorite matches the lookup still running. The task reports back through onProductLoaded,
     * with this fragment as its callback.
     */
    private void loadProductByBaseFavorite(BaseFavorite f) {
        if (this.mGetProductByIdentifierDbTask != null) {
            this.mGetProductByIdentifierDbTask.cancel(true);
        }
        this.mSelectedFavorite = f;
        this.mGetProductByIdentifierDbTask = new GetProductByIdentifierDbTask(this, getContext(), f.getProductIdentifier());
        this.mGetProductByIdentifierDbTask.execute();
    }

    private void onItemClick(BaseFavorite item) {
        // External favorites skip the database lookup. Their ticket action is cast to
        // TicketActionExternal, which throws ClassCastException for any other kind, and is shown
        // in ExternalProductFragment.
        if (item.getProductIdentifier().isExternalProduct()) {
            ExternalProductFragment externalProductFragment = new ExternalProductFragment();
            externalProductFragment.setTicketAction((TicketActionExternal) item.getTicketAction());
            getEosFragmentManager().performFragmentTransaction(externalProductFragment, "ExternalProductFragment");
            return;
        }
        loadProductByBaseFavorite(item);
    }

    /**
     * Always returns true after opening the options dialog; the value goes back through the
     * adapter's long-click callback.
     */
    private boolean onItemLongClick(BaseFavorite item, int position) {
        showFavoriteOptionsDialog(item, position);
        return true;
    }

    /**
     * Edits the name in an EditText prefilled with the current name. On confirm, the text is
     * compared with equals, so case-sensitively, against every name in the adapter's current list.
     * That list includes the favorite being renamed, so keeping "Work" as "Work" shows the
     * name-exists dialog instead of saving.
     */
    private void renameFavorite(BaseFavorite favorite, int position) {
        final EditText editText = new EditText(getActivity());
        editText.setText(favorite.getFavoriteName());
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
        alertDialog.setTitle(getString(R.string.eos_ms_fav_prod_rename_title));
        alertDialog.setMessage(getString(R.string.eos_ms_fav_prod_rename_text));
        alertDialog.setView(editText);
        alertDialog.setPositiveButton(getString(R.string.eos_ms_dialog_set), (dialog, which) -> {
            boolean nameExists = mAdapter.getCurrentList()
                    .stream()
                    .anyMatch(item -> item.getFavoriteName().equals(editText.getText().toString()));

            if (nameExists) {
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.eos_ms_fav_prod_name_exists_title)
                        .setMessage(getString(R.string.eos_ms_fav_prod_name_exists, editText.getText().toString()))
                        .show();
            } else {
                // The favorite object is changed in place before it is handed to the view model.
                favorite.setFavoriteName(editText.getText().toString());
                viewModel.renameFavorite(favorite);
            }
        });
        alertDialog.setNegativeButton(getString(R.string.eos_ms_dialog_cancel), null);
        AlertDialog dialog = alertDialog.create();
        // The listener refers to the dialog created just above, so it can only be attached after
        // create(). It changes the dialog window's soft input mode once the field gains focus.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialog.getWindow().setSoftInputMode(5);
            }
        });
        dialog.show();
        // Called after show(), once the dialog is on screen.
        EosViewUtils.setKeyboardFocusAndCursorToEnd(editText);
    }

    /**
     * Builds a two-entry menu, rename then delete, titled with the favorite's name. Each entry
     * hands the same favorite and position to the matching method.
     */
    private void showFavoriteOptionsDialog(final BaseFavorite f, final int position) {
        ArrayList<ListDialogUtils.DialogItem> dialogItems = new ArrayList<>();
        dialogItems.add(new ListDialogUtils.DialogItem(getText(R.string.eos_ms_fav_prod_rename_title)) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FavoriteListFragment.this.renameFavorite(f, position);
            }
        });
        dialogItems.add(new ListDialogUtils.DialogItem(getText(R.string.eos_ms_dialog_delete)) {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FavoriteListFragment.this.deleteFavorite(f, position);
            }
        });
        ListDialogUtils.newMaybeList(getContext(), dialogItems).setNegativeButton(R.string.eos_ms_dialog_cancel, null).setTitle(f.getFavoriteName()).show();
    }

    public void onAttach(Context context) {
        // Injection runs before super.onAttach, and so before onCreateView reads
        // viewModelFactoryProvider.
        MainComponentLocator.getMainComponent(context).inject(this);
        super.onAttach(context);
    }

    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.eos_ms_favoritetlist, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Scoped to this fragment through ViewModelProvider, so the same instance is returned
        // again while the fragment lives, for example when the view is recreated.
        viewModel = new ViewModelProvider(this, viewModelFactoryProvider).get(FavoriteListViewModel.class);

        View rootView = inflater.inflate(R.layout.eos_ms_fragment_favoritelist, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.tickeos_favorite_listview);
        // The long-click callback receives the position boxed, so it is unboxed with intValue()
        // before it reaches onItemLongClick.
        mAdapter = new FavoriteListAdapter(this::onItemClick,
                (item, position) -> onItemLongClick(item, position.intValue()));

        recyclerView.setAdapter(mAdapter);

        mEosUiEmptyCard = rootView.findViewById(R.id.tickeos_empty_view);
        mSwipeRefreshLayout = rootView.findViewById(R.id.refreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        return rootView;
    }

    public void onDestroyView() {
        // A lookup still running when the view goes away is cancelled, so it does not call back.
        if (this.mGetProductByIdentifierDbTask != null) {
            this.mGetProductByIdentifierDbTask.cancel(true);
            this.mGetProductByIdentifierDbTask = null;
        }
        super.onDestroyView();
    }

    /**
     * An empty list shows the empty card and fades it in; any other list hides it. The list is
     * submitted to the adapter in both cases, so an empty list clears the old rows.
     */
    public void onFavoriteListLoaded(@NonNull List<BaseFavorite> favoriteList) {
        if (favoriteList.isEmpty()) {
            mEosUiEmptyCard.setVisibility(View.VISIBLE);
            mEosUiEmptyCard.animate().alpha(1.0f);
        } else {
            mEosUiEmptyCard.setVisibility(View.GONE);
            mEosUiEmptyCard.animate().alpha(0.0f);
        }

        // Update the adapter with the loaded list
        mAdapter.submitList(favoriteList);
    }

    /**
     * A null product is ignored, and no navigation happens.
     */
    public void onProductLoaded(BaseProduct productToLoad) {
        if (productToLoad != null) {
            gotoProductFragment(productToLoad, this.mSelectedFavorite);
        }
    }

    /**
     * Only asks the view model to reload. The spinner is switched by the loading observer set up
     * in onViewCreated, not here.
     */
    public void onRefresh() {
        viewModel.loadFavorites();
    }

    public void onResume() {
        super.onResume();
        // The context is cast to Activity for the tracker.
        Tracking.getTracker().trackPageEvent((Activity) getContext(), getString(R.string.eos_ms_tickeos_tracking_view_favorite_list));
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These observers are bound to the view lifecycle, so they stop when the view is
        // destroyed. Errors are only logged, and the loading flag drives the refresh spinner
        // directly.
        viewModel.getError().observe(getViewLifecycleOwner(), e -> LogCat.e(TAG, e.toString()));
        viewModel.getFavoriteList().observe(getViewLifecycleOwner(), this::onFavoriteListLoaded);
        viewModel.getLoading().observe(getViewLifecycleOwner(), mSwipeRefreshLayout::setRefreshing);

        getNavigationController().setHeadline(R.string.eos_ms_headline_favorites);
    }

    protected void setupNavigation() {
        getNavigationController().hide();
        getNavigationController().hideDivider();
    }

    public boolean isAuthenticationRequired() {
        return false;
    }

}
