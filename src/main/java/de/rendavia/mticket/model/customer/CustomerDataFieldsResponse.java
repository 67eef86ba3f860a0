package de.rendavia.mticket.model.customer;

import de.rendavia.mticket.model.product.BaseLayoutBlock;

import java.util.List;

/**
 * The personal data form, as layout blocks (from the fields request, or the account fields a buy answer names).
 */
public class CustomerDataFieldsResponse {

    private List<BaseLayoutBlock> layoutBlocks;

    public CustomerDataFieldsResponse(List<BaseLayoutBlock> layoutBlocks) {
        this.layoutBlocks = layoutBlocks;
    }

    public List<BaseLayoutBlock> getLayoutBlocks() {
        return layoutBlocks;
    }
}
