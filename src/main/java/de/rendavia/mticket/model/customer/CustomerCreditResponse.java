package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.product.BaseLayoutBlock;

import java.util.List;

/**
 * The customer's credit, as layout blocks to show.
 */
public class CustomerCreditResponse {

    private List<BaseLayoutBlock> layoutBlocks;

    public List<BaseLayoutBlock> getLayoutBlocks() {
        return layoutBlocks;
    }
}
