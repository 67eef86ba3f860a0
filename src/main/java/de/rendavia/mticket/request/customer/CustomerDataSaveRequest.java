/*
 * Sends the field values JsonObject as the body of a PUT on customer, flagged as requiring
 * authentication, and reads the answer as a CustomerDataSaveResponse.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import com.google.gson.JsonObject;

import de.rendavia.mticket.model.customer.CustomerDataSaveResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Saves the logged-in customer's changed personal data.
 */
public class CustomerDataSaveRequest extends TickeosRequest<CustomerDataSaveResponse> {

    public CustomerDataSaveRequest(Context context, JsonObject fieldValues) {
        super(context, "PUT", "customer", fieldValues, CustomerDataSaveResponse.class);
        setAuthRequired(true);
    }
}
