/*
 * Fills an EosUiTicket card from a BaseTicketMeta and wires its taps. The card's state, titles,
 * label and validity progress come from the meta; a tap runs onRowClicked, and a long tap builds
 * an action dialog from the active backend's features. Claims go as a POST to the claim action's
 * endpoint and report through ClaimTicketCallback. The only shared state is the application
 * context saved on every bind, so claimTicket does nothing until a row has been bound.
 */
package de.rendavia.mticket.fragment.ticketlist

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import de.rendavia.mticket.TickeosLibrary
import de.rendavia.mticket.backend.BackendManager
import de.rendavia.mticket.buyticket.product.ProductFragment
import de.rendavia.mticket.common.LogCat
import de.rendavia.mticket.common.ServiceUtils
import de.rendavia.mticket.exception.TicketNotFoundException
import de.rendavia.mticket.fragment.receipt.ReceiptFragment
import de.rendavia.mticket.internal.TickeosLibraryInternal
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.model.ticket.BaseTicketMeta
import de.rendavia.mticket.model.ticket.action.TicketAction
import de.rendavia.mticket.model.ticket.ticketstate.TicketState
import de.rendavia.mticket.request.HttpResponseStatus
import de.rendavia.mticket.request.RequestHandler
import de.rendavia.mticket.request.RequestResultCallback
import de.rendavia.mticket.request.TickeosRequest
import de.rendavia.mticket.ticket.ClaimTicketCallback
import de.rendavia.mticket.tracking.Tracking
import de.tickeos.mobile.android.R
import eos.uptrade.ui_components.EosUiTicket
import com.google.gson.JsonObject

/**
 * Binds a ticket row and carries out its actions: a tap opens the ticket (claims a ticket that
 * offers a claim, offers the download again for one without template), a long tap lists the
 * ticket's further actions.
 */
object TicketRowHelper {
    private const val TAG = "TicketRowHelper"

    /** For claims started through [ClaimTicketCallback.onClaimTicket], which carries no context. */
    private var appContext: Context? = null

    fun updateViewHolder(
        context: Context,
        ticketElement: EosUiTicket,
        baseTicketMeta: BaseTicketMeta,
        origin: String,
        callback: (BaseTicketMeta) -> Unit,
        ticketViewHolderCallback: TicketViewHolderCallback,
    ) {
        // Saved on each bind so that claimTicket, which gets no context, can still build a
        // request. The application context ties no activity to this object.
        appContext = context.applicationContext
        val state = getRowState(context, baseTicketMeta)
        ticketElement.ticketState = state
        ticketElement.headlineText = baseTicketMeta.title
        ticketElement.subtitleText = baseTicketMeta.validDatetimeString
        // Download states get fixed labels; otherwise the claim action's label shows, or null when
        // there is no claim.
        ticketElement.progressbarText = when (state) {
            EosUiTicket.TicketState.DOWNLOADING -> context.getString(R.string.eos_ms_tickeos_ticketstatus_loading)
            EosUiTicket.TicketState.DOWNLOAD_FAILED -> context.getString(R.string.eos_ms_tickeos_ticketstatus_download_failed)
            else -> baseTicketMeta.getTicketAction(TicketAction.TYPE_CLAIM)?.label
        }
        // Progress is the passed share of the validity window, clamped to 0..100. Begin 1000, end
        // 5000 and now 2000 give window 4000, elapsed 1000 and progress 25. Before begin it is 0,
        // after end 100. With a window of zero or less, the progress is not set.
        val window = baseTicketMeta.validityEnd - baseTicketMeta.validityBegin
        if (window > 0) {
            val elapsed = (ServiceUtils.getRealTime() - baseTicketMeta.validityBegin).coerceIn(0, window)
            ticketElement.progress = (elapsed * 100 / window).toInt()
        }
        ticketElement.setOnClickListener {
            Tracking.getTracker().trackListItemEvent(origin, baseTicketMeta.purchaseId)
            onRowClicked(context, baseTicketMeta, callback)
        }
        ticketElement.setOnLongClickListener {
            showActions(context, baseTicketMeta, ticketViewHolderCallback)
        }
    }

    /**
     * Loading wins over a download error, which wins over the ticket's own state. Every state type
     * besides upcoming, valid and expiring shows as buy again.
     */
    private fun getRowState(context: Context, meta: BaseTicketMeta): EosUiTicket.TicketState = when {
        meta.isLoading -> EosUiTicket.TicketState.DOWNLOADING
        meta.hasDownloadError() -> EosUiTicket.TicketState.DOWNLOAD_FAILED
        else -> when (meta.getTicketState(context, 0).type) {
            TicketState.Type.UPCOMING -> EosUiTicket.TicketState.UPCOMING
            TicketState.Type.VALID -> EosUiTicket.TicketState.ACTIVE
            TicketState.Type.EXPIRING -> EosUiTicket.TicketState.EXPIRING
            else -> EosUiTicket.TicketState.BUY_AGAIN
        }
    }

    private fun onRowClicked(context: Context, meta: BaseTicketMeta, callback: (BaseTicketMeta) -> Unit) {
        when {
            // A claim offer is handled first, so a claimable ticket is never opened directly. A
            // ticket without a template gets the download dialog instead.
            meta.getTicketAction(TicketAction.TYPE_CLAIM) != null -> callback(meta)
            !meta.hasTemplate() -> TickeosLibrary.buildDownloadFailedTicketDialog(context, meta).show()
            else -> try {
                TickeosLibrary.showTicket(context, meta.purchaseId)
            } catch (e: TicketNotFoundException) {
                LogCat.e(TAG, "ticket ${meta.purchaseId} not stored")
            }
        }
    }

    /**
     * The receipt and the buy again of a ticket, each where the backend offers it (as the ticket
     * screen's menu does); false when there is no action.
     */
    private fun showActions(context: Context, meta: BaseTicketMeta, callback: TicketViewHolderCallback): Boolean {
        val backend = BackendManager.getActiveBackend()
        val actions = mutableListOf<Pair<String, () -> Unit>>()
        if (backend.hasFeatureRequestReceipt() && !meta.isExternalEntitlement) {
            actions += context.getString(R.string.eos_ms_tickeos_ticket_request_receipt) to {
                callback.showReceiptFragment(ReceiptFragment(meta.purchaseId))
            }
        }
        // Buy again also needs a rebuy action, whose product id opens a new product screen.
        val rebuy = meta.rebuyNextAction
        if (backend.hasFeatureBuyAgain() && !meta.isExternalEntitlement && rebuy != null) {
            actions += context.getString(R.string.eos_ms_tickeos_ticket_buy_again) to {
                callback.showProductFragment(ProductFragment(ProductIdentifier(rebuy.productId, "product"), null))
            }
        }
        // False reports the long click as not consumed.
        if (actions.isEmpty()) {
            return false
        }
        // The item index follows the list order. With both features on, 0 is the receipt and 1 is
        // buy again; with only buy again, 0 is buy again.
        AlertDialog.Builder(context)
            .setTitle(meta.title)
            .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }
            .show()
        return true
    }

    /**
     * Claims the ticket through the endpoint of its claim action, for [ClaimTicketCallback.onClaimTicket].
     */
    @JvmStatic
    fun claimTicket(meta: BaseTicketMeta, callback: ClaimTicketCallback) {
        // Without a bound row or a claim action the call returns at once, and the callback hears
        // nothing, not even onClaiming.
        val context = appContext ?: return
        val claim = meta.getTicketAction(TicketAction.TYPE_CLAIM) ?: return
        onClaimTicketClick(context, meta, claim.apiEndpoint, callback, null)
    }

    /**
     * Claims the ticket at [apiEndpoint]; on success the tickets are synced again and the callback
     * gets the backend's message, else the error message.
     */
    @JvmStatic
    fun onClaimTicketClick(context: Context, meta: BaseTicketMeta, apiEndpoint: String, callback: ClaimTicketCallback, view: View?) {
        // onClaiming comes before the request. onClaimed then gets either a message and null, or
        // null and an error text.
        callback.onClaiming()
        val request = TickeosRequest<JsonObject>(context, "POST", apiEndpoint, JsonObject(), JsonObject::class.java)
        RequestHandler(object : RequestResultCallback<JsonObject> {
            override fun onSuccess(data: JsonObject) {
                // Tickets are synced again before the callback. When the response has no message
                // field, the callback gets the purchase id instead.
                TickeosLibraryInternal.syncTickets(context, false, true, false)
                callback.onClaimed(data.get("message")?.asString ?: meta.purchaseId, null)
            }

            override fun onError(status: HttpResponseStatus) {
                // Without a server message, a generic error string is used.
                callback.onClaimed(null, status.serverMessage?.toString() ?: context.getString(R.string.eos_ms_error_unknown_error_occured))
            }
        }).executeWithName(request, TAG)
    }
}
