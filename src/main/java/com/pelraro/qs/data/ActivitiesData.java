/*
 * Holds one activity with its display fields and a start/end window kept as strings, and tests
 * whether the current time falls inside that window. Both date getters parse their string through
 * the ad date format held by AppGlobal, and isValidActivities compares their results with a clock
 * reading it takes first.
 */
package com.pelraro.qs.data;

import com.pelraro.qs.core.AppGlobal;

import java.io.Serializable;
import java.util.Date;

public class ActivitiesData implements Serializable {

    public String img;
    public String start_date;
    public String end_date;
    public String link;
    public String share_link;
    public String content;
    public String title;
    public int type_id;
    public int id;

    public String toString(){
        String string = "";
        string += "img = " + img;
        string += ", start_date = " + start_date;
        string += ", end_date = " + end_date;
        string += ", link = " + link;
        string += ", share_link = " + share_link;
        string += ", type_id = " + type_id;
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
     * Both bounds are strict, so start 1 June, end 30 June and now 15 June give true. If the start
     * date fails to parse, it is read after the reference time, so the check returns false.
     */
    public Boolean isValidActivities(){
        Date date = new Date();
        if(getStartDate().before(date) && getEndDate().after(date)){
            return true;
        }else{
            return false;
        }
    }
}
