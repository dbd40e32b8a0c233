/*
 * Wraps a list of interest strings so it can travel in a Parcel as its only content.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QsInterestList implements Parcelable {
    private List<String> interest = new ArrayList<>();

    /**
     * Returns the field itself, so a caller's changes alter this object and what it later writes.
     */
    public List<String> getInterest() {
        return interest;
    }

    public QsInterestList() {

    }

    /**
     * Fills the list from the initializer, so it is never replaced by null.
     */
    public QsInterestList(Parcel in) {
        in.readStringList(interest);
    }

    public static final Creator<QsInterestList> CREATOR = new Creator<QsInterestList>() {
        @Override
        public QsInterestList createFromParcel(Parcel in) {
            return new QsInterestList(in);
        }

        @Override
        public QsInterestList[] newArray(int size) {
            return new QsInterestList[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(interest);
    }
}
