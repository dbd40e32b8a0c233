/*
 * Shows search tags as centred single-line text cells in a grid. Tapping a cell records a
 * popular-tag click with TrackingManager and opens SearchPoiActivity's results for that tag.
 * setTagList only stores the list, so the caller refreshes the grid afterwards; a null list shows
 * no cells.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.SearchPoiActivity;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.utils.CommonUtils;

import java.util.List;

/**
 * Grid of hot searches; tapping one shows the places found for it.
 */
public class TagsGridAdapter extends BaseListViewAdapter {

    private List<String> tagList;

    public TagsGridAdapter(Context context) {
        super(context);
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid can be attached before any tags arrive.
        return tagList == null ? 0 : tagList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // Cells are built in code rather than inflated; styling is applied only to a new view,
        // since a recycled one already has it.
        if (convertView == null) {
            textView = new TextView(mContext);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setBackgroundResource(R.drawable.post_tag_background_grey_border_shape);
            // dip2px turns 6 dp into pixels for this screen, used on all four sides.
            int padding = CommonUtils.dip2px(mContext, 6);
            textView.setPadding(padding, padding, padding, padding);
        } else {
            textView = (TextView) convertView;
        }
        // Final so the listener captures this position's tag; the new listener replaces the old
        // one on a recycled cell, so a tap opens the tag it shows.
        final String tag = tagList.get(position);
        textView.setText(tag);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackAction(Screen.Search, Action.Click, Label.ButtonPopularTag);
                // The cast needs an Activity context, because launchSearchPoiListActivity also
                // sets the transition on it.
                SearchPoiActivity.launchSearchPoiListActivity((Activity) mContext, tag);
            }
        });
        return textView;
    }
}
