/*
 * Wraps the field values JsonObject as the body of a PUT on customer/credentials, flagged as
 * requiring authentication and read as a CustomerLoginCredentialsSaveResponse; the matching fields
 * come from GET customer/credentials/fields.
 */
package de.rendavia.mticket.request.password;

import android.content.Context;

import com.google.gson.JsonObject;

import de.rendavia.mticket.model.password.CustomerLoginCredentialsSaveResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Saves the changed login data (the form's field values by block).
 */
public class CustomerLoginCredentialsSaveRequest extends TickeosRequest<CustomerLoginCredentialsSaveResponse> {

    public CustomerLoginCredentialsSaveRequest(Context context, JsonObject fieldValues) {
        super(context, "PUT", "customer/credentials", fieldValues, CustomerLoginCredentialsSaveResponse.class);
        setAuthRequired(true);
    }
}
