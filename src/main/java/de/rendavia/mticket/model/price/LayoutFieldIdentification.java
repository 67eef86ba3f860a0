package de.rendavia.mticket.model.price;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * Names a layout field: the product it belongs to (null for cart fields), its request block and its
 * name.
 */
public interface LayoutFieldIdentification {

    ProductIdentifier getProductIdentifier();

    String getRequestBlock();

    String getFieldName();
}
