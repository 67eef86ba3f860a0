/*
 * Suspending product repository that moves each ProductPeerWrapper lookup onto the io dispatcher
 * from CoDispatchers. The calling coroutine waits on the lookup without blocking its own thread.
 */
package de.rendavia.mticket.buyticket.product

import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.utils.CoDispatchers
import kotlinx.coroutines.withContext

class ProductRepositoryImpl(
    private val productPeer: ProductPeerWrapper,
    private val coroutinesDispatchers: CoDispatchers
) : ProductRepository {
    override suspend fun getProductByIdentifier(identifier: ProductIdentifier): BaseProduct {
        // The peer call runs on the io dispatcher, and any exception it throws reaches the caller.
        return withContext(coroutinesDispatchers.io) {
            productPeer.getProductByIdentifier(identifier)
        }
    }

    override suspend fun getProductListByIdentifierList(identifierList: List<ProductIdentifier>): List<BaseProduct> {
        return withContext(coroutinesDispatchers.io) {
            productPeer.getProductListByIdentifierList(identifierList)
        }
    }
}
