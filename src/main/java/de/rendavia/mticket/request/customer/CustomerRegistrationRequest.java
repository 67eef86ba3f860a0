/*
 * Posts the field values to customer. Unlike the PUT that saves existing data, this request is not
 * flagged as requiring authentication, yet it shares the CustomerDataSaveResponse answer type.
 */
package de.rendavia.mticket.request.customer;

import android.content.Context;

import com.google.gson.JsonObject;

import de.rendavia.mticket.model.customer.CustomerDataSaveResponse;
import de.rendavia.mticket.request.TickeosRequest;

/**
 * Registers a new customer with the filled personal data form.
 */
public class CustomerRegistrationRequest extends TickeosRequest<CustomerDataSaveResponse> {

    public CustomerRegistrationRequest(Context context, JsonObject fieldValues) {
        super(context, "POST", "customer", fieldValues, CustomerDataSaveResponse.class);
    }
}
