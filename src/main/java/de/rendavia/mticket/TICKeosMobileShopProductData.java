package de.rendavia.mticket;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Handed in by the host app: names a product by its identifier (id and type).
 */
public interface TICKeosMobileShopProductData {
    ProductIdentifier getProductIdentifier();
}
