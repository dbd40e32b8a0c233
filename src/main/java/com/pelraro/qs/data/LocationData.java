/*
 * Carries a place's latitude and longitude through a Parcel as two doubles, latitude first. The
 * Parcel constructor reads them back in that same order.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Coordinates of a place.
 */
public class LocationData implements Parcelable {
    public double latitude;
    public double longitude;

    /**
     * This class is only ever built from a Parcel. It must read the fields in writeToParcel's
     * order, latitude before longitude.
     */
    protected LocationData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };
}
