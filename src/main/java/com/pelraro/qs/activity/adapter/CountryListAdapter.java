/*
 * Feeds a ListView with country rows showing the country name and "+code", and adds letter headers
 * worked out through the SectionIndexer methods. When the list has more than five entries, the
 * first five rows form a block whose first row carries the R.string.select_country_hot header.
 * From index 5 on, a row shows its uppercase pinyin initial only when it is the first row at or
 * after 5 with that initial. getSectionForPosition yields the initial as an int and
 * getPositionForSection searches for the same value, so both must fold case the same way.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.sdk.data.CountryData;

import java.util.List;

public class CountryListAdapter extends BaseListViewAdapter implements SectionIndexer {


    /**
     * Only swaps the reference; rows refresh after notifyDataSetChanged is called.
     */
    public void setCountryDataList(List<CountryData> countryDataList) {
        this.countryDataList = countryDataList;
    }

    private List<CountryData> countryDataList;

    public CountryListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return countryDataList == null ? 0 : countryDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return countryDataList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated only when no recycled one is given; otherwise its tagged holder
        // is reused, skipping the findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.country_list_item, parent, false);
            holder = new ViewHolder();
            holder.nameText = (TextView)convertView.findViewById(R.id.country_list_item_name);
            holder.sortText = (TextView)convertView.findViewById(R.id.country_list_item_sort_tag);
            holder.codeText = (TextView)convertView.findViewById(R.id.country_list_item_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        CountryData data = countryDataList.get(position);
        holder.nameText.setText(data.getCountry());
        holder.codeText.setText("+" + data.getCode());


        // With 6 or more rows, row 0 gets the hot header; with 5 or fewer, rows 0 to 4 all fall
        // through to the hidden branch, so no header shows at all.
        if (countryDataList.size() > 5 && position == 0) {
            holder.sortText.setVisibility(View.VISIBLE);
            holder.sortText.setText(R.string.select_country_hot);
        } else if (position > 4){
            // Example: with 20 rows, row 7 whose pinyin starts with "b" has section 'B' (66) and
            // shows "B" only if the search from row 5 first finds 66 at row 7.
            int section = getSectionForPosition(position);
            if(position == getPositionForSection(section)) {
                holder.sortText.setVisibility(View.VISIBLE);
                String tmp = "" +  data.getPinyin().toUpperCase().charAt(0);
                holder.sortText.setText(tmp);
            } else {
                holder.sortText.setVisibility(View.GONE);
            }
        } else {
            holder.sortText.setVisibility(View.GONE);
        }


        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        TextView sortText;
        TextView codeText;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the uppercase first pinyin character as a char code, e.g. "zhongguo"
        // gives 'Z', which is 90.
        return countryDataList.get(position).getPinyin().toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; the char-code sections are used only by getView's
        // headers.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        // Starts after the hot block (rows 0 to 4), whose rows show no letter header.
        for (int i = 5; i < getCount(); i++) {
            String sortStr = countryDataList.get(i).getPinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        // -1 when no row from index 5 on has this initial.
        return -1;
    }
}
