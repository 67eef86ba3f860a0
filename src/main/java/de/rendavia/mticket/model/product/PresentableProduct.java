package de.rendavia.mticket.model.product;

import java.util.List;

/** What the product form needs of a product: its layout blocks and its identity. */
public interface PresentableProduct {
    List<BaseLayoutBlock> getLayoutBlocks();

    ProductIdentifier getProductIdentifier();

    String getTicketMatchingName();
}
