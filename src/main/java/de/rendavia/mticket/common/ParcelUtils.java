package de.rendavia.mticket.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel helpers.
 */
public class ParcelUtils {

    private ParcelUtils() {
    }

    /**
     * A deep copy of the object, written into the parcel and read back; the parcel is recycled.
     */
    public static <T extends Parcelable> T copy(Parcel parcel, T object, ClassLoader classLoader) {
        try {
            parcel.writeParcelable(object, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(classLoader);
        } finally {
            parcel.recycle();
        }
    }
}
