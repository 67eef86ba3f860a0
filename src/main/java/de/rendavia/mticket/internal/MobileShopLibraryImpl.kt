package de.rendavia.mticket.internal

import android.content.Context
import de.rendavia.mticket.di.core.ComponentLocator
import de.rendavia.mticket.di.core.ComponentProviderBuilder
import de.rendavia.mticket.di.product.MainComponent
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implementation of  [MobileShopLibrary].
 */
class MobileShopLibraryImpl internal constructor(
    private val mainComponentFactory: () -> MainComponent.Factory,
) : MobileShopLibrary {
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var mainComponent: MainComponent
    private val isInitialized = AtomicBoolean(false)

    override fun initialize(context: Context) {
        // compareAndSet lets exactly one call through, even under concurrency. The flag is set
        // before the component is built, so if create throws, this instance can never be
        // initialized again.
        check(isInitialized.compareAndSet(false, true)) { "MobileShop is already initialized." }

        // The application context is used so the component never holds a shorter-lived Activity
        // context.
        mainComponent = mainComponentFactory().create(context.applicationContext)
    }

    companion object {
        /**
         * Sets up the static dependencies of the MobileShop which can be reused between
         * different instantiations.
         *
         * Note: This method should be called before building the [MainComponent].
         *
         * Note: For production [de.rendavia.mticket.di.product.DaggerMainComponent] is used to
         * build the main component.
         *
         * @param libraryProvider that provides a custom MobileShopLibrary (should be used for tests only).
         */
        fun staticSetup(libraryProvider: ((Context) -> MobileShopLibrary)?) {
            // Update the component provider of the MobileShopLibrary in order
            // to intercept the default creation process of the MobileShopLibrary and replace the
            // default construction of the MobileShopLibraryImpl
            ComponentLocator.setComponentProvider(
                MobileShopLibrary::class.java,
                libraryProvider ?: { TickeosLibraryInternal.mobileShopLibrary },
            )

            // Keyed by the interface class, so lookups go through the provider registered just
            // above.
            val libraryBuilder =
                ComponentProviderBuilder<MobileShopLibrary>(
                    MobileShopLibrary::class.java,
                )

            // With the above override, it will replace the default creation of the
            // MobileShopLibraryImpl and first retrieve the initialized MobileShopLibrary
            // and in addition extract it.
            ComponentLocator.setComponentProvider(MobileShopLibraryImpl::class.java) { context ->
                (ComponentLocator.getComponent(context, libraryBuilder.componentClass) as MobileShopLibraryImpl)
            }

            // Obtain the MobileShopLibraryImpl and extract its mainComponent
            val mainComponentBuilder = ComponentProviderBuilder<MobileShopLibraryImpl>(
                MobileShopLibraryImpl::class.java,
            )
            // A MainComponent lookup resolves through MobileShopLibraryImpl and then
            // MobileShopLibrary. A custom provider that returns another type fails here with
            // ClassCastException.
            ComponentLocator.setComponentProvider(MainComponent::class.java) { context ->
                (
                    ComponentLocator.getComponent(context, mainComponentBuilder.componentClass)
                        as MobileShopLibraryImpl
                    ).mainComponent
            }

            // Builder for the MainComponent; its result is not used.
            ComponentProviderBuilder(MainComponent::class.java)
        }
    }
}
