/*
 * Answers every feature query with false and keeps isInitialized false. Its start and setup
 * methods do nothing, and its intent and presenter factories return null. Callers can therefore
 * call each method unconditionally and must handle those null results.
 */
package de.rendavia.mticket.xixo

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import xixo.XiXoDashboardParams
import de.rendavia.mticket.TickeosLibraryNavigationDrawerHandler
import de.rendavia.mticket.session.LoginCallback
import de.rendavia.mticket.ticket.TicketPresenter
import de.rendavia.mticket.ticket.TicketView

object XiXoAccessor {

    fun isXiXoEnabled(): Boolean = false
    fun isBestPriceEnabled(): Boolean = false
    val isInitialized = false
    fun initialize(context: Context) {}
    fun notifyAuthenticationChanged() {}
    fun setNavigationDrawerHandler(handler: TickeosLibraryNavigationDrawerHandler?) {}
    /**
     * login and prepareLogout call their callback at once on the caller's thread, so the caller
     * goes on as if the step had succeeded.
     */
    fun login(callback: LoginCallback) = callback.onLoginSuccess()
    fun prepareLogout(callback: XiXoCallback) = callback.onComplete()
    @JvmStatic
    fun clear() {}
    fun setJourneyPlannerIntent(intent: Intent?) {}
    fun startXiXoDashboard(context: Context) {}
    fun startBillingScreen(context: Context) {}
    fun startXiXoSettings(context: Context) {}
    fun startBestPriceDashboard(context: Context, params: XiXoDashboardParams?) {}
    fun createBestPriceDashboardIntent(context: Context, params: XiXoDashboardParams?): Intent? = null
    fun createTicketPresenter(lifecycleOwner: LifecycleOwner, view: TicketView, ticketId: String): TicketPresenter? = null
}
