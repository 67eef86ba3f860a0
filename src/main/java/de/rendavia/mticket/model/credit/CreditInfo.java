package de.rendavia.mticket.model.credit;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

import de.rendavia.mticket.model.product.ProductIdentifier;

/**
 * A credit balance of the customer, for a product when it has one, as the buy and the ticket sync
 * deliver it.
 */
public class CreditInfo {

    @SerializedName("name")
    private String name;
    @SerializedName("credit_text")
    private String creditText;
    @SerializedName("description")
    private String description;
    @SerializedName("product")
    private ProductIdentifier productIdentifier;
    @SerializedName("amount")
    private BigDecimal amount;

    public String getName() {
        return name;
    }

    public String getCreditText() {
        return creditText;
    }

    public String getDescription() {
        return description;
    }

    public ProductIdentifier getProductIdentifier() {
        return productIdentifier;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
