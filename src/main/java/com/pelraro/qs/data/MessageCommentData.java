/*
 * Holds one message about a post: its author, its text, the PostData it targets, a read flag and a
 * creation time. The creation time may sit in created_at or in createdAt. getCreateDate parses
 * whichever is present with AppGlobal's post date format, and getCreateDateDescription turns the
 * resulting age into a localized relative phrase.
 */
package com.pelraro.qs.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.pelraro.qs.R;
import com.pelraro.qs.core.AppGlobal;

import java.util.Date;

public class MessageCommentData {
    private int id;
    private int type_id;
    private UserData created_by;
    private String content;
    private PostData target;
    private boolean is_read;
    private String created_at;
    /**
     * This field has no accessor. It is read only as the fallback in getCreateDate.
     */
    private String createdAt;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id_id) {
        type_id = type_id_id;
    }

    public UserData getCreated_by() {
        return created_by;
    }

    public void setCreated_by(UserData created_by_json) {
        created_by =  created_by_json;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content_int) {
        content = content_int;
    }

    public PostData getTarget() {
        return target;
    }

    public void setTarget(PostData target_post) {
        target = target_post;
    }


    /**
     * The getter is named is_read() rather than isIs_read, so code that looks for bean-style names
     * will not find it.
     */
    public boolean is_read() {
        return is_read;
    }

    public void setIs_read(boolean is_read_string) {
        is_read = is_read_string;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_date) {
        created_at = created_date;
    }

    /**
     * created_at wins when it is non-null, and createdAt is parsed otherwise. If parsing throws,
     * this returns the Date made on entry, which is the time of the call.
     */
    public Date getCreateDate(){
        Date date = new Date();
        try {
            if(created_at != null){
                date = AppGlobal.getInstance().getPostDateFormat().parse(created_at);
            }else{
                date = AppGlobal.getInstance().getPostDateFormat().parse(createdAt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Each count is floored by integer division. 45 minutes gives the minute phrase with 45, 5
     * hours gives the hour phrase with 5, anything up to two days gives the yesterday phrase, 4
     * days gives the day phrase with 4, and more than a week gives the absolute date. A future
     * time makes the age negative and yields the just-now phrase.
     */
    public String getCreateDateDescription(Context c){
        String result = "";
        Date date = getCreateDate();
        long time = System.currentTimeMillis() - date.getTime();
        if(time <= DateUtils.MINUTE_IN_MILLIS){
            result = c.getResources().getString(R.string.relative_time_span_just);
        }else if(time <= DateUtils.HOUR_IN_MILLIS){
            result = String.format(c.getResources().getString(R.string.relative_time_span_minute), (long)(time/DateUtils.MINUTE_IN_MILLIS));
        }else if(time <= DateUtils.DAY_IN_MILLIS){
            result = String.format(c.getResources().getString(R.string.relative_time_span_hour), (long)(time/DateUtils.HOUR_IN_MILLIS));
        }else if(time <= DateUtils.DAY_IN_MILLIS * 2){
            result = c.getResources().getString(R.string.relative_time_span_yesterday);
        }else if(time <= DateUtils.WEEK_IN_MILLIS){
            result = String.format(c.getResources().getString(R.string.relative_time_span_day), (long)(time/DateUtils.DAY_IN_MILLIS));
        }else{
            result = AppGlobal.getInstance().getCnPostDateFormat().format(date).toString();
        }
        return result;
    }
}
