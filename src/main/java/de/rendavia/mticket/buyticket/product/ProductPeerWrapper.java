/*
 * Declares synchronous product lookups: one identifier to one product, or a list of identifiers to
 * a list of products in one call.
 */
package de.rendavia.mticket.buyticket.product;

import de.rendavia.mticket.model.product.BaseProduct;
import de.rendavia.mticket.model.product.ProductIdentifier;

import java.util.List;

/** Blocking product lookups, forwarded to ProductPeer. */
public interface ProductPeerWrapper {
    BaseProduct getProductByIdentifier(ProductIdentifier productIdentifier);

    List<BaseProduct> getProductListByIdentifierList(List<ProductIdentifier> identifierList);
}
