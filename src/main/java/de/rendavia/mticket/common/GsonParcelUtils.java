/*
 * Serialises a Gson JSON tree into an Android Parcel and reads it back. writeToParcel writes an
 * int type tag for each element, followed by its payload: a Serializable for numbers, an int for
 * booleans, a string, or a count followed by each child. Objects write each key before its value.
 * readFromParcel reads the same tags recursively, so it must consume data written by
 * writeToParcel, in the same order, with nothing written in between.
 */
package de.rendavia.mticket.common;

import android.os.BadParcelableException;
import android.os.Parcel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.InvalidParameterException;
import java.util.Map;
import java.util.Set;

public class GsonParcelUtils {
    /**
     * These are the tag values in the parcel, and the read switch uses the same numbers as
     * literals.
     */
    private static final int TYPE_ARRAY = 4;
    private static final int TYPE_BOOL = 3;
    private static final int TYPE_NULL = 0;
    private static final int TYPE_NUMBER = 1;
    private static final int TYPE_OBJECT = 5;
    private static final int TYPE_STRING = 2;

    public static JsonElement readFromParcel(Parcel parcel) {
        int type = parcel.readInt();
        switch (type) {
            case 0:
                return JsonNull.INSTANCE;
            case 1:
                return new JsonPrimitive((Number) parcel.readSerializable());
            case 2:
                return new JsonPrimitive(parcel.readString());
            case 3:
                boolean z;
                if (parcel.readInt() != 0) {
                    z = true;
                } else {
                    z = false;
                }
                return new JsonPrimitive(z);
            case 4:
                int size = parcel.readInt();
                JsonArray array = new JsonArray();
                // The loop counts down only to repeat size times. Elements are appended in the
                // order they are read, so array order is kept, and a size of 0 gives an empty
                // array.
                for (int i = size - 1; i >= 0; i--) {
                    array.add(readFromParcel(parcel));
                }
                return array;
            case 5:
                int count = parcel.readInt();
                JsonObject object = new JsonObject();
                // Keys are read before their values, matching the write order; a repeated key
                // would replace the earlier value in the JsonObject.
                for (int i = count - 1; i >= 0; i--) {
                    object.add(parcel.readString(), readFromParcel(parcel));
                }
                return object;
            default:
                // Any tag outside 0 to 5 fails here, for example when the parcel is read from the
                // wrong position.
                throw new BadParcelableException("invalid type: " + type);
        }
    }

    public static void writeToParcel(JsonElement element, Parcel parcel) {
        // Java null and JsonNull both write tag 0 and read back as JsonNull.
        if (element == null || element.isJsonNull()) {
            parcel.writeInt(0);
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                parcel.writeInt(1);
                parcel.writeSerializable(primitive.getAsNumber());
            } else if (primitive.isBoolean()) {
                parcel.writeInt(3);
                parcel.writeInt(primitive.getAsBoolean() ? 1 : 0);
            } else if (primitive.isString()) {
                parcel.writeInt(2);
                parcel.writeString(primitive.getAsString());
            } else {
                throw new InvalidParameterException("primitive element has unknown type: " + element);
            }
        } else if (element.isJsonArray()) {
            parcel.writeInt(4);
            JsonArray array = element.getAsJsonArray();
            // The count goes before the children so the reader knows how many elements to read.
            parcel.writeInt(array.size());
            for (JsonElement child : array) {
                writeToParcel(child, parcel);
            }
        } else if (element.isJsonObject()) {
            parcel.writeInt(5);
            Set<Map.Entry<String, JsonElement>> entries = element.getAsJsonObject().entrySet();
            parcel.writeInt(entries.size());
            for (Map.Entry<String, JsonElement> entry : entries) {
                parcel.writeString(entry.getKey());
                writeToParcel(entry.getValue(), parcel);
            }
        } else {
            throw new InvalidParameterException("element has unknown type: " + element);
        }
    }
}
