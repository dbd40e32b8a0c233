/*
 * Holds one country entry, with its name, pinyin and code strings, and lets it be passed between
 * Android components as a Parcelable. writeToParcel writes the three strings in the order country,
 * pinyin, code, and the Parcel constructor reads them back in that order. CREATOR uses that
 * constructor to rebuild entries.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 國家列表
 */
public class CountryData implements Parcelable {

    private String country;
    private String pinyin;
    private String code;

    public String getCountry() {
        return country;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getCode() {
        return code;
    }

    /**
     * The read order must match the write order in writeToParcel, or the fields come back swapped.
     */
    public CountryData(Parcel in) {
        country = in.readString();
        pinyin = in.readString();
        code = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(country);
        dest.writeString(pinyin);
        dest.writeString(code);
    }

    public static final Creator<CountryData> CREATOR = new Creator<CountryData>() {
        @Override
        public CountryData[] newArray(int size) {
            return new CountryData[size];
        }

        @Override
        public CountryData createFromParcel(Parcel in) {
            return new CountryData(in);
        }
    };
}
