/*
 * Builds a GET on customer/credit with no body, flagged as requiring authentication, whose answer
 * is read as a CustomerCreditResponse.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;
import de.rendavia.mticket.model.customer.CustomerCreditResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Loads the logged-in customer's credit as layout blocks.
 */
public class CustomerCreditRequest extends TickeosRequest<CustomerCreditResponse> {

    public CustomerCreditRequest(Context context) {
        super(context, "GET", "customer/credit", null, CustomerCreditResponse.class);
        setAuthRequired(true);
    }
}
