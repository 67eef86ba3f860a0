package de.rendavia.mticket.model.password;

import de.rendavia.mticket.model.product.BaseLayoutBlock;

import java.util.List;

/**
 * The form for changing the login data, as layout blocks.
 */
public class CustomerLoginCredentialsFieldsResponse {

    private List<BaseLayoutBlock> layoutBlocks;

    public List<BaseLayoutBlock> getLayoutBlocks() {
        return layoutBlocks;
    }
}
