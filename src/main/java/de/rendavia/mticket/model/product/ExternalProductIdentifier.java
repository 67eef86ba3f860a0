/*
 * Carries three strings (reference, path and service), which Gson writes under tms_ names and
 * which pass between components in a Parcel. Only the reference has a getter; path and service
 * leave the object through serialization or the Parcel.
 */
package de.rendavia.mticket.model.product;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** Points at a product of an outside ticketing system (TMS) that the backend relates to its own. */
public class ExternalProductIdentifier implements Parcelable {
    public static final Parcelable.Creator<ExternalProductIdentifier> CREATOR = new Parcelable.Creator<ExternalProductIdentifier>() {
        public ExternalProductIdentifier createFromParcel(Parcel in) {
            // Reads reference, path and service in the order writeToParcel writes them, which is
            // also the constructor's argument order.
            return new ExternalProductIdentifier(in.readString(), in.readString(), in.readString());
        }

        public ExternalProductIdentifier[] newArray(int size) {
            return new ExternalProductIdentifier[size];
        }
    };

    @SerializedName("tms_reference")
    private String mTmsReference;
    @SerializedName("tms_path")
    private String mTmsPath;
    @SerializedName("tms_service")
    private String mTmsService;

    public ExternalProductIdentifier(String tmsReference, String tmsPath, String tmsService) {
        mTmsReference = tmsReference;
        mTmsPath = tmsPath;
        mTmsService = tmsService;
    }

    public String getTmsReference() {
        return mTmsReference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order needs the same change in createFromParcel.
        dest.writeString(mTmsReference);
        dest.writeString(mTmsPath);
        dest.writeString(mTmsService);
    }
}
