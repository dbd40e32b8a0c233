/*
 * Holds one user's profile fields, like totals and follow state, and moves them through a Parcel
 * as twelve values in a fixed order. Only those twelve travel. qs and isAdded are not written, so
 * a copy rebuilt from a parcel has an empty interest list and isAdded false.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserData implements Parcelable {

    public String id;
    public String username;
    public String display_name;
    public String profile_img;
    public boolean is_kol;
    public String created;
    public String area_code;
    public String mobile;
    public int total_likes;
    public int total_likes_other;
    public String gender;
    public boolean is_follow;
    public QsInterestList qs = new QsInterestList();
    /**
     * A boxed Boolean that both constructors set to false, so it starts non-null.
     */
    public Boolean isAdded;

    public UserData() {
        isAdded = false;
    }

    /**
     * Reads in the same order writeToParcel writes. If a read throws, the error is printed and the
     * remaining fields keep their defaults.
     */
    public UserData(Parcel in) {
        isAdded = false;
        try {
            id = in.readString();
            username = in.readString();
            display_name = in.readString();
            profile_img = in.readString();
            // Booleans travel as ints, and any positive value reads back as true.
            is_kol = in.readInt() > 0;
            created = in.readString();
            area_code = in.readString();
            mobile = in.readString();
            total_likes = in.readInt();
            total_likes_other = in.readInt();
            gender = in.readString();
            is_follow = in.readInt() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            return new UserData[size];
        }
    };

    @Override
    public String toString() {
        String description = "";
        description += "id = " + id;
        description += ", username = " + username;
        description += ", display_name = " + display_name;
        description += ", profile_img = " + profile_img;
        description += ", is_kol = " + is_kol;
        description += ", created = " + created;
        description += ", area_code = " + area_code;
        description += ", mobile = " + mobile;
        description += ", total_likes = " + total_likes;
        description += ", total_likes_other = " + total_likes_other;
        description += ", gender = " + gender;
        description += ", is_follow = " + is_follow;
        // Relies on qs being non-null, which the field initializer provides.
        description += ", qs = " + qs.getInterest().toString();
        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(username);
        dest.writeString(display_name);
        dest.writeString(profile_img);
        dest.writeInt(is_kol? 1: 0);
        dest.writeString(created);
        dest.writeString(area_code);
        dest.writeString(mobile);
        dest.writeInt(total_likes);
        dest.writeInt(total_likes_other);
        dest.writeString(gender);
        dest.writeInt(is_follow? 1: 0);
    }
}
