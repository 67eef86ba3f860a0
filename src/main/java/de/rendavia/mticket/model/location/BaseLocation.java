/*
 * Location value that Gson maps by the serialized names and Parcelable carries between Android
 * components. equals and hashCode use only id, name and region, so two entries that differ only in
 * coordinates or lastUsed are equal.
 */
package de.rendavia.mticket.model.location;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A station or place: one entry of the location history, the local station list and the
 * autocompletion results.
 */
public class BaseLocation implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("region")
    private String region;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * Time of last use, set after construction and not part of equals or hashCode.
     */
    @SerializedName("last_used")
    private long lastUsed;

    public BaseLocation(String id, String name, String region, double latitude, double longitude) {
        this.id = id;
        this.name = name;
        this.region = region;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads in the exact order writeToParcel writes: three strings, two doubles, then the long.
     * Changing one order without the other mixes up the fields.
     */
    protected BaseLocation(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readDouble(), in.readDouble());
        lastUsed = in.readLong();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRegion() {
        return region;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    /** Name and region, as the lists show and filter it. */
    @NonNull
    public String getCompleteName() {
        // Example: name "Central" and region "North" give "Central, North"; a null or empty region
        // gives the name alone. A null name becomes "null" through String.valueOf, so the result
        // is never null.
        return region == null || region.isEmpty() ? String.valueOf(name) : name + ", " + region;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseLocation)) return false;
        BaseLocation that = (BaseLocation) o;
        return Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(region, that.region);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal objects get equal hashes in
        // sets and maps.
        return Objects.hash(id, name, region);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(region);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(lastUsed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BaseLocation> CREATOR = new Creator<BaseLocation>() {
        @Override
        public BaseLocation createFromParcel(Parcel in) {
            return new BaseLocation(in);
        }

        @Override
        public BaseLocation[] newArray(int size) {
            return new BaseLocation[size];
        }
    };
}
