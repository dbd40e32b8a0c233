/*
 * Shows each PointsHistory entry as a row with its source, change time and a signed, colored
 * points amount. Row views are reused through a ViewHolder kept in the view's tag, and entries
 * come from the list given to the base class.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.PointsHistory;

import java.util.List;

public class PointsHistoryAdapter extends QSBaseAdapter<PointsHistory, ListView>{
	private final static String TAG = "PointsHistoryAdapter";

	public PointsHistoryAdapter(Context context, List<PointsHistory> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		if(convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.points_history_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.detail_tv = (TextView) convertView.findViewById(R.id.points_history_detail);
			viewHolder.time_tv = (TextView) convertView.findViewById(R.id.points_history_time);
			viewHolder.history_count_tv = (TextView) convertView.findViewById(R.id.points_history_count);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		PointsHistory entity = getItem(position);
		
		viewHolder.detail_tv.setText(entity.source);
		viewHolder.time_tv.setText(entity.change_time);
		// The sign comes from current_value minus old_value, not from change_value. Going from 100
		// to 80 shows a minus before change_value in the reduce color, and an unchanged balance
		// also counts as a reduction.
		boolean isIncrease = (entity.current_value - entity.old_value) > 0;
		viewHolder.history_count_tv.setText(String.format("%s%s", isIncrease ? "+":"-", entity.change_value));
		viewHolder.history_count_tv.setTextColor(context.getResources().getColor(isIncrease? R.color.points_detail_increase : R.color.points_detail_reduce));
		
		return convertView;
	}
	
	class ViewHolder {
		TextView detail_tv;
		TextView time_tv;
		TextView history_count_tv;
	}

}
