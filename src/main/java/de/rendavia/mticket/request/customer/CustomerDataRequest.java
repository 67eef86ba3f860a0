/*
 * Builds a GET on the bare customer endpoint with no body, read as CustomerData; the save (PUT)
 * and registration (POST) requests use this same path.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;
import de.rendavia.mticket.model.customer.CustomerData;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Loads the logged-in customer's personal data.
 */
public class CustomerDataRequest extends TickeosRequest<CustomerData> {

    public CustomerDataRequest(Context context) {
        super(context, "GET", "customer", null, CustomerData.class);
        setAuthRequired(true);
    }
}
