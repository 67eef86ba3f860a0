/*
 * Builds a GET on customer/credentials/fields with no body, flagged as requiring authentication;
 * its save counterpart PUTs the field values to customer/credentials.
 */
package de.rendavia.mticket.request.password;

import android.content.Context;
import de.rendavia.mticket.model.password.CustomerLoginCredentialsFieldsResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Loads the form for changing the logged-in customer's login data.
 */
public class CustomerLoginCredentialsFieldsRequest extends TickeosRequest<CustomerLoginCredentialsFieldsResponse> {

    public CustomerLoginCredentialsFieldsRequest(Context context) {
        super(context, "GET", "customer/credentials/fields", null, CustomerLoginCredentialsFieldsResponse.class);
        setAuthRequired(true);
    }
}
