/*
 * Holds one post with its author, place, tags, images and likes, and passes it between Android
 * components as a Parcelable by writing and reading every field in one fixed order. All the date
 * helpers start from getCreateDate. That method parses created_at and falls back to the current
 * time, so the relative text and the today, yesterday, year and day checks always get a Date.
 * isMyLike and getLikeDescription both read the nested LikeList.
 */
package com.pelraro.qs.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.util.Log;

import com.pelraro.qs.R;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.UserManager;
import com.pelraro.qs.data.gson.LikeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class PostData implements Parcelable {
    public int id;
    public String title;
    public String target_id;
    public int actionType;
    public String created_at;
    public String updated_by;
    public String updated_at;
    public String business_area;
    public boolean is_liked_author;
    public int total_comments;
    public String content;
    public POIData place;
    /**
     * Lists and nested objects start non-null. The Parcel constructor may replace created_by and
     * like with whatever the parcel holds.
     */
    public List<String> tags = new ArrayList<>();
    public List<ImageData> images = new ArrayList<>();
    public UserData created_by = new UserData();
    public LikeList like = new LikeList();

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * shifts every later value. If a read throws, the error is printed and the post is still
     * returned, with the unread fields keeping their initial values.
     */
    public PostData(Parcel in) {
        try {
            id = in.readInt();
            title = in.readString();
            target_id = in.readString();
            actionType = in.readInt();
            created_at = in.readString();
            updated_by = in.readString();
            updated_at = in.readString();
            business_area = in.readString();
            is_liked_author = in.readInt() != 0;
            total_comments = in.readInt();
            content = in.readString();
            place = in.readParcelable(PostData.class.getClassLoader());
            // These two fill the lists made by the field initializers rather than replacing them.
            in.readStringList(tags);
            in.readList(images, ImageData.class.getClassLoader());
            created_by = in.readParcelable(UserData.class.getClassLoader());
            like = in.readParcelable(LikeList.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final Creator<PostData> CREATOR = new Creator<PostData>() {
        @Override
        public PostData createFromParcel(Parcel in) {
            return new PostData(in);
        }

        @Override
        public PostData[] newArray(int size) {
            return new PostData[size];
        }
    };

    @Override
    public String toString() {
        String description = "";
        description += "id = " + id;
        description += ", title = " + title;
        description += ", target_id = " + target_id;
        description += ", actionType = " + actionType;
        description += ", created_at = " + created_at;
        description += ", updated_by = " + updated_by;
        description += ", updated_at = " + updated_at;
        description += ", business_area = " + business_area;
        description += ", content = " + content;
        description += ", place = " + place;
        description += ", tags = " + tags.toString();
        // A null images list is left out of the text, while other null fields print as null.
        if( images != null) {
            description += ", images = " + images;
        }

        description += ", created_by = " + created_by;
        description += ", like = " + like;
        return description;
    }

    /**
     * Parses created_at with the shared post date format from AppGlobal. On any exception it
     * prints the error and returns the current time instead, so callers get a Date rather than
     * null.
     */
    public Date getCreateDate() {
        Date rnData = null;
        try {
            rnData = AppGlobal.getInstance().getPostDateFormat().parse(this.created_at);
        } catch (Exception e) {
            e.printStackTrace();
            rnData = new Date();
        }

        return  rnData;
    }

    /**
     * Returns true at once when is_liked is set. Otherwise it returns true only if some entry in
     * like.likes has a userId equal to the current user's ID from UserManager. A null like gives
     * false.
     */
    public boolean isMyLike() {
        if(like != null) {
            if (like.is_liked) {
                return true;
            }

            for (LikeData likeData : like.likes) {
                if (likeData.userId.equals(UserManager.getInstance().getUserId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks a text from the milliseconds since creation, with each bound inclusive: up to 1
     * minute, 1 hour, 1 day, 2 days and 3 days, then an absolute date. Counts truncate: 90 minutes
     * gives 5400000 / 3600000 = 1 in the hour text, and 60 hours gives 2 in the day text. Exactly
     * 60 minutes still uses the minute text, with 60. A future creation time makes the span
     * negative and falls into the first case.
     */
    public String getCreateDateDescription(Context context) {
        String rnData = "";

        Date date = getCreateDate();

        long relativeSpan = System.currentTimeMillis() - date.getTime();
        if(relativeSpan <= 1 * DateUtils.MINUTE_IN_MILLIS) {
            rnData = context.getResources().getString(R.string.relative_time_span_just);
        } else if(relativeSpan <= 1 * DateUtils.HOUR_IN_MILLIS) {
            rnData = String.format(context.getResources().getString(R.string.relative_time_span_minute), relativeSpan / DateUtils.MINUTE_IN_MILLIS);
        } else if(relativeSpan <= 1 * DateUtils.DAY_IN_MILLIS) {
            rnData = String.format(context.getResources().getString(R.string.relative_time_span_hour), relativeSpan / DateUtils.HOUR_IN_MILLIS);
        } else if(relativeSpan <= 2 * DateUtils.DAY_IN_MILLIS) {
            rnData = context.getResources().getString(R.string.relative_time_span_yesterday);
        } else if(relativeSpan <= 3 * DateUtils.DAY_IN_MILLIS) {
            rnData = String.format(context.getResources().getString(R.string.relative_time_span_day), relativeSpan / DateUtils.DAY_IN_MILLIS);
        } else {
            rnData = AppGlobal.getInstance().getCnPostDateFormat().format(date).toString();
        }

        return rnData;
    }

    /**
     * Same text, using the Context held by AppGlobal.
     */
    public String getCreateDateDescription() {
        return getCreateDateDescription(AppGlobal.getInstance().getContext());
    }

    public boolean isCreatedToday() {

        return DateUtils.isToday(getCreateDate().getTime());
    }

    /**
     * Covers from the start of yesterday to the start of today in the default time zone. Joda's
     * Interval includes its start and excludes its end, so a post at exactly midnight today does
     * not count as yesterday.
     */
    public boolean isCreatedYesterday() {
        DateTime current = DateTime.now();
        DateTime yesterdayStartTime = current.minusDays(1).withTimeAtStartOfDay();
        DateTime yesterdayEndTime = current.withTimeAtStartOfDay();
        Interval interval = new Interval(yesterdayStartTime, yesterdayEndTime);
        return interval.contains(getCreateDate().getTime());
    }

    /**
     * Compares the four-digit year of now with that of the creation date, both in the default time
     * zone.
     */
    public boolean isCreatedSameYear() {
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        return sdfYear.format(System.currentTimeMillis()).equals(sdfYear.format(getCreateDate()));
    }

    /**
     * A null date gives false rather than an exception.
     */
    public boolean isCreatedSameYear(Date dateTime) {
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        return dateTime != null && sdfYear.format(getCreateDate()).equals(sdfYear.format(dateTime));
    }

    /**
     * Compares yyyyMMdd strings, so only the calendar day matters and the time of day is ignored.
     * Both values are logged at debug level first.
     */
    public boolean isCreatedSameDay(Date dateTime) {
        SimpleDateFormat sdfDay = new SimpleDateFormat("yyyyMMdd");
        Log.d("isCreatedSameDay", sdfDay.format(getCreateDate()) + ", " + sdfDay.format(dateTime.getTime()));
        return sdfDay.format(getCreateDate()).equals(sdfDay.format(dateTime));
    }

    /**
     * Uses only the first one or two entries of like.likes and ignores total. A missing user gives
     * an empty name and therefore an empty bold span. The bold offsets require each string
     * resource to start with the first name.
     */
    public SpannableString getLikeDescription(Context context) {
        SpannableString description = null;

        if (like == null) {
            description = new SpannableString(context.getString(R.string.description_no_like));
        } else {
            switch (like.likes.size()) {
                case 0: {
                    description = new SpannableString(context.getString(R.string.description_no_like));
                    break;
                }
                case 1: {
                    String firstName = "";
                    UserData user1 = like.likes.get(0).user;
                    if (user1 != null) {
                        firstName = user1.username;
                    }

                    description = new SpannableString(String.format(context.getString(R.string.description_one_like), firstName));
                    description.setSpan(new StyleSpan(Typeface.BOLD), 0, firstName.length(), 0);
                    break;
                }
                default: {
                    String firstName = "";
                    String secondName = "";
                    UserData user1 = like.likes.get(0).user;
                    UserData user2 = like.likes.get(1).user;
                    if (user1 != null) {
                        firstName = user1.username;
                    }
                    if (user2 != null) {
                        secondName = user2.username;
                    }

                    description = new SpannableString(String.format(context.getString(R.string.description_two_likes), firstName, secondName));
                    description.setSpan(new StyleSpan(Typeface.BOLD), 0, firstName.length(), 0);
                    // The two-name text must put the second name three characters after the first
                    // ends. With Amy and Bo, the bold spans are 0 to 3 and 6 to 8.
                    description.setSpan(new StyleSpan(Typeface.BOLD), firstName.length() + 3, firstName.length() + secondName.length() + 3, 0);
                    break;
                }
            }
        }

        return description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(target_id);
        dest.writeInt(actionType);
        dest.writeString(created_at);
        dest.writeString(updated_by);
        dest.writeString(updated_at);
        dest.writeString(business_area);
        dest.writeInt(is_liked_author? 1: 0);
        dest.writeInt(total_comments);
        dest.writeString(content);
        dest.writeParcelable(place, flags);
        dest.writeStringList(tags);
        dest.writeList(images);
        dest.writeParcelable(created_by, flags);
        dest.writeParcelable(like, flags);
    }
}
