/*
 * Builds a GET on products/topsellers, flagged as requiring authentication, and reads the answer
 * as a BasePersonalTopSeller list through a TypeToken.
 */
package de.rendavia.mticket.request.product;

import android.content.Context;

import com.google.gson.reflect.TypeToken;

import de.rendavia.mticket.model.product.BasePersonalTopSeller;
import de.rendavia.mticket.request.TickeosRequest;

import java.util.List;

/** Fetches the logged-in customer's most bought products. */
public class PersonalTopSellerRequest extends TickeosRequest<List<BasePersonalTopSeller>> {
    public PersonalTopSellerRequest(Context context) {
        super(context, "GET", "products/topsellers", null, new TypeToken<List<BasePersonalTopSeller>>() {
        }.getType());
        setAuthRequired(true);
        // Auto logout is off here; when this request fails, ManifestSyncService keeps the stored
        // top sellers and still finishes its sync.
        setAutoLogout(false);
    }
}
