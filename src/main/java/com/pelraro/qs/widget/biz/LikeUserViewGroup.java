/*
 * Shows liked users' names as tags in a TagCloudView and turns tag taps into user or ellipsis
 * callbacks. setLikeData keeps only entries with a non-empty username, passes their names to
 * setTags and stores the kept entries, so a tag position indexes that filtered list. init, run by
 * every constructor, installs the tag listener that reads this list.
 */
package com.pelraro.qs.widget.biz;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class LikeUserViewGroup extends TagCloudView {

    private static final String TAG = "LikeUserViewGroup";

    private List<LikeData> mLikeData;
    private OnUserNameClickListener mListener;

    public void setOnUserNameClickListener(OnUserNameClickListener listener) {
        mListener = listener;
    }

    public void setLikeData(List<LikeData> mLikeData) {
        // Only the liked with a name get a tag, so only they are kept: a tag's position is its index.
        List<LikeData> namedLikes = new ArrayList<>();
        List<String> usernameList = new ArrayList<>();
        if (mLikeData != null) {
            for (int i = 0; i < mLikeData.size(); i++) {
                LikeData data = mLikeData.get(i);
                // Every name but the last gets " ," appended. Empty names are skipped.
                if(!TextUtils.isEmpty(data.user.username)) {
                    usernameList.add(i != (mLikeData.size() - 1) ? data.user.username + " ," : data.user.username);
                    namedLikes.add(data);
                }
            }
        }
        // When no entry has a name, neither the stored list nor the tags change.
        if (usernameList.size() > 0) {
            this.mLikeData = namedLikes;
            setTags(usernameList);
        }
    }

    public LikeUserViewGroup(Context context) {
        super(context);
        init();
    }

    public LikeUserViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LikeUserViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Taps made while no listener is set are ignored.
                if (mListener != null) {
                    // A position of -1 is reported as an ellipsis tap, and any other position as a
                    // user tag.
                    if (position == -1) {
                        mListener.onEllipsisClick();
                    } else {
                        // Position is an index into the named likes kept by setLikeData.
                        LikeData likeData = mLikeData.get(position);
                        mListener.onUserNameClick(likeData, position);
                    }
                }
            }
        });
    }

    /**
     * Callbacks for a tap on a user tag, with its entry and tag position, or on the ellipsis.
     */
    public interface OnUserNameClickListener {
        void onUserNameClick(LikeData likeData, int position);
        void onEllipsisClick();
    }

}
