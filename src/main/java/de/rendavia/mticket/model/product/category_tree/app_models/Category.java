/*
 * Holds a catalogue category that Gson reads through the serialized names and that Android passes
 * between components as a Parcelable. writeToParcel writes the identifier first and then the name
 * and description, and CREATOR reads them back in that same order, so the two must change
 * together.
 */
package de.rendavia.mticket.model.product.category_tree.app_models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A category of the catalogue: its identity, name and description (its items live in the tree). */
public class Category implements Parcelable {
    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        public Category createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the identifier's strings are read before
            // the name and description, matching writeToParcel.
            return new Category(CategoryIdentifier.CREATOR.createFromParcel(in), in.readString(), in.readString());
        }

        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    @SerializedName("identifier")
    private final CategoryIdentifier mIdentifier;
    @SerializedName("name")
    private final String mName;
    @SerializedName("description")
    private final String mDescription;

    public Category(CategoryIdentifier identifier, String name, String description) {
        mIdentifier = identifier;
        mName = name;
        mDescription = description;
    }

    public CategoryIdentifier getIdentifier() {
        return mIdentifier;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The identifier must be non-null here because it is dereferenced; its two strings come
        // first in the parcel.
        mIdentifier.writeToParcel(dest, flags);
        dest.writeString(mName);
        dest.writeString(mDescription);
    }
}
