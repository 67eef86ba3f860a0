/*
 * Hosts the backend picker screen: a search field that filters the list and a RecyclerView that
 * shows it. Injection in onAttach supplies the view-model factory before onCreateView uses it, and
 * onViewCreated then feeds the view model's list into the adapter and logs its errors. Typing
 * refilters through the view model, and a tap opens the backend-selected dialog. The fragment
 * listens to BackendChangeTask until a change finishes or fails.
 */
package de.rendavia.mticket.fragment.backend

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import de.rendavia.mticket.BaseFragment
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.backend.structure.Backend
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.di.product.MainComponentLocator
import de.rendavia.mticket.helper.BackendChangeTask
import de.rendavia.mticket.helper.Helper
import de.tickeos.mobile.android.R

import eos.uptrade.ui_components.EosUiSearchField

import javax.inject.Inject

/**
 * This is a [Fragment] that contains a single [RecyclerView] to present a single myTicket backend
 * per item.
 *
 * @see BackendListAdapter
 * @see BackendManager
 * @see Backend
 */
class BackendListFragment : BaseFragment(),
    TextWatcher,
    BackendListItemCallback,
    BackendChangeTask.BackendChangeEventListener {
    @Inject
    lateinit var viewModelFactoryProvider: BackendListViewModelModule.BackendListViewModelFactory
    /**
     * Created with the fragment, so the same adapter is kept across view recreation; it calls back
     * into onClick below.
     */
    private val adapter = BackendListAdapter(this)

    lateinit var viewModel: BackendListViewModel

    override fun setupNavigation() {
        navigationController.hide()
        navigationController.setHeadline(R.string.eos_ms_backend)
    }

    override fun isAuthenticationRequired() = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        MainComponentLocator.getMainComponent(context).inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {

        // Registered on every view creation. It is removed again only when progress reaches 100 or
        // an error arrives, not when the view is destroyed.
        BackendChangeTask.addBackendChangeEventListener(this)
        val layout = inflater.inflate(R.layout.eos_ms_fragment_backendlist, container, false)
        with(layout.findViewById<EosUiSearchField>(R.id.tickeos_backend_input)) {
            hint = getText(R.string.eos_ms_backend)
            editText.addTextChangedListener(this@BackendListFragment)
            // The search field only appears in multibackend builds; otherwise nothing sets a
            // filter.
            visibility = if (Helper.isMultibackend()) View.VISIBLE else View.GONE
        }

        // Scoped to this fragment, so the view model and its filter outlive view recreation but
        // not the fragment.
        viewModel = ViewModelProvider(this, BackendListViewModelModule.provideFactory(viewModelFactoryProvider)).get(BackendListViewModel::class.java)
        layout.findViewById<RecyclerView>(R.id.backendListview).adapter = adapter
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; each emitted
        // list is diffed by the adapter.
        viewModel.backendList.observe(viewLifecycleOwner, adapter::submitList)
        viewModel.error.observe(viewLifecycleOwner) { throwable: Throwable ->
            LogCat.e(TAG, throwable.message)
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // Runs after every edit with the whole current text, not just the change.
        viewModel.filterBackends(editable.toString())
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun onClick(backend: Backend) {
        BackendManager.showBackendSelectedDialog(backend, context)
    }

    override fun onBackendChanged(oldBackendName: String?, newBackendName: String?) {}

    override fun onBackendChangeProgressUpdate(progress: Int) {
        // Only progress 100 counts as completion; intermediate updates keep the listener
        // registered.
        if (progress == 100) {
            BackendChangeTask.removeBackendChangeEventListener(this)
        }
    }

    override fun onBackendChangeError(e: Throwable) {
        BackendChangeTask.removeBackendChangeEventListener(this)
    }

    companion object {
        const val TAG = "BackendListFragment"
    }
}
