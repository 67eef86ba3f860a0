/*
 * Builds a GET on products/presets with no body and without the authentication flag; the anonymous
 * TypeToken subclass keeps the List<ProductPreset> element type, so the answer becomes a list of
 * presets.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.product.ProductPreset;
import de.rendavia.mticket.request.TickeosRequest;

import java.util.List;

/** Fetches the product presets a host app may offer. */
public class ProductPresetRequest extends TickeosRequest<List<ProductPreset>> {
    public ProductPresetRequest(Context context) {
        super(context, "GET", "products/presets", null, new TypeToken<List<ProductPreset>>() {
        }.getType());
    }
}
