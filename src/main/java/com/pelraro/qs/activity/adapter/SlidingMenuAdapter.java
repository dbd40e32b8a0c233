/*
 * Draws the side menu's three entries, home, friends and profile, from fixed icon and title
 * arrays. The row count comes from the icon array, not from the MenuData list passed to
 * ArrayAdapter. The row at selectIndex gets the selected icon and a title_background text color.
 * The other rows get the plain icon and white text.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.data.MenuData;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenuAdapter extends ArrayAdapter<MenuData> {

	private int selectIndex = 0;
	private List<MenuData> menuList = new ArrayList<>();
	private Context context;
	private int cellResourceId;
	/**
	 * The three arrays are parallel: index 0 is home, 1 friends and 2 profile, and getView indexes
	 * them by row position.
	 */
	int[] images = new int[]{ R.mipmap.icon_menu_home, R.mipmap.icon_menu_friends, R.mipmap.icon_menu_profile };
	int[] imageSelects = new int[]{ R.mipmap.icon_menu_home_select, R.mipmap.icon_menu_friends_select, R.mipmap.icon_menu_profile_select };
	int[] titles = new int[]{ R.string.menu_home, R.string.menu_friends, R.string.menu_user_profile };

	/**
	 * Does not redraw; the new selection appears the next time the list calls getView.
	 */
	public void setSelectIndex ( int index) {
		this.selectIndex = index;
	}
	
	public SlidingMenuAdapter(Context context, int cellResourceId, List<MenuData> menus ) {
		super(context, cellResourceId, menus);
		this.context = context;
		this.cellResourceId = cellResourceId;
	}

	@Override
	public int getCount() {
		return this.images.length;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(cellResourceId, null);
			viewHolder = new ViewHolder();
			viewHolder.menuImage = (ImageView) convertView.findViewById(R.id.menuImage);
			viewHolder.menuTitle = (TextView) convertView.findViewById(R.id.menuTitle);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Both branches set the icon and the color, so a recycled row drops its previous
		// highlight.
		if(selectIndex == position) {
			viewHolder.menuImage.setImageResource(imageSelects[position]);
			viewHolder.menuTitle.setTextColor(context.getResources().getColor(R.color.title_background));
		} else {
			viewHolder.menuImage.setImageResource(images[position]);
			viewHolder.menuTitle.setTextColor(Color.WHITE);
		}
		viewHolder.menuTitle.setText(context.getString(titles[position]));

		return convertView;
	}

	static class ViewHolder {
		private ImageView menuImage;
		private TextView menuTitle;
	}
}
