/*
 * Lets the user search points of interest and pick one for the post being written in
 * CreatePostActivity. The text watcher and the list's load-more footer both call getPOIs. That
 * call either replaces poiList from skip 0 or appends the next batch, starting after the items
 * already held. The inner Adapter reads poiList directly, so reassigning the field and calling
 * notifyDataSetChanged is enough to refresh the rows. Tapping a row stores the chosen POIData in
 * the host activity's selectedPoi and pops the fragment back stack, so the host must be a
 * CreatePostActivity. Screen tracking starts in onResume and ends in onPause.
 */
package com.pelraro.qs.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.CreatePostActivity;
import com.pelraro.qs.activity.adapter.BaseListViewAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.POIData;
import com.pelraro.qs.data.TagData;
import com.pelraro.qs.data.gson.POIList;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.LocationUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.XListView.XListView;
import com.pelraro.sdk.core.APIException;

import java.util.ArrayList;
import java.util.List;

public class PoiSelectionFragment extends BaseFragment implements XListView.IXListViewListener, AbsListView.OnScrollListener {
    public static final String TAG = "PoiSelectionFragment";

    private EditText searchPoiEditText;
    private XListView poiListView;
    private Adapter adapter;
    /**
     * Starts as an empty list, so the first skip is 0. On a reset it is replaced by the response's
     * docs.
     */
    private List<POIData> poiList = new ArrayList<POIData>();
    private LoadingDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.fragment_poi_selection, container, false);
        getActivity().setTitle(R.string.poi_selection_title);
        searchPoiEditText = (EditText) v.findViewById(R.id.search_poi_edit_text);
        poiListView = (XListView) v.findViewById(R.id.poi_selection_list_view);
        poiListView.setPullRefreshEnable(false);
        // Load-more is on before any response arrives. Each successful response sets it again from
        // the server count.
        poiListView.setPullLoadEnable(true);

        adapter = new Adapter(mContext);
        poiListView.setAdapter(adapter);
        poiListView.setOnScrollListener(this);
        poiListView.setXListViewListener(this);

        searchPoiEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search from offset 0 without the dialog. Replies for
                // search text that no longer matches the field do not replace the list.
                getPOIs(true, false);
            }
        });

        searchPoiEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus is tracked, not losing it.
                if(hasFocus) {
                    TrackingManager.getInstance().trackAction(Screen.PublicationPOI, Action.OnFocus, Label.TextSearch);
                }
            }
        });

        // The first load shows the loading dialog. Later searches from the text watcher do not.
        getPOIs(true, true);

        poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position > 0 && position <= poiList.size()) {
                    ((CreatePostActivity) getActivity()).selectedPoi = poiList.get(position - 1);
                    // The tracked label joins Label.ButtonSelectPOI and the POI id with an
                    // underscore.
                    Log.d(TAG, String.format("%s_%s", Label.ButtonSelectPOI, poiList.get(position - 1).id));
                    TrackingManager.getInstance().trackAction(Screen.PublicationPOI, Action.Click, String.format("%s_%s", Label.ButtonSelectPOI, poiList.get(position - 1).id));
                    // The selection has already been handed to the activity, so popping the back
                    // stack just leaves this screen.
                    fragmentManager.popBackStack();
                }
            }
        });

        return v;
    }

    /**
     * resetPois chooses skip 0 and replacement. Otherwise skip is the current count: for example,
     * 20 held gives skip 20, and the reply is appended. Offline, it shows a toast and stops the
     * footer without touching the dialog.
     */
    private void getPOIs(final boolean resetPois, boolean showLoading) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            poiListView.stopLoadMore();
            return;
        }
        int skip = poiList.size();
        if (showLoading) {
            showLoading();
        }
        if (resetPois) {
            skip = 0;
        }
        // The trimmed query is captured so the callback can compare it with the field's text when
        // the reply arrives.
        final String query = searchPoiEditText.getText().toString().trim();
        APIManager.getInstance().getPOIs(query, null, true, skip, new APIResponseTask(new APICallback<POIList>() {
            @Override
            public void onSuccess(POIList poiList) {
                // The dialog and the footer are cleared before the staleness check, so even a
                // discarded reply stops them.
                hideLoading();
                poiListView.stopLoadMore();
                if (resetPois && !query.equals(searchPoiEditText.getText().toString().trim())) {
                    return;
                }
                // A null response leaves the current list as it is.
                if (poiList != null) {
                    if (resetPois) {
                        PoiSelectionFragment.this.poiList = poiList.docs;
                    } else {
                        PoiSelectionFragment.this.poiList.addAll(poiList.docs);
                    }

                }
                adapter.notifyDataSetChanged();
                // The parameter here is the response, not the field. For example, 30 shown with
                // numFound 30 disables load-more, and 20 shown with numFound 45 keeps it on. A
                // null response also disables it.
                if (poiList == null || adapter.getCount() >= poiList.numFound) {
                    poiListView.setPullLoadEnable(false);
                } else {
                    poiListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onFail(APIException e) {
                // On failure the list is kept and the exception's message is shown as a toast.
                hideLoading();
                poiListView.stopLoadMore();
                CommonUtils.showToast(mContext, e.getMessage());
            }
        }));
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Dismisses without an isShowing check, unlike the show path, which reuses a single
        // dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Appends the next batch for the text currently in the search field, without the dialog.
        getPOIs(false, false);
    }

    /**
     * Non-static, so getCount and getItem read the fragment's current poiList even after it has
     * been reassigned.
     */
    class Adapter extends BaseListViewAdapter {
        public Adapter(Context mContext) {
            super(mContext);
        }

        @Override
        public int getCount() {
            // The null check protects against a reset whose response carried no docs list.
            return poiList == null ? 0 : poiList.size();
        }

        @Override
        public Object getItem(int position) {
            return poiList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row looks up its views once and stores them in a holder. A reused row is
            // cleared of its old image and tags so the previous POI's tags do not pile up.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.cell_poi_selection, null);
                holder = new ViewHolder();
                holder.poiCategoryImage = (ImageView) convertView.findViewById(R.id.poi_selection_category_image);
                holder.poiName = (TextView) convertView.findViewById(R.id.poi_selection_name);
                holder.poiTagsLayout = (LinearLayout) convertView.findViewById(R.id.poi_selection_tags_layout);
                holder.poiDistance = (TextView) convertView.findViewById(R.id.poi_selection_distance);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.poiCategoryImage.setImageResource(0);
                holder.poiTagsLayout.removeAllViews();
            }
            POIData poiData = (POIData) getItem(position);
            ImageLoaderUtils.displayImage(poiData.getCategoryColorImageUrl(), holder.poiCategoryImage, 0);
            holder.poiName.setText(poiData.name);
            // The distance text comes from LocationUtils.getDistanceString.
            holder.poiDistance.setText(LocationUtils.getDistanceString(poiData.distance));

            // show at most three tags, or the category when there are none
            if (poiData != null && poiData.tags.size() > 0) {
                for (TagData tagData : poiData.tags) {
                    TextView tagText = createTagTextView();
                    holder.poiTagsLayout.addView(tagText);
                    tagText.setText(String.format("%s(%d)", tagData.name, tagData.total));
                    // The count is checked after each add, so five tags show only the first three.
                    // This relies on the layout having been cleared for reused rows.
                    if (holder.poiTagsLayout.getChildCount() >= 3) {
                        break;
                    }
                }
            } else {
                TextView tagText = createTagTextView();
                holder.poiTagsLayout.addView(tagText);
                tagText.setText(poiData.category);
            }


            return convertView;
        }

        /**
         * Each tag gets its own gray TextView with 4dp margins on the left and right.
         */
        private TextView createTagTextView() {
            TextView tagText = new TextView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(CommonUtils.dip2px(mContext, 4), CommonUtils.dip2px(mContext, 0), CommonUtils.dip2px(mContext, 4), CommonUtils.dip2px(mContext, 0));
            tagText.setLayoutParams(layoutParams);
            tagText.setTextColor(ContextCompat.getColor(mContext, R.color.gray_color));
            return tagText;
        }

        /**
         * Holds the looked-up row views so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView poiCategoryImage;
            TextView poiName;
            LinearLayout poiTagsLayout;
            TextView poiDistance;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Every scroll state change calls hideSoftInputMode, so the keyboard goes away as soon as
        // the list is dragged.
        hideSoftInputMode();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.PublicationPOI);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the screen tracking that onResume started.
        TrackingManager.getInstance().endTrackScreen(Screen.PublicationPOI);
    }

    @Override
    public void refreshToTop() {
        // Scrolls the list back to its first row.
        poiListView.setSelection(0);
    }
}
