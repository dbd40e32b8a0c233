/*
 * Grid adapter for interest tags, each cell showing the tag name and a mark when that tag is
 * selected. Every cell is forced to a square one third as wide as the width set through
 * setmWindowWidth. The tag list comes from setTagDatas, and a null list counts as zero cells.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.InterestTagData;

import java.util.List;

public class InterestGridAdapter extends BaseListViewAdapter {

    private static final int COLUMNS_NUM = 3;
    private List<InterestTagData> tagDatas;
    /**
     * Zero until setmWindowWidth is called, which makes every cell zero by zero pixels.
     */
    private int mWindowWidth;

    public void setTagDatas(List<InterestTagData> tagStrings) {
        this.tagDatas = tagStrings;
    }

    public void setmWindowWidth(int mWindowWidth) {
        this.mWindowWidth = mWindowWidth;
    }

    public InterestGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return tagDatas == null ? 0 : tagDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.interest_tag_item, parent, false);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.interest_tag_item_text);
            holder.selectedImage = (ImageView) convertView.findViewById(R.id.interest_tag_item_selected);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final InterestTagData data = tagDatas.get(position);
        // A null entry skips binding, so a recycled cell keeps its previous name and mark.
        if (data != null) {
            holder.nameText.setText(data.getTagName());
            // Visibility is set both ways, so a recycled cell never keeps a stale mark.
            if (data.isSelected()) {
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImage.setVisibility(View.GONE);
            }
        }

       // Integer division sizes the square, e.g. width 1080 gives 360x360 cells and 1000 gives
       // 333x333, dropping the remainder.
       convertView.setLayoutParams(new AbsListView.LayoutParams(mWindowWidth / COLUMNS_NUM, mWindowWidth / COLUMNS_NUM));
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        ImageView selectedImage;
    }

}
