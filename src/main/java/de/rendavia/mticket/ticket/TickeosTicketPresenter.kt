/*
 * Presents one purchased ticket, found by purchaseId, in two database steps. loadTicket starts a
 * TicketMetaDbTask, and its onTicketMetaLoaded callback stores the meta and starts a TicketDbTask.
 * onTicketLoaded then checks signatures where required and pushes the template and activation
 * state to the view. A null result from either lookup finishes the view. The stored ticket and
 * ticketMeta are read by later calls such as activateReturnTrip, tryUpdateTicketTemplate and the
 * feature checks, so those calls see partial or no data until both loads have finished.
 */
package de.rendavia.mticket.ticket

import android.content.Context
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.dashboard.TicketMetaDbCallback
import de.rendavia.mticket.buyticket.dashboard.TicketMetaDbTask
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.ServiceUtils
import de.rendavia.mticket.helper.SignatureVerifier
import de.rendavia.mticket.internal.TickeosLibraryInternal
import de.rendavia.mticket.model.ticket.BaseTicket
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.BaseTicketTemplate
import de.rendavia.mticket.model.ticket.action.TicketAction
import de.rendavia.mticket.peer.ticket.TicketMetaUpdateDbCallback
import de.rendavia.mticket.peer.ticket.TicketStorageHelper
import de.rendavia.mticket.tracking.Tracking
import de.tickeos.mobile.android.R

class TickeosTicketPresenter(
    private val view: TicketView,
    private val context: Context,
    private val purchaseId: String
) : TicketPresenter, TicketMetaDbCallback, TicketMetaUpdateDbCallback, TicketDbCallback {

    private var ticketDbTask: TicketDbTask? = null
    private var ticketMetaDbTask: TicketMetaDbTask? = null
    private var ticket: BaseTicket? = null
    override var ticketMeta: BaseTicketMeta? = null
        private set
    override val ticketTemplate: BaseTicketTemplate?
        get() = ticket?.templateObject

    private fun checkSignature(template: BaseTicketTemplate) {
        val signatureVerifier = SignatureVerifier(context)
        // Verification reads the stored ticket and meta fields, so it must run after both loads.
        val isValid = signatureVerifier.verifyTicketSignature(ticket, ticketMeta, template)
        if (!isValid) {
            view.showInvalidSignatureDialog()
            Tracking.getTracker().trackErrorEvent("global", context.getString(R.string.eos_ms_error_ticket_signature_invalid))
            // After a failed check, the templates for this purchase are requested again.
            TickeosLibraryInternal.downloadTicketTemplates(context, listOf(purchaseId))
        }
    }

    override fun getPurchaseIdForReceipt(): String {
        return purchaseId
    }

    override fun getRebuyNextAction(): TicketAction? {
        return ticketMeta?.rebuyNextAction
    }

    override fun isBuyAgainPossible(): Boolean {
        val backend = BackendManager.getActiveBackend()
        val ticketMeta = ticketMeta
        // The comparison with false is true only for a non-null meta, so the short-circuit makes
        // the later !! safe.
        return backend.hasFeatureBuyAgain() && ticketMeta?.isExternalEntitlement == false && ticketMeta!!.canBuyAgain()
    }

    override fun isRequestReceiptPossible(): Boolean {
        val backend = BackendManager.getActiveBackend()
        val ticketMeta = this.ticketMeta
        // A null meta or a null purchaseId makes the result false.
        return backend.hasFeatureRequestReceipt() && ticketMeta?.isExternalEntitlement == false && ticketMeta?.purchaseId != null
    }

    override fun loadTicket() {
        loadTicketMetaFromDb(purchaseId)
    }

    override fun onResume() {
        // While a meta load is running, the expiry dialog is left to onTicketMetaLoaded, which
        // checks expiry itself, so it is not shown twice.
        if (ticketMetaDbTask?.isRunning != true) {
            if (ticketMeta?.isTemplateExpired == true) {
                view.showExpiredDialog()
            }
        }
    }

    override fun onTicketLoaded(ticket: BaseTicket?) {
        this.ticket = ticket
        if (ticket == null) {
            LogCat.e(TAG, "TicketId $purchaseId not found in Table ticket")
            view.finish()
            return
        }
        // The ticket load starts only from onTicketMetaLoaded with a non-null meta, so the meta is
        // set by the time this runs.
        val ticketMeta = ticketMeta!!
        val signatureEnforceDate = BackendManager.getActiveBackend().signatureEnforceDate
        // An enforce date of 0 or below turns off the time rule. For example, with date 1000 and
        // real time 1500 the check runs. With date 0 it runs only if the certificate and both
        // signatures are present.
        val timeSignatureEnabled = signatureEnforceDate > 0L
        if ((timeSignatureEnabled && ServiceUtils.getRealTime() >= signatureEnforceDate) || (ticket.certificate != null && ticket.metaSignature != null && ticket.templateSignature != null)) {
            checkSignature(ticket.templateObject)
        }
        view.setTemplate(ticketMeta, ticket.templateObject)
        updateTicketTemplate(ticketMeta, ticket)
    }

    override fun onTicketMetaLoaded(baseTicketMeta: BaseTicketMeta?) {
        ticketMeta = baseTicketMeta
        if (baseTicketMeta == null) {
            LogCat.e(TAG, "onCreate() TicketId $purchaseId not found in Table ticket_meta")
            view.finish()
        } else {
            if (baseTicketMeta.isTemplateExpired) {
                view.showExpiredDialog()
            }
            // The ticket is loaded only once the meta exists; onTicketLoaded depends on this
            // order.
            loadTicketFromDb(purchaseId)
        }
    }

    /**
     * loads the ticket from db
     *
     */
    private fun loadTicketFromDb(ticketId: String) {
        // A task that is still running is kept, and a finished one is replaced, so repeated calls
        // never run two loads at once.
        if (ticketDbTask == null || !ticketDbTask!!.isRunning) {
            ticketDbTask = TicketDbTask(this, context, ticketId)
            ticketDbTask?.execute()
        }
    }

    /**
     * loads the ticket meta from db
     *
     */
    private fun loadTicketMetaFromDb(ticketId: String) {
        if (ticketMetaDbTask == null || !ticketMetaDbTask!!.isRunning) {
            ticketMetaDbTask = TicketMetaDbTask(this, context, ticketId)
            ticketMetaDbTask?.execute()
        }
    }

    override fun activateReturnTrip() {
        view.setActivationLoading(true)
        // The result arrives in onTicketMetaUpdated, which clears the loading state set here.
        TicketStorageHelper.activateReturnTrip(this, context, ticketMeta, ServiceUtils.getCurrentDate())
    }

    override fun onTicketMetaUpdated(success: Boolean) {
        view.setActivationLoading(false)

        // The view is refreshed only after a successful update and only when both the ticket and
        // the meta are loaded.
        if (success && ticketMeta != null && ticket != null) {
            updateTicketTemplate(ticketMeta!!, ticket!!)
        }
    }

    override fun tryUpdateTicketTemplate() {
        val ticketMeta = this.ticketMeta
        val ticket = this.ticket
        if(ticketMeta != null && ticket != null) {
            updateTicketTemplate(ticketMeta, ticket)
        }
    }

    private fun updateTicketTemplate(ticketMeta: BaseTicketMeta, ticket: BaseTicket) {
        val ticketTemplate = ticket.templateObject
        view.updateTicketTemplate(ticketMeta, ticketTemplate, ticket.aztecContent)

        // The state is derived from the meta and the template header's warnTime. Activation
        // possibility is then judged against the presenter's current meta.
        val ticketState = ticketMeta.getTicketState(context, ticketTemplate.content.header.warnTime)
        view.setActivationPossible(ticketState.isActivationPossible(this.ticketMeta))
    }

    companion object {
        private const val TAG = "TickeosTicketPresenter"
    }
}
