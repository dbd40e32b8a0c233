/*
 * Holds one comment: its author as UserData, its text, a post id and a creation time kept as a
 * string. getCreateDate parses that string with AppGlobal's post date format.
 * getCreateDateDescription turns the age of the comment into a localized relative phrase, or into
 * an absolute date once it is older than a week.
 */
package com.pelraro.qs.data;

import android.content.Context;
import android.text.format.DateUtils;

import com.pelraro.qs.R;
import com.pelraro.qs.core.AppGlobal;

import java.util.Date;

public class CommentData {
    private int commentId;

    private String id;
    private String content;
    private String updated_by;
    private UserData created_by;
    private String created_at;

    private int postId;
    public String getId() {
        return id;
    }
    public String getContent() {
        return content;
    }
    public UserData getCreated_by() {
        return created_by;
    }
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_by(UserData created_by_int) {
        created_by = created_by_int;
    }

    public void setContent(String content_int) {
        content = content_int;
    }

    public void setCreated_at(String created_date) {
        created_at = created_date;
    }
    public void setPostId(int post_id) {
        postId = post_id;
    }

    public int getPostId() {
        return postId;
    }

    /**
     * If parsing throws, this returns the Date made on entry. That Date is the time of the call,
     * so the comment then reads as just posted.
     */
    public Date getCreateDate(){
        Date date = new Date();
        try {
            date = AppGlobal.getInstance().getPostDateFormat().parse(created_at);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * The age is compared against rising thresholds, and each count is floored by integer
     * division. 90 minutes gives the hour phrase with 1, 30 hours gives the yesterday phrase, 3
     * days gives the day phrase with 3, and 8 days gives the absolute date. A creation time in the
     * future makes the age negative, which also yields the just-now phrase.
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
