/*
 * Builds the object graph behind MainComponent: a factory rejects a null context and creates the
 * component, whose constructor wires every provider once in initialize. The database provider and
 * the coroutine dispatchers are cached once per component and shared. Every other provider is
 * unscoped here, and the lambdas among them build a new object on each get(). Repositories are
 * chained from a peer, through a peer wrapper, to a repository that also takes the dispatchers.
 * View model providers are gathered into maps for the view model factories, which the inject
 * methods hand to fragments and the getters expose to other callers.
 */
package de.rendavia.mticket.di.product;

import android.content.Context;

import androidx.lifecycle.ViewModel;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import de.rendavia.mticket.buyticket.category.CategoryRepository;
import de.rendavia.mticket.buyticket.category.CategoryRepositoryImpl;
import de.rendavia.mticket.buyticket.credit.CreditModule;
import de.rendavia.mticket.buyticket.credit.CreditRepository;
import de.rendavia.mticket.buyticket.credit.CreditRepositoryImpl;
import de.rendavia.mticket.buyticket.dashboard.DashboardViewModel;
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerModule_Companion_ProvidePersonalTopSellerPeerFactory;
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepository;
import de.rendavia.mticket.buyticket.dashboard.topseller.TopSellerRepositoryImpl_Factory;
import de.rendavia.mticket.buyticket.favorite.FavoriteListFragment;
import de.rendavia.mticket.buyticket.favorite.FavoriteListFragment_MembersInjector;
import de.rendavia.mticket.buyticket.favorite.FavoriteListViewModel;
import de.rendavia.mticket.buyticket.favorite.FavoriteListViewModel_Factory;
import de.rendavia.mticket.buyticket.favorite.FavoriteModule_Companion_ProvideFavoritePeerFactory;
import de.rendavia.mticket.buyticket.favorite.FavoritePeerWrapperImpl_Factory;
import de.rendavia.mticket.buyticket.favorite.FavoriteRepository;
import de.rendavia.mticket.buyticket.favorite.FavoriteRepositoryImpl_Factory;
import de.rendavia.mticket.buyticket.login.LoginViewModel;
import de.rendavia.mticket.buyticket.product.ExternalProductViewModel;
import de.rendavia.mticket.buyticket.product.ExternalProductViewModel_Factory;
import de.rendavia.mticket.buyticket.product.PersonalTopSellerWrapperImpl;
import de.rendavia.mticket.buyticket.product.ProductFragment;
import de.rendavia.mticket.buyticket.product.ProductFragment_MembersInjector;
import de.rendavia.mticket.buyticket.product.ProductModule_Companion_ProvideProductPeerFactory;
import de.rendavia.mticket.buyticket.product.ProductPeerWrapperImpl_Factory;
import de.rendavia.mticket.buyticket.product.ProductRepository;
import de.rendavia.mticket.buyticket.product.ProductRepositoryImpl_Factory;
import de.rendavia.mticket.buyticket.product.ProductViewModel;
import de.rendavia.mticket.buyticket.product.ProductViewModel_Factory;
import de.rendavia.mticket.buyticket.productlist.FillCategoryTreeWithProductsUseCase;
import de.rendavia.mticket.buyticket.productlist.FillCategoryTreeWithProductsUseCaseImpl_Factory;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment;
import de.rendavia.mticket.buyticket.productlist.ProductListFragment_MembersInjector;
import de.rendavia.mticket.buyticket.productlist.ProductListViewModel;
import de.rendavia.mticket.buyticket.productlist.ProductListViewModel_Factory;
import de.rendavia.mticket.buyticket.productlist.ProductListViewModel_Factory_Impl;
import de.rendavia.mticket.common.LogMessageModule;
import de.rendavia.mticket.common.LogMessagePeerWrapperImpl;
import de.rendavia.mticket.common.LogMessageRepository;
import de.rendavia.mticket.common.LogMessageRepositoryImpl;
import de.rendavia.mticket.database.DatabaseModule;
import de.rendavia.mticket.database.DatabaseModule_ProvideDatabaseProviderFactory;
import de.rendavia.mticket.database.DatabaseProvider;
import de.rendavia.mticket.di.product.app.MobileShopActivity;
import de.rendavia.mticket.fragment.backend.BackendListFragment;
import de.rendavia.mticket.fragment.backend.BackendListFragment_MembersInjector;
import de.rendavia.mticket.fragment.backend.BackendListViewModelModule;
import de.rendavia.mticket.fragment.backend.BackendListViewModelModule_BackendListViewModelFactory_Impl;
import de.rendavia.mticket.fragment.backend.BackendListViewModel_Factory;
import de.rendavia.mticket.fragment.credit.CreditListFragment;
import de.rendavia.mticket.fragment.credit.CreditListFragment_MembersInjector;
import de.rendavia.mticket.fragment.credit.CreditListViewModel;
import de.rendavia.mticket.fragment.credit.CreditListViewModel_Factory;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment;
import de.rendavia.mticket.fragment.dashboard.DashboardFragment_MembersInjector;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListFragment_MembersInjector;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListViewModel;
import de.rendavia.mticket.fragment.debug.invocation.InvocationListViewModel_Factory;
import de.rendavia.mticket.fragment.debug.invocation.InvocationModule_Companion_ProvideInvocationPeerFactory;
import de.rendavia.mticket.fragment.debug.invocation.InvocationPeerWrapperImpl_Factory;
import de.rendavia.mticket.fragment.debug.invocation.InvocationRepository;
import de.rendavia.mticket.fragment.debug.invocation.InvocationRepositoryImpl_Factory;
import de.rendavia.mticket.fragment.location.LocationFragment;
import de.rendavia.mticket.fragment.location.LocationFragment_MembersInjector;
import de.rendavia.mticket.fragment.location.LocationModule_Companion_ProvideLocationPeerFactory;
import de.rendavia.mticket.fragment.location.LocationPeerWrapperImpl_Factory;
import de.rendavia.mticket.fragment.location.LocationRepository;
import de.rendavia.mticket.fragment.location.LocationRepositoryImpl_Factory;
import de.rendavia.mticket.fragment.location.LocationViewModel;
import de.rendavia.mticket.fragment.location.LocationViewModel_Factory;
import de.rendavia.mticket.fragment.login.BaseLoginFragment;
import de.rendavia.mticket.fragment.login.BaseLoginFragment_MembersInjector;
import de.rendavia.mticket.fragment.login.connect.TConnectModule_Companion_ProvideTConnectServerPeerFactory;
import de.rendavia.mticket.fragment.login.connect.TConnectPeerWrapperImpl_Factory;
import de.rendavia.mticket.fragment.login.connect.TConnectRepository;
import de.rendavia.mticket.fragment.login.connect.TConnectRepositoryImpl_Factory;
import de.rendavia.mticket.fragment.ticketlist.TicketListFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListFragment_MembersInjector;
import de.rendavia.mticket.fragment.ticketlist.TicketListPagerFragment;
import de.rendavia.mticket.fragment.ticketlist.TicketListViewModel_Factory;
import de.rendavia.mticket.fragment.ticketlist.TicketMetaPeerWrapperImpl;
import de.rendavia.mticket.fragment.ticketlist.TicketModule;
import de.rendavia.mticket.fragment.ticketlist.TicketRepository;
import de.rendavia.mticket.fragment.ticketlist.TicketRepositoryImpl;
import de.rendavia.mticket.fragment.ticketlist.TicketViewModelModule;
import de.rendavia.mticket.fragment.ticketlist.TicketViewModelModule_TicketListViewModelFactory_Impl;
import de.rendavia.mticket.fragment.trip.ConnectTripWithTicketMetaUseCase;
import de.rendavia.mticket.fragment.trip.ConnectTripWithTicketMetaUseCaseImpl;
import de.rendavia.mticket.fragment.trip.TripFragment;
import de.rendavia.mticket.fragment.trip.TripFragmentViewModel;
import de.rendavia.mticket.fragment.trip.TripViewModelModule;
import de.rendavia.mticket.peer.credit.CreditPeerWrapperImpl;
import de.rendavia.mticket.peer.product.PersonalTopSellerPeer;
import de.rendavia.mticket.peer.storage.StorageRepository;
import de.rendavia.mticket.peer.storage.StorageRepositoryImpl;
import de.rendavia.mticket.peer.storage.StorageRepositoryImpl_Factory;
import de.rendavia.mticket.peer.trip.TripPeer;
import de.rendavia.mticket.peer.trip.TripPeerWrapperImpl;
import de.rendavia.mticket.peer.trip.TripRepository;
import de.rendavia.mticket.peer.trip.TripRepositoryImpl;
import de.rendavia.mticket.session.LogoutCleanUpUseCase;
import de.rendavia.mticket.session.LogoutCleanUpUseCaseImpl;
import de.rendavia.mticket.utils.CoDispatchers;
import de.rendavia.mticket.viewmodels.MobileShopViewModelFactory;
import de.rendavia.mticket.viewmodels.MobileShopViewModelSavedStateHandleFactory;
import de.rendavia.mticket.viewmodels.SavedStateViewModelFactory;

import java.util.Map;

import javax.inject.Provider;

/**
 * The main component, in the form Dagger generates it from {@link MainComponent} and its modules
 * (written by hand: this build runs no annotation processing). It wires the committed factories
 * and members injectors.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerMainComponent {
  // Never instantiated; components come only through factory().
  private DaggerMainComponent() {
  }

  // Returns a new stateless factory; each create call on it builds a separate component with its
  // own cached providers.
  public static MainComponent.Factory factory() {
    return new Factory();
  }

  // Holds no state, so one instance can create any number of components.
  private static final class Factory implements MainComponent.Factory {
    @Override
    public MainComponent create(Context context) {
      // Rejects a null context before any provider captures it.
      Preconditions.checkNotNull(context);
      return new MainComponentImpl(context);
    }
  }

  // Keeps the wiring in fields so that later providers, the inject methods and the getters can all
  // reach the same provider objects.
  private static final class MainComponentImpl implements MainComponent {
    /**
     * The context exactly as passed to create; contextProvider wraps this same instance, and the
     * category, credit and logout clean-up builders read it directly.
     */
    private final Context context;

    private Provider<Context> contextProvider;
    private Provider<DatabaseProvider> databaseProvider;
    private Provider<CoDispatchers> coDispatchersProvider;
    private Provider<ProductRepository> productRepositoryProvider;
    private Provider<FavoriteRepository> favoriteRepositoryProvider;
    private Provider<TopSellerRepository> topSellerRepositoryProvider;
    private Provider<CategoryRepository> categoryRepositoryProvider;
    private Provider<FillCategoryTreeWithProductsUseCase> fillCategoryTreeProvider;
    private Provider<CreditRepository> creditRepositoryProvider;
    private Provider<TicketRepository> ticketRepositoryProvider;
    private Provider<TripRepository> tripRepositoryProvider;
    private Provider<ConnectTripWithTicketMetaUseCase> connectTripWithTicketMetaProvider;
    private Provider<InvocationRepository> invocationRepositoryProvider;
    private Provider<LocationRepository> locationRepositoryProvider;
    private Provider<TConnectRepository> tConnectRepositoryProvider;
    /**
     * Typed by implementation because the StorageRepositoryImpl factory is stored as is;
     * getStorage returns it through the StorageRepository interface.
     */
    private Provider<StorageRepositoryImpl> storageRepositoryImplProvider;
    private Provider<TicketViewModelModule.TicketListViewModelFactory> ticketListViewModelFactoryProvider;
    private Provider<BackendListViewModelModule.BackendListViewModelFactory> backendListViewModelFactoryProvider;
    private Provider<ProductListViewModel.Factory> productListViewModelFactoryProvider;
    private Provider<MobileShopViewModelFactory> mobileShopViewModelFactoryProvider;
    /**
     * Maps each ViewModel class to its provider; the plain view model factory and the saved-state
     * factory both receive this same map.
     */
    private Map<Class<? extends ViewModel>, Provider<ViewModel>> viewModelProviders;

    private MainComponentImpl(Context context) {
      this.context = context;
      // Must run in the constructor so that every provider field is set before any inject method
      // or getter reads it.
      initialize();
    }

    private void initialize() {
      // A provider that returns this same context instance on every get().
      this.contextProvider = InstanceFactory.create(context);
      // DoubleCheck makes this lazy and cached: the module's provide method runs on the first
      // get(), not during initialize, and later calls return that same DatabaseProvider.
      this.databaseProvider = DoubleCheck.provider(
          DatabaseModule_ProvideDatabaseProviderFactory.create(new DatabaseModule(), contextProvider));
      // Cached the same way, so every repository built by this component receives one
      // CoDispatchers instance.
      this.coDispatchersProvider = DoubleCheck.provider(CoDispatchers::new);

      // Chains the product peer from the database into its wrapper and then the repository; the
      // raw casts let the factories' providers fill the interface-typed fields, which the generic
      // types alone would not allow.
      this.productRepositoryProvider = (Provider) ProductRepositoryImpl_Factory.create(
          (Provider) ProductPeerWrapperImpl_Factory.create(ProductModule_Companion_ProvideProductPeerFactory.create(databaseProvider)),
          coDispatchersProvider);
      // Same peer, wrapper, repository chain for favorites; this provider feeds several view model
      // entries in the map below.
      this.favoriteRepositoryProvider = (Provider) FavoriteRepositoryImpl_Factory.create(
          (Provider) FavoritePeerWrapperImpl_Factory.create(FavoriteModule_Companion_ProvideFavoritePeerFactory.create(databaseProvider)),
          coDispatchersProvider);
      // Kept raw, so the lambda below has to cast its get() result to PersonalTopSellerPeer.
      Provider personalTopSellerPeerProvider =
          TopSellerModule_Companion_ProvidePersonalTopSellerPeerFactory.create(databaseProvider);
      // The wrapper is built by a lambda, so each get() creates a new PersonalTopSellerWrapperImpl
      // around a peer from the provider above.
      this.topSellerRepositoryProvider = (Provider) TopSellerRepositoryImpl_Factory.create(
          () -> new PersonalTopSellerWrapperImpl((PersonalTopSellerPeer) personalTopSellerPeerProvider.get()),
          coDispatchersProvider);
      // Builds a new CategoryRepositoryImpl on each get(); the lambda reads coDispatchersProvider
      // only when called, so it always receives the one cached CoDispatchers.
      this.categoryRepositoryProvider = () -> new CategoryRepositoryImpl(context, coDispatchersProvider.get());
      // Receives the category and product provider objects themselves, so both fields must already
      // be assigned above; moving this line before them would hand the factory null providers.
      this.fillCategoryTreeProvider = (Provider) FillCategoryTreeWithProductsUseCaseImpl_Factory.create(
          categoryRepositoryProvider, productRepositoryProvider, coDispatchersProvider);
      // Each get() builds a new credit peer, peer wrapper and repository, all over the one cached
      // database.
      this.creditRepositoryProvider = () -> new CreditRepositoryImpl(
          new CreditPeerWrapperImpl(CreditModule.Companion.provideCreditPeer(context, databaseProvider.get())),
          coDispatchersProvider.get());

      // Lambdas read the provider fields only when get() runs, so unlike the create(...) calls
      // their position in initialize does not matter; the ticket and trip repositories here are
      // rebuilt on each get().
      this.ticketRepositoryProvider = () -> new TicketRepositoryImpl(
          new TicketMetaPeerWrapperImpl(TicketModule.Companion.provideTicketPeer(databaseProvider.get())),
          coDispatchersProvider.get());
      this.tripRepositoryProvider = () -> new TripRepositoryImpl(
          new TripPeerWrapperImpl(new TripPeer(databaseProvider.get())), coDispatchersProvider.get());
      // Each get() builds the use case with freshly built trip and ticket repositories, since both
      // of those providers are lambdas.
      this.connectTripWithTicketMetaProvider = () -> new ConnectTripWithTicketMetaUseCaseImpl(
          tripRepositoryProvider.get(), ticketRepositoryProvider.get());

      // Invocation and location peers take both the context and the database and follow the same
      // peer, wrapper, repository order.
      this.invocationRepositoryProvider = (Provider) InvocationRepositoryImpl_Factory.create(
          (Provider) InvocationPeerWrapperImpl_Factory.create(
              InvocationModule_Companion_ProvideInvocationPeerFactory.create(contextProvider, databaseProvider)),
          coDispatchersProvider);
      this.locationRepositoryProvider = (Provider) LocationRepositoryImpl_Factory.create(
          (Provider) LocationPeerWrapperImpl_Factory.create(
              LocationModule_Companion_ProvideLocationPeerFactory.create(contextProvider, databaseProvider)),
          coDispatchersProvider);
      // The TConnect server peer takes only the context, so this chain never reaches the database.
      this.tConnectRepositoryProvider = (Provider) TConnectRepositoryImpl_Factory.create(
          (Provider) TConnectPeerWrapperImpl_Factory.create(
              TConnectModule_Companion_ProvideTConnectServerPeerFactory.create(contextProvider)),
          coDispatchersProvider);
      // Not wrapped in DoubleCheck, so this component keeps no single storage repository instance
      // of its own.
      this.storageRepositoryImplProvider = StorageRepositoryImpl_Factory.create(contextProvider);

      // Binds the ticket list view model factory to the ticket and trip repository providers; both
      // the ticket list fragment and the pager fragment receive the result.
      this.ticketListViewModelFactoryProvider = TicketViewModelModule_TicketListViewModelFactory_Impl.create(
          TicketListViewModel_Factory.create(ticketRepositoryProvider, tripRepositoryProvider));
      // The backend list view model factory is created with no dependencies from this component.
      this.backendListViewModelFactoryProvider = BackendListViewModelModule_BackendListViewModelFactory_Impl.create(
          new BackendListViewModel_Factory());
      // Gives the product list view model only the fill-category-tree use case; this provider is
      // read by savedStateHandleFactory and is not part of the plain map.
      this.productListViewModelFactoryProvider = ProductListViewModel_Factory_Impl.create(
          ProductListViewModel_Factory.create(fillCategoryTreeProvider));

      // Eight entries, matching the size passed to newMapBuilder; a new view model needs its own
      // put here, cast through raw Provider to Provider<ViewModel>.
      this.viewModelProviders = MapBuilder.<Class<? extends ViewModel>, Provider<ViewModel>>newMapBuilder(8)
              .put(FavoriteListViewModel.class, (Provider) FavoriteListViewModel_Factory.create(favoriteRepositoryProvider))
              .put(InvocationListViewModel.class, (Provider) InvocationListViewModel_Factory.create(invocationRepositoryProvider))
              .put(LocationViewModel.class, (Provider) LocationViewModel_Factory.create(locationRepositoryProvider))
              .put(LoginViewModel.class, (Provider) (Provider<LoginViewModel>) () -> new LoginViewModel(tConnectRepositoryProvider.get()))
              .put(CreditListViewModel.class, (Provider) CreditListViewModel_Factory.create(
                  creditRepositoryProvider, productRepositoryProvider, categoryRepositoryProvider))
              .put(ExternalProductViewModel.class, (Provider) ExternalProductViewModel_Factory.create(favoriteRepositoryProvider))
              .put(ProductViewModel.class, (Provider) ProductViewModel_Factory.create(creditRepositoryProvider,
                  productRepositoryProvider, topSellerRepositoryProvider, favoriteRepositoryProvider))
              .put(DashboardViewModel.class, (Provider) (Provider<DashboardViewModel>) () -> new DashboardViewModel(categoryRepositoryProvider.get(),
                  productRepositoryProvider.get(), topSellerRepositoryProvider.get(), ticketRepositoryProvider.get(),
                  tripRepositoryProvider.get(), favoriteRepositoryProvider.get(), fillCategoryTreeProvider.get(),
                  creditRepositoryProvider.get()))
              .build();
      // Each get() wraps the same map in a new MobileShopViewModelFactory, so every injected
      // fragment holds its own factory instance.
      this.mobileShopViewModelFactoryProvider = () -> new MobileShopViewModelFactory(viewModelProviders);
    }

    /**
     * Runs on each ProductListFragment injection: builds a one-entry map with a freshly obtained
     * product list view model factory and returns a factory that, given an owner and default
     * arguments, creates a MobileShopViewModelSavedStateHandleFactory over both maps.
     */
    private MobileShopViewModelSavedStateHandleFactory.Factory savedStateHandleFactory() {
      Map<Class<? extends ViewModel>, SavedStateViewModelFactory<?>> savedStateViewModels =
          MapBuilder.<Class<? extends ViewModel>, SavedStateViewModelFactory<?>>newMapBuilder(1)
              .put(ProductListViewModel.class, productListViewModelFactoryProvider.get())
              .build();
      return (owner, defaultArgs) -> new MobileShopViewModelSavedStateHandleFactory(owner, defaultArgs,
          viewModelProviders, savedStateViewModels);
    }

    @Override
    public void inject(CreditListFragment credit) {
      // The credit list gets the factory backed by the shared view model map, as most fragments
      // below do.
      CreditListFragment_MembersInjector.injectViewModelFactoryProvider(credit, mobileShopViewModelFactoryProvider.get());
    }

    @Override
    public void inject(LocationFragment location) {
      LocationFragment_MembersInjector.injectViewModelFactoryProvider(location, mobileShopViewModelFactoryProvider.get());
    }

    @Override
    public void inject(TicketListFragment ticketlist) {
      // Ticket lists get the ticket list factory instead of the map-backed one.
      TicketListFragment_MembersInjector.injectViewModelFactoryProvider(ticketlist, ticketListViewModelFactoryProvider.get());
    }

    @Override
    public void inject(BaseLoginFragment baseloginfragment) {
      // The login fragment is the only one also given a storage repository, taken from the same
      // unscoped factory as getStorage.
      BaseLoginFragment_MembersInjector.injectViewModelFactoryProvider(baseloginfragment, mobileShopViewModelFactoryProvider.get());
      BaseLoginFragment_MembersInjector.injectStorageRepository(baseloginfragment, storageRepositoryImplProvider.get());
    }

    @Override
    public void inject(DashboardFragment notification) {
      // Its DashboardViewModel entry pulls eight dependencies from their providers each time the
      // lambda runs.
      DashboardFragment_MembersInjector.injectViewModelFactoryProvider(notification, mobileShopViewModelFactoryProvider.get());
    }

    @Override
    public void inject(InvocationListFragment notification) {
      InvocationListFragment_MembersInjector.injectViewModelFactoryProvider(notification, mobileShopViewModelFactoryProvider.get());
    }

    @Override
    public void inject(BackendListFragment backendListFragment) {
      // Uses the backend list factory rather than the shared view model map.
      BackendListFragment_MembersInjector.injectViewModelFactoryProvider(backendListFragment, backendListViewModelFactoryProvider.get());
    }

    @Override
    public void inject(TicketListPagerFragment notification) {
      // Assigned straight to the fragment's field rather than through a members injector, with the
      // same kind of factory the ticket list fragment gets.
      notification.viewModelFactoryProvider = ticketListViewModelFactoryProvider.get();
    }

    @Override
    public void inject(FavoriteListFragment clazz) {
      FavoriteListFragment_MembersInjector.injectViewModelFactoryProvider(clazz, mobileShopViewModelFactoryProvider.get());
    }

    @Override
    public void inject(ProductFragment clazz) {
      // Map-backed factory, like the favorites list above.
      ProductFragment_MembersInjector.injectViewModelFactoryProvider(clazz, mobileShopViewModelFactoryProvider.get());
    }

    @Override
    public void inject(ProductListFragment clazz) {
      // A new saved-state factory is built for each injection; see savedStateHandleFactory.
      ProductListFragment_MembersInjector.injectVmFactoryFactory(clazz, savedStateHandleFactory());
    }

    @Override
    public void inject(TripFragment clazz) {
      // Gives the fragment a function from a database id to a view model; each call builds a new
      // TripFragmentViewModel around a newly built trip and ticket use case.
      clazz.viewModelFactoryProvider = databaseId -> new TripFragmentViewModel(connectTripWithTicketMetaProvider.get(), databaseId);
    }

    /**
     * Nothing is injected into the activity.
     */
    @Override
    public void inject(MobileShopActivity activity) {
    }

    @Override
    public LogMessageRepository getLogMessage() {
      // A new log message peer, wrapper and repository on each call, sharing only the cached
      // database and dispatchers.
      return new LogMessageRepositoryImpl(
          new LogMessagePeerWrapperImpl(LogMessageModule.Companion.provideLogMessagePeer(databaseProvider.get())),
          coDispatchersProvider.get());
    }

    @Override
    public MobileShopViewModelFactory getViewModelFactory() {
      // A new factory instance on each call, over the same view model map.
      return mobileShopViewModelFactoryProvider.get();
    }

    @Override
    public StorageRepository getStorage() {
      // Comes from the storage factory, which this component does not cache.
      return storageRepositoryImplProvider.get();
    }

    @Override
    public LogoutCleanUpUseCase getLogoutCleanUpUseCase() {
      // A new clean-up use case on each call, given the component's context and a storage
      // repository from the same factory the login fragment uses.
      return new LogoutCleanUpUseCaseImpl(context, storageRepositoryImplProvider.get());
    }

    @Override
    public TConnectRepository getTConnectRepository() {
      // The same provider also backs the LoginViewModel entry in the view model map.
      return tConnectRepositoryProvider.get();
    }
  }
}
