/*
 * Builds an expandable list with up to three groups: a grid of users, the followed users and the
 * fans. Each group has a single child that embeds a whole non-scrolling grid or list.
 * updateAdapter rebuilds the group titles in that fixed order, skipping empty or null sources,
 * passes the data to three inner adapters and refreshes them all. getChildView maps a group
 * position to an inner adapter by checking which of them report rows, so titles and children line
 * up only while both sides skip the same empty sources.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.data.gson.LikeList;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.widget.NoScrollGridView;
import com.pelraro.qs.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class FriendExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Group titles in display order; null until updateAdapter runs, which getGroupCount treats as
     * no groups.
     */
    private List<String> groups;
    private Context mContext;
    private LayoutInflater mInflater;
    private UserGridAdapter gridAdapter;
    private UserListAdapter followsAdapter, fansAdapter;

    public FriendExpandableAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        // The three inner adapters are created once and kept; updateAdapter only replaces their
        // data.
        gridAdapter = new UserGridAdapter(mContext);
        followsAdapter = new UserListAdapter(mContext);
        fansAdapter = new UserListAdapter(mContext);
    }

    /**
     * If all three sources are null or empty, the group list ends up empty and nothing is shown.
     */
    public void updateAdapter(List<UserData> users, LikeList follows, LikeList fans) {
        groups = new ArrayList<>();
        if (users != null && users.size() > 0) {
            groups.add(mContext.getResources().getString(R.string.follow_kols));
        }
        if (follows != null && follows.likes.size() > 0) {
            groups.add(mContext.getResources().getString(R.string.friends_my_follow));
        }
        if (fans != null && fans.likes.size() > 0) {
            groups.add(mContext.getResources().getString(R.string.friends_my_fans));
        }

        // Inner adapters receive the inputs as given, null included, and are refreshed before the
        // outer notify so the embedded views redraw with the new data.
        gridAdapter.setUsers(users);
        gridAdapter.notifyDataSetChanged();
        followsAdapter.setDataList(follows);
        followsAdapter.notifyDataSetChanged();
        fansAdapter.setDataList(fans);
        fansAdapter.notifyDataSetChanged();

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has exactly one child, the embedded grid or list that holds all of that
        // group's entries.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups and children carry no objects or ids; views are built straight from the titles
        // and inner adapters.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.friend_expandable_group_item, null);
            holder = new GroupHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.friend_expandable_group_item_arrow);
            holder.textView = (TextView)convertView.findViewById(R.id.friend_expandable_group_item_text);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder)convertView.getTag();
        }

        // The arrow icon follows the expansion state on every bind, so a recycled header never
        // keeps a stale arrow.
        if (isExpanded) {
            holder.imageView.setImageResource(R.mipmap.arrow_r_expand);
        } else {
            holder.imageView.setImageResource(R.mipmap.arrow_r_default);
        }
        holder.textView.setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The grid is used only for group 0, and only when the user grid has rows.
        if (gridAdapter.getCount() > 0 && groupPosition == 0) {
            NoScrollGridView gridView;
            // Grid and list children share the recycler, so a recycled view is reused only if it
            // has the needed type; otherwise a new one is built.
            if (convertView != null && convertView instanceof NoScrollGridView) {
                gridView = (NoScrollGridView)convertView;
            } else {
                gridView = new NoScrollGridView(mContext);
                gridView.setNumColumns(GridView.AUTO_FIT);
                // Sizes are given in dp and converted to pixels through dip2px.
                gridView.setColumnWidth(CommonUtils.dip2px(mContext, 35));
                gridView.setHorizontalSpacing(CommonUtils.dip2px(mContext, 15));
                gridView.setVerticalSpacing(CommonUtils.dip2px(mContext, 15));
                gridView.setBackgroundColor(Color.WHITE);
                gridView.setPadding(CommonUtils.dip2px(mContext, 15), CommonUtils.dip2px(mContext, 10), CommonUtils.dip2px(mContext, 15), CommonUtils.dip2px(mContext, 10));
            }
            gridView.setAdapter(gridAdapter);

            return gridView;
        } else {
            NoScrollListView listView;
            if (convertView != null && convertView instanceof NoScrollListView) {
                listView = (NoScrollListView)convertView;
            } else {
                listView = new NoScrollListView(mContext);
                listView.setBackgroundColor(Color.WHITE);
            }
            // Example: users and fans only give titles [kols, fans], and group 1 uses fans because
            // follows is empty. With all three sources, the offset is 1, so group 1 uses follows
            // and group 2 uses fans. With no users, group 0 uses follows and group 1 uses fans.
            if (followsAdapter.getCount() <= 0) {
                listView.setAdapter(fansAdapter);
            } else {
                listView.setAdapter(groupPosition == (gridAdapter.getCount() > 0 ? 1 : 0) ? followsAdapter : fansAdapter);
            }

            return listView;
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children cannot be selected as whole items.
        return false;
    }

    static class GroupHolder {
        ImageView imageView;
        TextView textView;
    }
}
