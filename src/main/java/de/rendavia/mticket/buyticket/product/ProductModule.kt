/*
 * Dagger module that binds the product repository and wrapper interfaces to their implementations,
 * and builds a ProductPeer on the given DatabaseProvider.
 */
package de.rendavia.mticket.buyticket.product

import dagger.Binds
import dagger.Module
import dagger.Provides
import de.rendavia.mticket.database.DatabaseProvider
import de.rendavia.mticket.peer.product.ProductPeer

@Module
interface ProductModule {

    @Binds
    fun productRepository(impl: ProductRepositoryImpl): ProductRepository

    @Binds
    fun productPeerWrapper(impl: ProductPeerWrapperImpl): ProductPeerWrapper

    @Binds
    fun personalTopSellerWrapper(impl: PersonalTopSellerWrapperImpl): PersonalTopSellerWrapper

    companion object {
        /**
         * Has no scope annotation, so Dagger builds a new ProductPeer for each injection.
         */
        @Provides
        fun provideProductPeer(databaseProvider: DatabaseProvider): ProductPeer {
            return ProductPeer(databaseProvider)
        }
    }
}
