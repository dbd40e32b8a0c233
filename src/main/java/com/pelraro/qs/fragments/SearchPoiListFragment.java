/*
 * Shows a paged list of points of interest that match a search keyword, with a sort bar and an
 * area filter bar above it. getPOIs sends each request, and its callback either replaces or
 * extends dataList, which Adapter draws. startIndex tracks the offset for the next page and
 * decides whether load-more stays on. Picking a filter in the shared popup clears dataList and
 * startIndex before a fresh first-page request, so old and new results are never mixed. Tapping a
 * row opens the detail screen, and tapping a tag chip starts a new search for that tag.
 */
package com.pelraro.qs.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.PostCommonActivity;
import com.pelraro.qs.activity.SearchPoiActivity;
import com.pelraro.qs.activity.adapter.BaseListViewAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.GPSLocationManager;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.AreaData;
import com.pelraro.qs.data.CityData;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.LocationUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchPoiListFragment extends BaseFragment implements OnItemClickListener, XListView.IXListViewListener {

	private static final String TAG = "SearchPoiListFragment";

	/**
	 * Keyword from the "keyword" argument; it is sent with every request and used as the activity
	 * title.
	 */
	private String keyWord;
	/**
	 * Accumulated results for the current filters. It is null before the first successful response
	 * and after a filter change, and Adapter reads it directly.
	 */
	private POIList dataList;

	private Adapter adapter;
	private XListView listView;
	private View noRecordView;

	/**
	 * Selected area name, or null for all areas; it is set from the area popup.
	 */
	private String area = null;
	/**
	 * True when the sort popup's second entry is chosen. It is sent to the server and also stops
	 * local distance calculation.
	 */
	private boolean byDistance = false;
	/**
	 * Offset of the next page, advanced by the size of each successful page and reset to 0 on a
	 * filter change.
	 */
	private int startIndex = 0;
	/**
	 * Guards onActivityCreated so the first request and the padding setup run only once per
	 * fragment instance.
	 */
	private boolean isLoad=false;

	private View filterLayout1;
	private View filterLayout2;
	private TextView filterText1;
	private TextView filterText2;

	private PopupWindow popupWindow;
	private ListView filterListView;

    /**
     * The area filter lists only the areas of the city whose id equals this value.
     */
    private String cityID = "GZ";
    /**
     * Maps each area display name to its id. It is filled by getAreaStrings and read only when
     * tracking an area choice.
     */
    private HashMap<String, Integer> mAreaMap = new HashMap<String, Integer>();

	private LoadingDialog loadingDialog;

    public static SearchPoiListFragment newInstance(String keyword){
        SearchPoiListFragment fragment = new SearchPoiListFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments may be absent, and then keyWord stays null.
		if(getArguments() != null){
			keyWord = getArguments().getString("keyword");
		}
		// The host must be a SearchPoiActivity, or this cast throws. Registering here lets the
		// activity call refreshToTop.
		SearchPoiActivity activity = (SearchPoiActivity)getActivity();
		activity.setMyRefreshInterface(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(TAG, "onActivityCreated");
		if(!isLoad){
			showLoading();
			getPOIs(area, byDistance, startIndex);
			isLoad=true;

			// These paddings are used only by FiltersListAdapter rows, and the popup can open only
			// after this point.
			textPaddingTop = CommonUtils.dip2px(mContext, 10);
			textPaddingLeft =  CommonUtils.dip2px(mContext, 15);
		}

	}

	private int textPaddingTop;
	private int textPaddingLeft;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View rootLayout = inflater.inflate(R.layout.search_poi_list_layout, container, false);

		noRecordView = rootLayout.findViewById(R.id.search_poi_list_not_record);

		listView = (XListView) rootLayout.findViewById(R.id.search_poi_list_view);
		// Load-more stays off until a response shows that more results exist beyond startIndex.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);

		adapter = new Adapter(mContext);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);

		filterLayout1 = rootLayout.findViewById(R.id.search_poi_list_layout_filter_1);
		filterLayout2 = rootLayout.findViewById(R.id.search_poi_list_layout_filter_2);
		filterText1 = (TextView) rootLayout.findViewById(R.id.search_poi_list_layout_filter_text_1);
		filterText2 = (TextView) rootLayout.findViewById(R.id.search_poi_list_layout_filter_text_2);

		// Both filter bars and the tag chips send their clicks to onClick.
		filterLayout1.setOnClickListener(this);
		filterLayout2.setOnClickListener(this);

		getActivity().setTitle(keyWord);

		return rootLayout;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The list position is shifted down by one before indexing docs, so position 1 maps to
		// docs[0].
		POIData data = dataList.docs.get(position - 1);
		if(data != null){
			Log.d(TAG, "convert id exception!");
			TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, String.format("%s_%s", Label.ButtonPOIDetail, data.id));
			gotoPoiDetail(data);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//点击poi周边推荐时，跳转到搜索界面
			case R.id.search_poi_tag_text_1:
				SearchPoiActivity.launchSearchPoiListActivity(getActivity(), tagName(v));
				break;
			case R.id.search_poi_tag_text_2:
				SearchPoiActivity.launchSearchPoiListActivity(getActivity(), tagName(v));
				break;
			case R.id.search_poi_tag_text_3:
				SearchPoiActivity.launchSearchPoiListActivity(getActivity(), tagName(v));
				break;
			case R.id.search_poi_list_layout_filter_1:
				TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, Label.ButtonSort);
				// The bar's label is highlighted while its popup is open, and the popup's dismiss
				// listener sets it back to black.
				filterText1.setTextColor(mContext.getResources().getColor(R.color.title_background));
				showPopupWindow(getSortStrings(), v);
				break;
			case R.id.search_poi_list_layout_filter_2:
				TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, Label.ButtonFilterArea);
				filterText2.setTextColor(mContext.getResources().getColor(R.color.title_background));
				showPopupWindow(getAreaStrings(), v);
				break;
		}
	}

	/**
	 * A chip shows "name(total)"; the search is for the tag's name alone.
	 */
	private String tagName(View v) {
		// The regex removes only a trailing "(digits)", so "Cafe(12)" becomes "Cafe" and a text
		// without the suffix is returned unchanged.
		return ((TextView)v).getText().toString().replaceAll("\\(\\d+\\)$", "");
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Uses the current filters and the offset after the last successful page, so repeated
		// load-more calls walk forward page by page.
		getPOIs(area, byDistance, startIndex);
	}

    // 根据当前城市的行政区域生成区域筛选项
    private List<String> getAreaStrings() {
        List<String> areaStrings = new ArrayList<String>();
        // Entry 0 is the "all districts" label. The popup treats position 0 as no area filter.
        areaStrings.add(mContext.getResources().getString(R.string.button_title_district));
		if (AppGlobal.getInstance().cityList != null) {
			for ( CityData cityData : AppGlobal.getInstance().cityList ) {
				// Area names are added only for the city matching cityID. The map keeps the last
				// id when the same name is added again.
				if (cityData.id.equals(cityID) && cityData.areas != null) {
					for (AreaData areaData : cityData.areas) {
						areaStrings.add(areaData.name_sc);
						mAreaMap.put(areaData.name_sc,  areaData.id);
					}
				}
			}
		}
		return areaStrings;
    }

    private List<String> getSortStrings() {
        // Order matters: the popup sets byDistance only for position 1, the distance entry.
        List<String> sortStrings = new ArrayList<String>();
        sortStrings.add(mContext.getResources().getString(R.string.button_title_sort_type_default));
        sortStrings.add(mContext.getResources().getString(R.string.button_title_sort_type_distance));
        return sortStrings;
    }

	private void getPOIs(String area, boolean byDistance, int index){

		// When offline, the spinner and the load-more footer are cleared so the screen is not left
		// waiting, and no request is made.
		if(!NetworkUtils.isConnected(mContext)){
			CommonUtils.showToastNoNetworkOnLoadData(mContext);
			hideLoading();
			listView.stopLoadMore();
			return ;
		}

		APIManager.getInstance().getPOIs(keyWord, area, byDistance, index, new APIResponseTask<POIList>(new APICallback<POIList>() {

			@Override
			public void onSuccess(POIList result) {
				hideLoading();
				listView.stopLoadMore();
				// A null or empty response shows the no-record view, even when earlier pages are
				// already loaded.
				if(result != null && result.docs != null && result.docs.size() > 0){
					calculateDistance(result);
					// After a filter change dataList is null, so this page replaces it; otherwise
					// the page is appended for load-more.
					if(dataList == null){
						dataList = result;
					}else{
						dataList.docs.addAll(result.docs);
					}
					startIndex += result.docs.size();

					// Example: numFound 45 with 20 per page gives startIndex 20, then 40
					// (load-more stays on), then 45 (load-more off).
					if(startIndex < result.numFound){
						listView.setPullLoadEnable(true);
					}else
						listView.setPullLoadEnable(false);
					adapter.notifyDataSetChanged();

					noRecordView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
					noRecordView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(APIException e) {
				hideLoading();
				listView.stopLoadMore();
				// On failure, items already shown stay visible, and the empty view appears only
				// when nothing has been loaded.
				if(dataList == null || dataList.docs.size() <= 0){
					listView.setVisibility(View.GONE);
					noRecordView.setVisibility(View.VISIBLE);
				}
				CommonUtils.showToast(mContext, e.getLocalizedMessage());
			}
		}));
	}


	/**
	 * 前往信息详情页面
	 * @param data
	 */
	private void gotoPoiDetail(POIData data){
		Intent intent = new Intent(mContext, PostCommonActivity.class);
		// The detail screen receives category 1 and the tapped POIData as extras. The transition
		// call below needs mContext to be an Activity.
		intent.putExtra("category", 1);
		intent.putExtra("poiData", data);
		mContext.startActivity(intent);
		((Activity)mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
	}

    private void showPopupWindow(final List<String> filterStrings, final View parent) {

		// The popup and its list view are created once and reused for both filters. Each call only
		// swaps the adapter, size and listeners.
		if(popupWindow == null){
			View view = LayoutInflater.from(mContext).inflate(R.layout.search_poi_filter_layout, null);
			filterListView = (ListView) view.findViewById(R.id.search_poi_filter_list_view);
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the popup's full-screen root dismisses it. Returning false lets
					// the event continue, so list taps still reach their handler.
					popupWindowDismiss();
					return false;
				}
			});


			popupWindow = new PopupWindow(view,	LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A fully transparent background is set together with outside-touchable, so touches
		// outside the popup can close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		// The list is as wide as the tapped bar. The area list is capped at 250dp tall and pushed
		// to the end side, since it can be long.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(parent.getWidth(), FrameLayout.LayoutParams.WRAP_CONTENT);
		if (parent == filterLayout2) {
            params = new FrameLayout.LayoutParams(parent.getWidth(), CommonUtils.dip2px(mContext, 250));
            params.gravity = Gravity.END;
        }
		filterListView.setLayoutParams(params);
		filterListView.setAdapter(new FiltersListAdapter(mContext, filterStrings));
		filterListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The anchor view tells which filter produced the choice, because both share this
                // listener.
                if (parent == filterLayout1) {
                    filterText1.setText(filterStrings.get(position));
                    byDistance = position == 1 ? true : false;
                    if (getResources().getString(R.string.button_title_sort_type_default).equals(filterStrings.get(position))) {
						Log.d(TAG, getResources().getString(R.string.button_title_sort_type_default) + " click!");
						TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, Label.ButtonDefault);
					} else if (getResources().getString(R.string.button_title_sort_type_distance).equals(filterStrings.get(position))) {
						Log.d(TAG, getResources().getString(R.string.button_title_sort_type_distance) + " click!");
						TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, Label.ButtonNearest);
					}
                } else {
                    // Position 0 is the all-areas label, so it clears the filter instead of
                    // sending the label as an area name.
                    area = position == 0 ? null : filterStrings.get(position);
                    filterText2.setText(filterStrings.get(position));
					if (getResources().getString(R.string.button_title_district).equals(filterStrings.get(position))) {
						Log.d(TAG, getResources().getString(R.string.button_title_district) + " click");
						TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, Label.ButtonAllArea);
					} else {
						// The id comes from mAreaMap, which getAreaStrings filled from the same
						// list that feeds this popup.
						int areaId = mAreaMap.get(filterStrings.get(position));
						Log.d(TAG, "areaId = " + areaId);
						TrackingManager.getInstance().trackAction(Screen.POIList, Action.Click, String.format("%s_%s", Label.ButtonArea, areaId));
					}
                }

				// Clearing dataList and startIndex makes the next successful response replace the
				// list instead of appending to it, and paging count from it again.
				dataList = null;
				startIndex = 0;
				showLoading();
				// The request is sent with offset 0 explicitly, matching the startIndex reset just
				// above.
				getPOIs(area, byDistance, 0);
				popupWindowDismiss();
			}
		});

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Both labels are reset because either one may have been highlighted when its
				// popup opened.
				filterText1.setTextColor(Color.BLACK);
				filterText2.setTextColor(Color.BLACK);
			}
		});

		// The popup opens anchored below the tapped filter bar.
		popupWindow.showAsDropDown(parent);
	}

	private void popupWindowDismiss(){
		if(popupWindow != null)
			popupWindow.dismiss();
	}

	private void calculateDistance(POIList dataList){
		// Skipped when sorting by distance, so those items keep the distance value they arrived
		// with. Otherwise each item's first location is measured from the current GPS fix.
		if(dataList != null && dataList.docs.size() > 0 && !byDistance){
			for(POIData data : dataList.docs){
				if(data.location.get(0) != null){
					data.distance = getDistance(GPSLocationManager.getInstance().latitude, GPSLocationManager.getInstance().longitude, data.location.get(0).latitude, data.location.get(0).longitude);
				}
			}
		}
	}

	/**
	 * Earth radius in kilometres, so getDistance returns kilometres.
	 */
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * Haversine great-circle distance in kilometres, rounded to four decimal places. Example:
	 * points 1 degree of latitude apart on the same meridian give 6378.137 × π/180 ≈ 111.3195.
	 */
	public double getDistance(double lat1, double lon1, double lat2, double lon2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lon1) - rad(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}

	/**
	 * Converts degrees to radians for the trigonometric calls in getDistance.
	 */
	private double rad(double d) {
		return d * Math.PI / 180.0;
	}


	/**
	 * Rows for the filter popup: one centred black TextView per string, with its text replaced on
	 * reuse.
	 */
	class FiltersListAdapter extends BaseListViewAdapter{

		private List<String> filters;

		public FiltersListAdapter(Context context, List<String> filters) {
			super(context);
			this.filters = filters;
		}

		@Override
		public int getCount() {
			return filters == null ? 0 : filters.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if(convertView == null){
				textView = new TextView(mContext);
				textView.setTextColor(Color.BLACK);
				textView.setGravity(Gravity.CENTER);
				textView.setPadding(0, textPaddingTop, textPaddingLeft, textPaddingTop);
			}else{
				textView = (TextView) convertView;
			}
			textView.setText(filters.get(position));
			return textView;
		}
	}

	/**
	 * Caches a list row's child views in the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder{
		TextView name_text;
		View tagsLayout;
		TextView tagText_1;
		TextView tagText_2;
		TextView tagText_3;
		TextView area_text;
		TextView distance_text;
	}

	/**
	 * Draws dataList directly, so notifyDataSetChanged must follow every change to dataList.
	 */
	class Adapter extends BaseListViewAdapter{

		public Adapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.docs.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.search_poi_list_item, null);
				holder = new ViewHolder();
				holder.name_text = (TextView) convertView.findViewById(R.id.search_poi_list_item_name);
				holder.tagsLayout = convertView.findViewById(R.id.search_poi_tags_text_layout);
				holder.tagText_1 = (TextView) convertView.findViewById(R.id.search_poi_tag_text_1);
				holder.tagText_2 = (TextView) convertView.findViewById(R.id.search_poi_tag_text_2);
				holder.tagText_3 = (TextView) convertView.findViewById(R.id.search_poi_tag_text_3);
				holder.area_text = (TextView) convertView.findViewById(R.id.search_poi_list_item_area);
				holder.distance_text = (TextView) convertView.findViewById(R.id.search_poi_list_item_distance);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			POIData data = dataList.docs.get(position);
			if(data != null){
				holder.name_text.setText(data.name);
				holder.area_text.setText(data.area);
				// A distance of 0 or less counts as unknown. INVISIBLE hides the text but keeps
				// its space, so the row layout does not shift.
				if(data.distance > 0){
					holder.distance_text.setVisibility(View.VISIBLE);
					holder.distance_text.setText(LocationUtils.getDistanceString(data.distance));
				}else{
					holder.distance_text.setVisibility(View.INVISIBLE);
				}

				if(data.tags != null && data.tags.size() > 0){
					// Chips 2 and 3 are hidden first, because a recycled row may still show them
					// from an earlier item. Each existing tag then reveals its chip.
					holder.tagText_2.setVisibility(View.GONE);
					holder.tagText_3.setVisibility(View.GONE);
					for (int i = 0; i < data.tags.size(); i++) {
						// At most three tags are shown, and any beyond index 2 are ignored.
						switch (i) {
							case 0:
								holder.tagText_1.setText(String.format("%s(%d)", data.tags.get(i).name, data.tags.get(i).total));
								break;
							case 1:
								holder.tagText_2.setVisibility(View.VISIBLE);
								holder.tagText_2.setText(String.format("%s(%d)", data.tags.get(i).name, data.tags.get(i).total));
								break;
							case 2:
								holder.tagText_3.setVisibility(View.VISIBLE);
								holder.tagText_3.setText(String.format("%s(%d)", data.tags.get(i).name, data.tags.get(i).total));
								break;
						}
					}
				}else{
					// Without tags, the first chip shows the category. Tapping it still searches
					// for that text.
					holder.tagText_1.setText(data.category);
					holder.tagText_2.setVisibility(View.GONE);
					holder.tagText_3.setVisibility(View.GONE);
				}
			}

			// Tapping a tag goes to onClick, which starts a new search for the tag's name.
			holder.tagText_1.setOnClickListener(SearchPoiListFragment.this);
			holder.tagText_2.setOnClickListener(SearchPoiListFragment.this);
			holder.tagText_3.setOnClickListener(SearchPoiListFragment.this);

			return convertView;
		}
	}

	private void showLoading(){
		// The dialog is created on first use and then reused for every request.
		if(loadingDialog == null){
			loadingDialog = new LoadingDialog(mContext);
		}
		loadingDialog.show();
	}

	private void hideLoading(){
		// Does nothing if the dialog was never created or is already hidden, so both callbacks and
		// the offline path can call it freely.
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
        // Starts screen tracking while visible, and the matching end call in onPause closes it.
        TrackingManager.getInstance().trackScreen(Screen.POIList);
	}

	@Override
	public void onPause(){
		super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.POIList);
	}

	@Override
	public void refreshToTop(){
		// Scrolls the list back to its first row when called through the interface registered in
		// onCreate.
		this.listView.setSelection(0);
	}

}
