/*
 * Gson deserializer for option items. It reads the "type" field, picks the concrete item class,
 * lets Gson fill that class from the same JSON, then resolves the item's text and info with the
 * context and fragment given at construction.
 */
package de.rendavia.mticket.options;

import android.content.Context;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import de.rendavia.mticket.options.items.BaseOptionItem;
import de.rendavia.mticket.options.items.BiometricOptionItem;
import de.rendavia.mticket.options.items.LoginOptionItem;
import de.rendavia.mticket.options.items.MessageOptionItem;
import de.rendavia.mticket.options.items.ScreenOptionItem;

import java.lang.reflect.Type;

/**
 * Maps an option item's JSON "type" to its item class; types without an action become plain
 * message items.
 */
public class BaseOptionItemDeserializer implements JsonDeserializer<BaseOptionItem> {

    private final Context mContext;
    private final BaseOptionFragment mFragment;

    public BaseOptionItemDeserializer(Context context, BaseOptionFragment fragment) {
        mContext = context;
        mFragment = fragment;
    }

    @Override
    public BaseOptionItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        JsonElement type = json.getAsJsonObject().get("type");
        Class<? extends BaseOptionItem> itemClass;
        // A missing "type" becomes the empty string, which falls through to the message item.
        switch (type == null ? "" : type.getAsString()) {
            case "login":
                itemClass = LoginOptionItem.class;
                break;
            case "biometric":
                itemClass = BiometricOptionItem.class;
                break;
            case "customer_data":
            case "change_credentials":
            case "customer_credit":
            case "ticket_users":
                // These four types share one class, which picks its screen from the stored type.
                itemClass = ScreenOptionItem.class;
                break;
            default:
                itemClass = MessageOptionItem.class;
        }
        // Gson fills the chosen class's fields; resolveTexts then replaces resource names in text
        // and info and stores the context the item uses later.
        BaseOptionItem item = context.deserialize(json, itemClass);
        item.resolveTexts(mContext, mFragment);
        return item;
    }
}
