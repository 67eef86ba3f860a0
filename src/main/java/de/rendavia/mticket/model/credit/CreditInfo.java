package de.rendavia.mticket.model.credit;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A credit balance of the customer for a product.
 */
public class CreditInfo {

    @SerializedName("product")
    private ProductIdentifier productIdentifier;
    @SerializedName("amount")
    private BigDecimal amount;

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
