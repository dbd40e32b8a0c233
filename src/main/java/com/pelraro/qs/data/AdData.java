/*
 * Holds one ad with its display fields and a start/end window kept as strings, and tests whether
 * the current time falls inside that window. Both date getters parse through the ad date format
 * held by AppGlobal, and isValidAd compares their results with a clock reading it takes first.
 */
package com.pelraro.qs.data;

import com.pelraro.qs.core.AppGlobal;

import java.io.Serializable;
import java.util.Date;

public class AdData implements Serializable {

    public String img;
    public String start_date;
    public String end_date;
    public String link;
    public String share_link;
    public String content;
    public String title;
    public String thumbImage;
    public int typeId;
    public int id;

    /**
     * content, title, thumbImage and typeId are left out of this text.
     */
    public String toString(){
        String string = "";
        string += "img = " + img;
        string += ", start_date = " + start_date;
        string += ", end_date = " + end_date;
        string += ", link = " + link;
        string += ", share_link = " + share_link;
        string += ", id = " + id;
        return string;
    }

    /**
     * If parsing throws, this returns the Date made on entry, which is the time of the call.
     */
    public Date getStartDate(){
        Date date = new Date();
        try {
            date = AppGlobal.getInstance().getAdDateFormat().parse(start_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public Date getEndDate(){
        Date date = new Date();
        try {
            date = AppGlobal.getInstance().getAdDateFormat().parse(end_date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Both bounds are strict. If the start date fails to parse, it is read after the reference
     * time, so the check returns false.
     */
    public Boolean isValidAd(){
        Date date = new Date();
        if(getStartDate().before(date) && getEndDate().after(date)){
            return true;
        }else{
            return false;
        }
    }
}
