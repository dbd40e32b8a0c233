/*
 * Shows tag search results, one row per DocsBean with the tag text and a recommend marker. Row
 * views are reused through a ViewHolder stored in the view's tag, and items come from the list
 * given to the base class.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.TagSearchData;

import java.util.List;

public class TagSearchAdapter extends QSBaseAdapter<TagSearchData.DocsBean, ListView>{

    private final static String TAG = "TagSearchAdapter";

    public TagSearchAdapter(Context context, List<TagSearchData.DocsBean> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = View.inflate(context, R.layout.tag_search_item, null);
            holder.tag_tv = (TextView) convertView.findViewById(R.id.tag_text_view);
            holder.recommendIcon = (TextView) convertView.findViewById(R.id.tag_recommend_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TagSearchData.DocsBean entity = getItem(position);
        holder.tag_tv.setText(entity.tag);

        // The marker is set in both cases, so a recycled row that showed a recommended tag hides
        // it again for one that is not.
        holder.recommendIcon.setVisibility(entity.recommend? View.VISIBLE : View.GONE);
        return convertView;
    }

    private class ViewHolder {
        TextView tag_tv;
        TextView recommendIcon;
    }

}
