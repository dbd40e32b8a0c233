/*
 * Country record with name, pinyin and code, read through getters and passable between Android
 * components as a Parcelable.
 */
package com.pelraro.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 国家数据
 */
public class CountryData implements Parcelable {

    private String country;
    private String pinyin;
    private String code;

    /**
     * Rebuilds instances from a Parcel for the Android framework; newArray only allocates the
     * array.
     */
    public static final Creator<CountryData> CREATOR = new Creator<CountryData>() {
        @Override
        public CountryData[] newArray(int size) {
            return new CountryData[size];
        }

        @Override
        public CountryData createFromParcel(Parcel source) {
            return new CountryData(source);
        }
    };

    public String getCountry() { return this.country; }

    public String getPinyin() { return this.pinyin; }

    public String getCode() { return this.code; }

    /**
     * Reads fields in the order writeToParcel writes them: country, pinyin, code; changing one
     * order without the other swaps values.
     */
    public CountryData (Parcel source) {
        this.country = source.readString();
        this.pinyin = source.readString();
        this.code = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.country);
        dest.writeString(this.pinyin);
        dest.writeString(this.code);
    }
}
