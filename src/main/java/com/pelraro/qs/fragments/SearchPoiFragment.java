/*
 * Shows a place-search box above a grid of popular search tags that is fetched from the server. A
 * non-empty keyword, sent from the search button or the keyboard's search or Enter key, replaces
 * the search_view_content container with a SearchPoiListFragment for that keyword and adds it to
 * the back stack. afterTextChanged shows the clear button only while the box has text; clearing
 * empties the box and gives it focus. onActivityCreated fetches the hot tags only when isLoad is
 * false, so a view rebuilt from the back stack does not request them again, and a lazily built
 * LoadingDialog covers the request.
 */
package com.pelraro.qs.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.TagsGridAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.POITagData;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.qs.widget.NoScrollGridView;
import com.pelraro.sdk.core.APIException;

import java.util.List;

public class SearchPoiFragment extends BaseFragment {

    private static final String TAG = "SearchPoiFragment";

    private List<POITagData> tagDataList;

    private EditText keywordEdit;

    private LoadingDialog loadingDialog;

    private ImageButton deleteBtn;

    /**
     * Kept across view rebuilds: it is created once and attached to each new grid, so tags loaded
     * earlier show again without a new request.
     */
    private TagsGridAdapter hotAdapter;

    /**
     * Set right after getHotSearch returns, whether the request succeeded, failed or never ran
     * because the device was offline.
     */
    private boolean isLoad = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");
    }

    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.search_poi_layout, container, false);

        getActivity().setTitle(R.string.action_search);

        deleteBtn = (ImageButton) rootLayout.findViewById(R.id.search_poi_delete);
        // The fragment itself listens; its onClick only acts on the delete button's id.
        deleteBtn.setOnClickListener(this);

        Button searchBtn = (Button) rootLayout.findViewById(R.id.search_poi_search_btn);
        keywordEdit = (EditText) rootLayout.findViewById(R.id.search_poi_edit);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button opens the list whenever the box has text, without checking what the
                // container already holds.
                if (keywordEdit.getText().length() > 0) {
                    gotoSearchPoiListFragment(keywordEdit.getText().toString());
                } else {
                    CommonUtils.showToast(mContext, R.string.message_no_content, Toast.LENGTH_SHORT);
                }
            }
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    deleteBtn.setVisibility(View.VISIBLE);
                } else {
                    deleteBtn.setVisibility(View.GONE);
                }
            }
        });
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Reacts to the IME search action or to an Enter key event; event is null for
                // plain IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The action counts as handled even when the box is empty, so the keyboard
                    // does not process it further.
                    handled = true;
                    if (keywordEdit.getText().length() > 0) {
                        Fragment searchFragment = fragmentManager.findFragmentById(R.id.search_view_content);
                        // Skips opening the list when a SearchPoiListFragment is already in the
                        // container, so pressing Enter again does not stack a second copy.
                        if (!(searchFragment instanceof SearchPoiListFragment)) {
                            gotoSearchPoiListFragment(keywordEdit.getText().toString());
                        }
                    }
                }
                return handled;
            }
        });
        keywordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    TrackingManager.getInstance().trackAction(Screen.Search, Action.OnFocus, Label.TextKeyWord);
                }
            }
        });
        NoScrollGridView hotGrid = (NoScrollGridView) rootLayout.findViewById(R.id.search_poi_hot_grid_view);
        if (hotAdapter == null) {
            hotAdapter = new TagsGridAdapter(mContext);
        }
        hotGrid.setAdapter(hotAdapter);
        return rootLayout;
    }

    public static SearchPoiFragment newInstance () {

        return new SearchPoiFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_poi_delete:
                clearKeywords();
                break;
            default:
                break;
        }
    }

    private void gotoSearchPoiListFragment(String keyWord) {
        // Tracked as a search-button click for both the button and the keyboard path.
        TrackingManager.getInstance().trackAction(Screen.Search, Action.Click, Label.ButtonSearch);
        SearchPoiListFragment fragment = SearchPoiListFragment.newInstance(keyWord);
        // Replaced without a tag; back restores whatever the container held before.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left, R.anim.slide_from_left, R.anim.slide_to_right)
                .replace(R.id.search_view_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!isLoad) {
            getHotSearch();
            isLoad = true;
        }
    }

    private void getHotSearch () {
        if (NetworkUtils.isConnected(mContext)) {
            showLoading();
            // The raw result list goes straight to the adapter, followed by a notify so the grid
            // redraws.
            APIManager.getInstance().getHotSearch(new APIResponseTask(new APICallback() {
                @Override
                public void onSuccess(List result) {
                    hideLoading();
                    hotAdapter.setTagList(result);
                    hotAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(APIException e) {
                    hideLoading();
                    // A failure is only logged after the dialog closes; the grid keeps whatever it
                    // showed before.
                    Log.d(TAG, "onFail = " + e.getLocalizedMessage());
                }
            }));
        } else {
            // Offline, a toast is shown and no request is made.
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
        }
    }

    private void clearKeywords() {
        keywordEdit.setText("");
        // Keeps focus in the box so the user can type a new keyword right away.
        keywordEdit.requestFocus();
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.Search);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.Search);
    }

    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    /**
     * Guarded so that running it before any dialog exists, or after it has closed, does nothing.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
