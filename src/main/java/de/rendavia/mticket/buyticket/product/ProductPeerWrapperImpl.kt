/*
 * Implements ProductPeerWrapper by delegating to ProductPeer, so callers see an interface in place
 * of the peer class. Results and exceptions pass through unchanged.
 */
package de.rendavia.mticket.buyticket.product

import de.rendavia.mticket.model.product.BaseProduct
import de.rendavia.mticket.model.product.ProductIdentifier
import de.rendavia.mticket.peer.product.ProductPeer

class ProductPeerWrapperImpl(private val productPeer: ProductPeer) : ProductPeerWrapper {
    override fun getProductByIdentifier(productIdentifier: ProductIdentifier): BaseProduct {
        return productPeer.getProductByIdentifier(productIdentifier)
    }

    override fun getProductListByIdentifierList(identifierList: List<ProductIdentifier>): List<BaseProduct> {
        // The list lookup maps to the peer's getProductsFromProductIds.
        return productPeer.getProductsFromProductIds(identifierList)
    }
}
