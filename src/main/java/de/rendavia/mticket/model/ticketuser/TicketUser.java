/*
 * Holds a saved traveller as a map of field values plus raw icon bytes, and passes it between
 * Android components as a Parcelable. The parcel holds the id, the data map and the icon bytes in
 * that order, and the Parcel constructor reads them back in the same order. The decoded bitmap is
 * transient: it is not parcelled and stays null until setDecodedIcon is called. Equality and hash
 * code depend on the id alone.
 */
package de.rendavia.mticket.model.ticketuser;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * A saved traveller (personalisation profile): the form's field values by name and a profile
 * image. The id is the database row id, -1 while unsaved.
 */
public class TicketUser implements Parcelable {

    /**
     * Full generic type of the data map, for Gson calls that need HashMap<String, String> rather
     * than a raw HashMap.
     */
    public static final Type TYPE_OF_DATA = new TypeToken<HashMap<String, String>>() {
    }.getType();

    private final long id;
    private final HashMap<String, String> data;
    private final byte[] icon;
    private transient Bitmap decodedIcon;

    public TicketUser(long id, HashMap<String, String> data, byte[] icon) {
        this.id = id;
        // A null map becomes an empty one, so the name getters can call get without a null check.
        this.data = data != null ? data : new HashMap<>();
        this.icon = icon;
    }

    @SuppressWarnings("unchecked")
    protected TicketUser(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them; changing one order
        // without the other would put values into the wrong fields.
        this(in.readLong(), (HashMap<String, String>) in.readSerializable(), in.createByteArray());
    }

    public long getId() {
        return id;
    }

    public HashMap<String, String> getData() {
        return data;
    }

    public byte[] getIcon() {
        return icon;
    }

    public Bitmap getDecodedIcon() {
        return decodedIcon;
    }

    public void setDecodedIcon(Bitmap decodedIcon) {
        this.decodedIcon = decodedIcon;
    }

    public String getFirstName() {
        return data.get("first_name");
    }

    public String getLastName() {
        return data.get("last_name");
    }

    public String getFullName() {
        String first = getFirstName() != null ? getFirstName() : "";
        String last = getLastName() != null ? getLastName() : "";
        // Missing names count as empty and trim drops the spare space: first "Ann" with no last
        // name gives "Ann", and both missing gives "".
        return (first + " " + last).trim();
    }

    /**
     * Crops the bitmap to its centred square.
     */
    public static Bitmap makeSquareBitmap(Bitmap bmp) {
        // A 400x300 bitmap gives size 300 and offsets (50, 0), keeping the middle 300x300.
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        return Bitmap.createBitmap(bmp, (bmp.getWidth() - size) / 2, (bmp.getHeight() - size) / 2, size, size);
    }

    @Override
    public boolean equals(Object o) {
        // Only ids are compared, so two unsaved users, both with id -1, are equal.
        return o instanceof TicketUser && ((TicketUser) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeSerializable(data);
        dest.writeByteArray(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TicketUser> CREATOR = new Creator<TicketUser>() {
        @Override
        public TicketUser createFromParcel(Parcel in) {
            return new TicketUser(in);
        }

        @Override
        public TicketUser[] newArray(int size) {
            return new TicketUser[size];
        }
    };
}
