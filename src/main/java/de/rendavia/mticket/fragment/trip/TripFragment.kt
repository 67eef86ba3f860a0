/*
 * Shows one trip's tickets in a RecyclerView with pull-to-refresh. In onCreateView the trip's
 * database id is read from the fragment arguments and passed through the assisted factory to
 * TripFragmentViewModel, which loads the list. onViewCreated then binds the model's list to the
 * adapter, its loading flag to the refresh spinner, and its errors to the log. Claiming a ticket
 * from the list switches the loading flag, shows a result or error dialog, and reloads the trip.
 */
package de.rendavia.mticket.fragment.trip

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import de.rendavia.mticket.CustomErrorDialog
import de.rendavia.mticket.buyticket.favorite.ListLoadedObserver
import de.rendavia.mticket.buyticket.favorite.SwipeRefreshObserver
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.helper.EosViewUtils
import de.rendavia.mticket.ticket.ClaimTicketCallback
import de.rendavia.mticket.tracking.Tracking
import de.tickeos.mobile.android.R
import javax.inject.Inject

class TripFragment : Fragment(), OnRefreshListener {

    /**
     * a factory for [TripFragmentViewModel]
     */
    @Inject
    lateinit var viewModelFactoryProvider: TripViewModelModule.TripFragmentViewModelFactory

    /**
     * The RecyclerView Adapter
     */
    private val adapter = TripAdapter({ showFragment(it) }, claimTicketCallback)

    /**
     * Database ID of the trip. Used to find the trip in the database.
     */
    var tripDataBaseId: Long = -1

    /**
     * This [SwipeRefreshLayout]
     */
    private lateinit var refreshLayout: SwipeRefreshLayout
    /**
     * Get the [TripFragmentViewModel]
     * @return the [TripFragmentViewModel]
     */
    /**
     * Set the [TripFragmentViewModel]
     * @param viewModel the new [TripFragmentViewModel]
     */
    /**
     * This fragment's [ViewModel]
     */
    lateinit var viewModel: TripFragmentViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection has to happen before onCreateView, because the factory field is read there,
        // and onAttach is the first callback that has a Context.
        MainComponentLocator.getMainComponent(context).inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.eos_ms_trip_fragment, container, false)

        // get trip database id from arguments and load viewModel with Factory
        val arguments = arguments
        // With no arguments the id becomes Long.MIN_VALUE, and with arguments but no such key
        // Bundle.getLong gives 0. The value is kept for later refreshes and reloads.
        tripDataBaseId = arguments?.getLong("TRIP_DATABASE_ID_KEY") ?: Long.MIN_VALUE
        // ViewModelProvider calls the factory only when no TripFragmentViewModel is stored for
        // this fragment yet. That first creation triggers the initial load from the model's init
        // block. A model kept across a configuration change is returned as it is, without a new
        // load.
        viewModel = ViewModelProvider(
            this,
            TripViewModelModule.provideFactory(viewModelFactoryProvider, tripDataBaseId)
        )
            .get(TripFragmentViewModel::class.java)

        // setup Adapter
        val tripListview = root.findViewById<RecyclerView>(R.id.tripListview)
        tripListview.adapter = adapter

        // set Refresh Layout
        refreshLayout = root.findViewById(R.id.tripListRefreshLayout)
        refreshLayout.setColorSchemeColors(EosViewUtils.getThemeColor(context, R.attr.eosUiColorPrimary))
        // A pull gesture calls onRefresh below.
        refreshLayout.setOnRefreshListener(this)
        return root
    }

    /**
     * Reloads with the stored id. The model sets loading to true before launching, so the spinner
     * stays visible until the load finishes.
     */
    override fun onRefresh() {
        // load Trip
        viewModel.loadTripByDatabaseId(tripDataBaseId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observers are bound to viewLifecycleOwner, so they detach when the view is
        // destroyed, while the model and its data live on.
        viewModel
            .tripFlattened
            .observe(viewLifecycleOwner, ListLoadedObserver(adapter, 5))
        // Trip loads and the claim callback both write this loading flag.
        viewModel.loading.observe(viewLifecycleOwner, SwipeRefreshObserver(refreshLayout, 0))
        // Errors are only logged and no dialog is shown to the user.
        viewModel
            .error
            .observe(viewLifecycleOwner) { error -> LogCat.e("TRIP_FRAGMENT_TAG", error.message) }
    }


    /**
     * Callback for claiming a ticket: shows the result and reloads the trip.
     *
     * @return a [ClaimTicketCallback]
     */
    private val claimTicketCallback: ClaimTicketCallback
        get() = object : ClaimTicketCallback {
            override fun onClaiming() {
                viewModel.isLoading(true)
            }

            // The callback turns the spinner off here, but the reload below turns it on again
            // until the new data has arrived.
            override fun onClaimed(message: String?, detailedErrorMessage: String?) {
                viewModel.isLoading(false)
                // A detailed error wins. If both strings are set, only the error dialog is shown
                // and tracked. If both are null, no dialog appears, yet the trip is still
                // reloaded.
                if (detailedErrorMessage != null) {
                    CustomErrorDialog.build(context, detailedErrorMessage)
                        .show()
                    Tracking.getTracker()
                        .trackErrorEvent("global", detailedErrorMessage)
                } else if (message != null) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.eos_ms_tickeos_dialog_transfer_ticket_result_title)
                        .setMessage(message)
                        .setPositiveButton(R.string.eos_ms_dialog_set) { dialog, which -> dialog.dismiss() }
                        .create()
                        .show()
                }
                // The trip is reloaded in every case, so the list reflects the result of the
                // claim.
                viewModel.loadTripByDatabaseId(tripDataBaseId)
            }
        }

    /**
     * Show a Fragment in the fragment container
     *
     * @param fragment the Fragment to show
     */
    private fun showFragment(fragment: Fragment) {
        val transaction = parentFragmentManager.beginTransaction()
        // This replaces whatever the container holds. fragment.tag serves as both the replace tag
        // and the back stack name.
        transaction.replace(R.id.tickeos_fragment_container, fragment, fragment.tag)
        transaction.addToBackStack(fragment.tag)
        transaction.commit()
    }

    companion object {
        /**
         * The TAG
         */
        const val TAG = "TripFragment"
    }
}
