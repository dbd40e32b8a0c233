/*
 * Holds one like record and its UserData author, and can be passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

public class LikeData implements Parcelable {
    public int id;
    public String userId;
    public String objectId;
    public int typeId;
    public String status;
    public String createdAt;
    public String updatedAt;
    /**
     * The default UserData keeps a newly built like from having a null user. The Parcel
     * constructor replaces it with whatever was written, so a null user written to the parcel is
     * read back as null.
     */
    public UserData user = new UserData();

    public LikeData(){
    }

    /**
     * The reads mirror writeToParcel one for one: int, five strings, int, then the user. Changing
     * the order on one side only would shift every later value.
     */
    public LikeData(Parcel in) {
        id = in.readInt();
        userId = in.readString();
        objectId = in.readString();
        typeId = in.readInt();
        status = in.readString();
        createdAt = in.readString();
        updatedAt = in.readString();
        user = in.readParcelable(UserData.class.getClassLoader());
    }

    public String toString(){
        String string = "";
        string += "id = " + id;
        string += ", userId = " + userId;
        string += ", objectId = " + objectId;
        string += ", typeId = " + typeId;
        string += ", status = " + status;
        string += ", createdAt = " + createdAt;
        string += ", updatedAt = " + updatedAt;
        string += ", user = " + user;
        return string;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userId);
        dest.writeString(objectId);
        dest.writeInt(typeId);
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(updatedAt);
        dest.writeParcelable(user, flags);
    }

    /**
     * Android looks up this static field by name to rebuild LikeData objects and arrays from a
     * Parcel.
     */
    public static final Creator<LikeData> CREATOR = new Creator<LikeData>() {
        @Override
        public LikeData createFromParcel(Parcel in) {
            return new LikeData(in);
        }

        @Override
        public LikeData[] newArray(int size) {
            return new LikeData[size];
        }
    };


}
