/*
 * Builds one text from a season ticket config. When a matching product is in the list, its ticket
 * name and optional description come first, and every config value then follows on its own line.
 */
package de.rendavia.mticket.model.product;

import android.content.Context;

import de.rendavia.mticket.model.seasonticket.SeasonTicketConfig;

import java.util.List;
import java.util.Map;

/**
 * The description of a stored product configuration: the product's name and description, then the
 * values filled in for it, one a line.
 */
public final class ProductDescriptionAssembler {
    private ProductDescriptionAssembler() {
    }

    public static String getDescription(Context context, SeasonTicketConfig config, List<BaseProduct> products) {
        StringBuilder description = new StringBuilder();
        if (products != null) {
            for (BaseProduct product : products) {
                // Matching uses ProductIdentifier.equals; the first match wins and ends the
                // search.
                if (product.getProductIdentifier().equals(config.getProductIdentifier())) {
                    description.append(product.getTicketName());
                    if (product.getTicketDescription() != null) {
                        description.append('\n').append(product.getTicketDescription());
                    }
                    break;
                }
            }
        }
        for (Map.Entry<String, com.google.gson.JsonElement> value : config.getValues().entrySet()) {
            // Newlines go only between entries, so no product and no values give an empty string.
            if (description.length() > 0) {
                description.append('\n');
            }
            // Primitives print bare, for example "Zone A", while objects, arrays and JSON null
            // print as JSON text.
            description.append(value.getValue().isJsonPrimitive() ? value.getValue().getAsString() : value.getValue().toString());
        }
        return description.toString();
    }
}
