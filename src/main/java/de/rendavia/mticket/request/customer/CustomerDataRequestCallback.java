package de.rendavia.mticket.request.customer;

import de.rendavia.mticket.model.customer.CustomerData;

/**
 * Result of TickeosLibrary.requestCustomerData: the data, or a failure code (-2 when nobody is
 * logged in, else the HTTP status).
 */
public interface CustomerDataRequestCallback {

    void onCustomerDataAvailable(CustomerData customerData);

    void onCustomerDataRequestFailed(int code);
}
