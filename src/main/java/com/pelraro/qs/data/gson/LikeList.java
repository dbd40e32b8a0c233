/*
 * Holds the likes on one item, a total, the is_liked flag and a private count. count is reached
 * only through the Parcel and toString. PostData parcels this object inside itself, so the read
 * and write orders here must match each other.
 */
package com.pelraro.qs.data.gson;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelraro.qs.data.LikeData;

import java.util.ArrayList;
import java.util.List;

public class LikeList implements Parcelable {

    public List<LikeData> likes = new ArrayList<>();
    public int total;
    public boolean is_liked;
    private int count;

    public LikeList() {

    }

    /**
     * Reads into the list made by the initializer, then total, the flag and count, in the order
     * writeToParcel writes them.
     */
    public LikeList(Parcel in) {
        in.readList(likes, LikeData.class.getClassLoader());
        total = in.readInt();
        is_liked = in.readByte() != 0;
        count = in.readInt();
    }

    @Override
    public String toString() {
        String description = "";
        if(likes != null) {
            description += "likes = " + likes.toString();
        }

        description += ", total = " + total;
        description += ", is_liked = " + is_liked;
        description += ", count = " + count;
        return description;
    }

    public static final Creator<LikeList> CREATOR = new Creator<LikeList>() {
        @Override
        public LikeList[] newArray(int size) {
            return new LikeList[size];
        }

        @Override
        public LikeList createFromParcel(Parcel in) {
            return new LikeList(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(likes);
        dest.writeInt(total);
        // is_liked travels as a single byte, 1 or 0, unlike the ints that PostData and UserData
        // use for booleans.
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeInt(count);
    }
}
