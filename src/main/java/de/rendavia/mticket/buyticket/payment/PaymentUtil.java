package de.rendavia.mticket.buyticket.payment;

import android.content.Context;

import com.google.gson.JsonElement;

import de.rendavia.mticket.model.payment.Payment;
import de.rendavia.mticket.model.product.BaseLayoutBlock;
import de.rendavia.mticket.model.product.BaseLayoutField;

/**
 * Payment helpers.
 */
public class PaymentUtil {

    private PaymentUtil() {
    }

    /**
     * Puts the payment's hidden fields (name to the value the backend gave in the field content) into
     * fields. A null payment adds nothing.
     */
    public static void fillHiddenFields(Context context, Payment payment, java.util.HashMap<String, String> fields) {
        if (payment == null) {
            return;
        }
        for (BaseLayoutBlock block : payment.getLayoutBlocks()) {
            for (BaseLayoutField field : block.getFields()) {
                if ("hidden".equals(field.getType())) {
                    JsonElement value = field.getContent().get("value");
                    fields.put(field.getName(), value != null && !value.isJsonNull() ? value.getAsString() : null);
                }
            }
        }
    }
}
