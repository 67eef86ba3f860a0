/*
 * Dagger component that joins the database, log-message and feature modules into one graph, built
 * through its Factory from a Context. Fragments and MobileShopActivity call the matching inject
 * overload to receive their @Inject members, while other code reads the exposed properties such as
 * the log repository, storage repository and view-model factory. Code obtains it through
 * MainComponentLocator, which resolves it by class from ComponentLocator, so a provider for
 * MainComponent must be registered there before the first lookup.
 */
package de.rendavia.mticket.di.product

import android.content.Context
import dagger.BindsInstance
import dagger.Component
import de.rendavia.mticket.buyticket.favorite.FavoriteListFragment
import de.rendavia.mticket.buyticket.product.ProductFragment
import de.rendavia.mticket.buyticket.productlist.ProductListFragment
import de.rendavia.mticket.buyticket.category.CategoryModule
import de.rendavia.mticket.buyticket.credit.CreditModule
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerModule
import de.rendavia.mticket.buyticket.favorite.FavoriteModule
import de.rendavia.mticket.buyticket.product.ProductModule
import de.rendavia.mticket.common.LogMessageModule
import de.rendavia.mticket.common.LogMessageRepository
import de.rendavia.mticket.database.DatabaseModule
import de.rendavia.mticket.fragment.backend.BackendListViewModelModule
import de.rendavia.mticket.fragment.debug.invocation.InvocationModule
import de.rendavia.mticket.fragment.location.LocationModule
import de.rendavia.mticket.fragment.login.connect.TConnectModule
import de.rendavia.mticket.fragment.login.connect.TConnectRepository
import de.rendavia.mticket.fragment.ticketlist.TicketModule
import de.rendavia.mticket.fragment.trip.TripViewModelModule
import de.rendavia.mticket.di.product.app.MobileShopActivity
import de.rendavia.mticket.fragment.backend.BackendListFragment
import de.rendavia.mticket.fragment.credit.CreditListFragment
import de.rendavia.mticket.fragment.dashboard.DashboardFragment
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment
import de.rendavia.mticket.fragment.location.LocationFragment
import de.rendavia.mticket.fragment.login.BaseLoginFragment
import de.rendavia.mticket.fragment.ticketlist.TicketListFragment
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment
import de.rendavia.mticket.fragment.trip.TripFragment
import de.rendavia.mticket.peer.storage.StorageRepository
import de.rendavia.mticket.session.LogoutCleanUpUseCase
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory

@Component(
    modules = [
        DatabaseModule::class, LogMessageModule::class, ProductModule::class, FavoriteModule::class,
        TopSellerModule::class, CategoryModule::class, CreditModule::class, TicketModule::class,
        TripViewModelModule::class, BackendListViewModelModule::class, InvocationModule::class,
        LocationModule::class, TConnectModule::class,
    ],
)
interface MainComponent {



    @Component.Factory
    interface Factory {
        fun create(@BindsInstance context: Context): MainComponent
    }

    //----------------------------------------------------------------------------------------------
    // Fragments
    //----------------------------------------------------------------------------------------------

    fun inject(credit: CreditListFragment)
    fun inject(location: LocationFragment)
    fun inject(ticketlist: TicketListFragment)
    fun inject(baseloginfragment: BaseLoginFragment)
    fun inject(notification: DashboardFragment)
    fun inject(notification: InvocationListFragment)
    fun inject(backendListFragment: BackendListFragment)
    fun inject(notification: TicketListPagerFragment)
    fun inject(clazz: FavoriteListFragment)
    fun inject(clazz: ProductFragment)
    fun inject(clazz: ProductListFragment)
    fun inject(clazz: TripFragment)
    fun inject(activity: MobileShopActivity)


    //----------------------------------------------------------------------------------------------
    // functions
    //----------------------------------------------------------------------------------------------

    val logMessage: LogMessageRepository

    /**
     * These accessors let code that is not an inject target pull the objects straight from the
     * graph.
     */
    val storage : StorageRepository

    val viewModelFactory : MobileShopViewModelFactory

    val logoutCleanUpUseCase : LogoutCleanUpUseCase

    val tConnectRepository : TConnectRepository

    //----------------------------------------------------------------------------------------------
}
