/*
 * Builds Gson trees that describe a recorded call: the Context or Activity class name as
 * arguments, a boolean result (with a request code for started activities) and any object as its
 * class plus its serialized value. One shared Gson instance keeps nulls, and toIndentedJson turns
 * a tree into text with a chosen indent.
 */
package de.rendavia.mticket.fragment.debug.invocation;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.stream.JsonWriter;

import java.io.StringWriter;

/**
 * Builds the JSON parts of an invocation record: the caller, the arguments and the result.
 */
public final class InvocationGson {
    /**
     * serializeNulls keeps null fields as JSON null instead of dropping them from the record.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private InvocationGson() {
    }

    public static Gson getGson() {
        return GSON;
    }

    public static JsonObject newContextArgs(Context context) {
        JsonObject args = new JsonObject();
        // A null context is written as JSON null under "context" rather than leaving the key out.
        args.addProperty("context", context == null ? null : context.getClass().getName());
        return args;
    }

    public static JsonObject newActivityArgs(Activity activity) {
        JsonObject args = new JsonObject();
        args.addProperty("activity", activity == null ? null : activity.getClass().getName());
        return args;
    }

    /** The object's class and its fields; an object Gson cannot write is kept as its toString. */
    public static JsonElement newObjectInfo(Object object) {
        // A null object gives JsonNull with no class entry.
        if (object == null) return JsonNull.INSTANCE;
        JsonObject info = new JsonObject();
        info.addProperty("class", object.getClass().getName());
        JsonElement value;
        try {
            value = GSON.toJsonTree(object);
        } catch (RuntimeException | StackOverflowError e) {
            value = new JsonPrimitive(String.valueOf(object));
        }
        info.add("value", value);
        return info;
    }

    public static JsonObject newResult(boolean value) {
        JsonObject result = new JsonObject();
        result.addProperty("value", value);
        return result;
    }

    public static JsonElement newActivityResult(boolean started, int requestCode) {
        JsonObject result = newResult(started);
        result.addProperty("requestCode", requestCode);
        return result;
    }

    public static String toIndentedJson(JsonElement element, int indent) {
        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        // Builds a string of indent spaces, for example 2 gives two spaces; zero or a negative
        // value gives an empty indent and compact one-line output.
        writer.setIndent(new String(new char[Math.max(indent, 0)]).replace('\0', ' '));
        writer.setSerializeNulls(true);
        GSON.toJson(element, writer);
        return out.toString();
    }
}
