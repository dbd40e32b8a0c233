/*
 * Carries a tag name and its post count through a Parcel. The name goes in as a string and the
 * count as an int, and the Parcel constructor reads them back in that order.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a place with the number of posts that carry it.
 */
public class TagData implements Parcelable {
    public String name;
    public int total;

    /**
     * Must read in writeToParcel's order, name then total.
     */
    protected TagData(Parcel in) {
        name = in.readString();
        total = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(total);
    }

    public static final Creator<TagData> CREATOR = new Creator<TagData>() {
        @Override
        public TagData createFromParcel(Parcel in) {
            return new TagData(in);
        }

        @Override
        public TagData[] newArray(int size) {
            return new TagData[size];
        }
    };
}
