package de.rendavia.mticket.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import de.rendavia.mticket.common.GsonParcelUtils;

/**
 * Parcelable for the Gson models of the shop API: the object travels as its JSON tree
 * (GsonParcelUtils), so nested models need no parcel code of their own.
 */
public abstract class JsonParcelable implements Parcelable {

    private static final Gson GSON = new Gson();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        GsonParcelUtils.writeToParcel(GSON.toJsonTree(this), dest);
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(GsonParcelUtils.readFromParcel(source), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                return (T[]) java.lang.reflect.Array.newInstance(type, size);
            }
        };
    }
}
