/*
 * Holds one point of interest: its category, address parts, phone numbers, images, locations,
 * tags, post and like counts, post creators and a distance. It travels between Android components
 * as a Parcelable, and its only constructor rebuilds it from a Parcel, so every instance comes
 * from one. The four category icon getters look up entry category_id - 1 in AppGlobal's shared
 * category list and return one of its icon URLs.
 */
package com.pelraro.qs.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelraro.qs.core.AppGlobal;

import java.util.ArrayList;
import java.util.List;

public class POIData implements Parcelable {

    public String id;
    public String category;
    public String name;
    /**
     * The list fields are created empty before the constructor runs, because Parcel.readList adds
     * items to an existing list rather than making a new one.
     */
    public List<ImageData> images = new ArrayList<ImageData>();
    public String country;
    public String province;
    public String city;
    public String area;
    public String business_area;
    public List<LocationData> location = new ArrayList<LocationData>();
    public String description;
    public List<TagData> tags = new ArrayList<TagData>();
    public String tel1;
    public String tel2;
    public String tel3;
    public String address;
    public int category_id;
    public int total_posts;
    public int total_likes;
    public List<UserData> post_creators = new ArrayList<UserData>();
    public int post_creators_total;
    public double distance;

    /**
     * Reads must follow writeToParcel exactly, including business_area coming after category_id
     * rather than in field order. The catch only logs, so a failing read leaves the fields after
     * the failure unset while the object is still returned.
     */
    public POIData(Parcel in) {
        try{
            id = in.readString();
            category = in.readString();
            name = in.readString();
            in.readList(images, ImageData.class.getClassLoader());
            country = in.readString();
            province = in.readString();
            city = in.readString();
            area = in.readString();
            in.readList(location, LocationData.class.getClassLoader());
            description = in.readString();
            in.readList(tags, TagData.class.getClassLoader());
            tel1 = in.readString();
            tel2 = in.readString();
            tel3 = in.readString();
            address = in.readString();
            category_id = in.readInt();
            business_area = in.readString();
            total_posts = in.readInt();
            total_likes = in.readInt();
            in.readList(post_creators, UserData.class.getClassLoader());
            post_creators_total = in.readInt();
            distance = in.readDouble();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The list fields are printed only when non-null.
     */
    public String toString(){
        String string = "";
        string += "id = " + id;
        string += ", category = " + category;
        string += ", name = " + name;
        if(images != null) {
            string += ", images = " + images;
        }
        string += ", country = " + country;
        string += ", province = " + province;
        string += ", city = " + city;
        string += ", area = " + area;
        if(location != null) {
            string += ", location = " + location;
        }
        string += ", description = " + description;
        if(tags != null) {
            string += ", tags = " + tags;
        }
        string += ", tel1 = " + tel1;
        string += ", tel2 = " + tel2;
        string += ", tel3 = " + tel3;
        string += ", address = " + address;
        string += ", category_id = " + category_id;
        string += ", business_area = " + business_area;
        string += ", total_posts = " + total_posts;
        string += ", total_likes = " + total_likes;
        if(post_creators != null) {
            string += ", post_creators = " + post_creators;
        }
        string += ", post_creators_total = " + post_creators_total;
        string += ", distance = " + distance;
        return string;
    }

    /**
     * category_id is 1-based. An id of 3 reads index 2, while 0, a negative id or an id above the
     * list size returns "" instead of throwing. The lookup is only correct if the shared list is
     * ordered by id without gaps.
     */
    public String getCategoryColorImageUrl(){
        String result = "";
        if(category_id <=0 || category_id > AppGlobal.getInstance().categoryList.size()){
            // not in category list
            result = "";
        }else{
            result = AppGlobal.getInstance().categoryList.get(category_id - 1).icon;
        }
        return result;
    }
    /**
     * Uses the same bounds and 1-based lookup as getCategoryColorImageUrl, but returns
     * icon_normal.
     */
    public String getCategoryNormalImageUrl(){
        String result = "";
        if(category_id <=0 || category_id > AppGlobal.getInstance().categoryList.size()){
            // not in category list
            result = "";
        }else{
            result = AppGlobal.getInstance().categoryList.get(category_id - 1).icon_normal;
        }
        return result;
    }
    /**
     * Uses the same bounds and 1-based lookup, but returns icon_s_gray.
     */
    public String getCategorySmallImageUrl(){
        String result = "";
        if(category_id <=0 || category_id > AppGlobal.getInstance().categoryList.size()){
            // not in category list
            result = "";
        }else{
            result = AppGlobal.getInstance().categoryList.get(category_id - 1).icon_s_gray;
        }
        return result;
    }
    /**
     * Uses the same bounds and 1-based lookup, but returns icon_s_white.
     */
    public String getCategoryWhiteImageUrl(){
        String result = "";
        if(category_id <=0 || category_id > AppGlobal.getInstance().categoryList.size()){
            // not in category list
            result = "";
        }else{
            result = AppGlobal.getInstance().categoryList.get(category_id - 1).icon_s_white;
        }
        return result;
    }

    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here defines the parcel layout that the Parcel constructor reads back. Any new
     * field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
        dest.writeString(name);
        dest.writeList(images);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(area);
        dest.writeList(location);
        dest.writeString(description);
        dest.writeList(tags);
        dest.writeString(tel1);
        dest.writeString(tel2);
        dest.writeString(tel3);
        dest.writeString(address);
        dest.writeInt(category_id);
        dest.writeString(business_area);
        dest.writeInt(total_posts);
        dest.writeInt(total_likes);
        dest.writeList(post_creators);
        dest.writeInt(post_creators_total);
        dest.writeDouble(distance);
    }

    /**
     * Android looks up this static field by name to rebuild POIData objects and arrays from a
     * Parcel.
     */
    public static final Creator<POIData> CREATOR = new Creator<POIData>() {
        @Override
        public POIData createFromParcel(Parcel in) {
            return new POIData(in);
        }

        @Override
        public POIData[] newArray(int size) {
            return new POIData[size];
        }
    };
}
