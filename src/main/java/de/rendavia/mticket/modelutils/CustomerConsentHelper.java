package de.rendavia.mticket.modelutils;

import java.util.ArrayList;
import java.util.List;

import de.rendavia.mticket.model.buy.BuyRequestBody;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;

/**
 * The customer consents a cart asks for: fields of type "customer_consent".
 */
public class CustomerConsentHelper {

    private static final String TYPE_CUSTOMER_CONSENT = "customer_consent";

    private CustomerConsentHelper() {
    }

    /**
     * The consent fields of the blocks; with onlyRequired, just those the purchase needs.
     */
    public static List<BaseLayoutField> getCustomerConsentFields(List<BaseLayoutBlock> blocks, boolean onlyRequired) {
        List<BaseLayoutField> fields = new ArrayList<>();
        for (BaseLayoutBlock block : blocks) {
            for (BaseLayoutField field : block.getFields()) {
                if (TYPE_CUSTOMER_CONSENT.equals(field.getType()) && (!onlyRequired || field.isRequired())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Puts each consent field of the blocks as given into the buy body (the consent shown beside the
     * buy button is given by buying).
     */
    public static void acceptCustomerConsent(BuyRequestBody body, List<BaseLayoutBlock> blocks, boolean onlyRequired) {
        for (BaseLayoutField field : getCustomerConsentFields(blocks, onlyRequired)) {
            body.getCustomerConsent().put(field.getName(), Boolean.TRUE);
        }
    }
}
