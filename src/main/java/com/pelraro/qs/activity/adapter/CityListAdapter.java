/*
 * Lists cities with an optional block of hot cities at the top, followed by rows grouped under
 * letter headers. As a SectionIndexer, a section number here is the character code of the
 * uppercased first pinyin letter, and getSectionForPosition and getPositionForSection decide which
 * rows carry a header. The hot block size comes from setHotCitySize and is read on each bind.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.sdk.data.CityBean;

import java.util.List;

public class CityListAdapter extends QSBaseAdapter<CityBean,ListView> implements SectionIndexer {

    /**
     * Count of leading rows treated as hot cities; 0 means no hot block and no hot header.
     */
    private int mHotCitySize = 0;
    public CityListAdapter(Context context, List<CityBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.city_list_item, null);
            holder.sort_tag = (TextView) convertView.findViewById(R.id.city_list_item_sort_tag);
            holder.city_name = (TextView) convertView.findViewById(R.id.city_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CityBean entity = getItem(position);
        holder.city_name.setText(entity.city);
        // Only the first hot row gets the hot header; the rest of the block shows none.
        if (mHotCitySize > 0 && position == 0) {
            holder.sort_tag.setVisibility(View.VISIBLE);
            holder.sort_tag.setText(R.string.select_city_hot);
        } else if (position > mHotCitySize - 1) {
            // 通过首字母的ASCII值确定 索引
            int section = getSectionForPosition(position);
            // A letter header appears only on the first row below the hot block whose pinyin starts
            // with that letter.
            if (position == getPositionForSection(section)) {
                // Example with three hot rows followed by beijing, baoding, chengdu: sections 'B'
                // (66) and 'C' (67) first occur at rows 3 and 5, so row 3 shows B, row 4 none and
                // row 5 C.
                String letter = String.valueOf(entity.pinyin.charAt(0))
                        .toUpperCase();
                holder.sort_tag.setText(letter);
                holder.sort_tag.setVisibility(View.VISIBLE);
            } else {
                holder.sort_tag.setVisibility(View.GONE);
            }
        } else {
            holder.sort_tag.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public Object[] getSections() {
        // No section labels are returned; sections are used only as character codes.
        return new Object[0];
    }

    /**
     * 根据分类首字母的ASCII值获取其第一次出现的位置
     */
    @Override
    public int getPositionForSection(int section) {
        // The hot rows on top are skipped, so a letter that also starts a hot city still gets its
        // header on the first regular row.
        for (int i = mHotCitySize; i < getCount(); i++) {
            char firstChar = getItem(i).pinyin.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // Returns -1 when no row below the hot block starts with that letter.
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return list.get(position).pinyin.toUpperCase().charAt(0);
    }


    private static final class ViewHolder {
        TextView city_name;
        TextView sort_tag;
    }


    public int getHotCitySize() {
        return mHotCitySize;
    }

    public void setHotCitySize(int size) {
        this.mHotCitySize = size;
    }
}
