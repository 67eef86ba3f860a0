package de.rendavia.mticket.peer.invocation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The record of a product call (purchasability check or product screen). */
public class ProductInvocationEvent extends InvocationEvent {

    public ProductInvocationEvent(int type, String method, JsonObject args, JsonElement result, Throwable exception) {
        super(type, method, exception, args, result);
    }
}
