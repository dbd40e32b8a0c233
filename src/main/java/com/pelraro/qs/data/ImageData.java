/*
 * Holds an image's path and pixel size and carries them between Android components as a Parcel.
 * writeToParcel and the Parcel constructor must use the same field order, path then width then
 * height, or the values come back mixed up.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image of a post or place: its URL (or local path before upload) and its size in pixels.
 */
public class ImageData implements Parcelable {
    public String path;
    public int width;
    public int height;

    public ImageData(String path, int width, int height) {
        this.path = path;
        this.width = width;
        this.height = height;
    }

    /**
     * Reads the fields back in writeToParcel's order. A field added to one of the two methods must
     * be added to the other in the same position.
     */
    protected ImageData(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public String toString() {
        return "path = " + path + ", width = " + width + ", height = " + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Parcelable requires this CREATOR; it rebuilds each image through the Parcel constructor.
     */
    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
