package de.rendavia.mticket.request.customer;

import android.content.Context;
import de.rendavia.mticket.model.customer.CustomerDataFieldsResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Loads the personal data form: empty for a registration, filled with the customer's data when logged in.
 */
public class CustomerDataFieldsRequest extends TickeosRequest<CustomerDataFieldsResponse> {

    public CustomerDataFieldsRequest(Context context) {
        super(context, "GET", "customer/fields", null, CustomerDataFieldsResponse.class);
    }
}
