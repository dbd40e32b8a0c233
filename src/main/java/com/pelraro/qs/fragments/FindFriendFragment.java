/*
 * Searches members by name and lists the answer. A search runs either at once for a keyword passed
 * to newInstance, or when the keyboard's search action is pressed with non-blank text. Each search
 * checks the network, shows a loading dialog and calls searchMembers. On success it hands the
 * result to the adapter and only then sets the empty view. Screen tracking starts in onResume and
 * ends in onPause.
 */
package com.pelraro.qs.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.MemberListAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.MemberData;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;

import java.util.List;

/**
 * Finds members by name (UserCommonActivity categoryTag 5). A keyword handed in is searched at
 * once; otherwise the search starts from the name box.
 */
public class FindFriendFragment extends BaseFragment {
    /**
     * Sent as the count of every search, together with a 0. No later request is made for the same
     * name.
     */
    private static final int PAGE_COUNT = 100;
    private String keyword;
    private EditText searchEdit;
    private ListView listView;
    private View emptyView;
    private MemberListAdapter listAdapter;
    private LoadingDialog loadingDialog;

    public static FindFriendFragment newInstance(String keyword) {
        FindFriendFragment fragment = new FindFriendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootLayout = inflater.inflate(R.layout.find_friend_layout, container, false);
        searchEdit = (EditText) rootLayout.findViewById(R.id.find_friend_edit);
        listView = (ListView) rootLayout.findViewById(R.id.find_friend_list_view);
        listAdapter = new MemberListAdapter(mContext);
        listView.setAdapter(listAdapter);

        // Inflated with no parent and hidden, then added to the root layout, which must be a
        // LinearLayout for the cast below. It becomes the list's empty view only after a search
        // answers, so the no-members message never shows before the first result.
        emptyView = inflater.inflate(R.layout.list_empty_view, null);
        ((ImageView) emptyView.findViewById(R.id.list_empty_image)).setImageResource(R.mipmap.follow_fans_no_record);
        ((TextView) emptyView.findViewById(R.id.list_empty_text)).setText(R.string.message_no_members);
        emptyView.setVisibility(View.GONE);
        ((LinearLayout) rootLayout).addView(emptyView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only the search action with non-blank text starts a search and returns true to consume
        // the event. Any other action returns false and the keyboard handles it as usual.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && v.getText().toString().trim().length() > 0) {
                    hideSoftInputMode();
                    // The text is trimmed before sending, so "  ann " searches for "ann".
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        getActivity().setTitle(R.string.title_find_friend);
        // A keyword from newInstance is shown in the box and searched at once. Unlike typed text
        // it is not trimmed. A null or empty keyword leaves the box blank and waits for the user.
        if (keyword != null && keyword.length() > 0) {
            searchEdit.setText(keyword);
            search(keyword);
        }
        return rootLayout;
    }

    /**
     * Offline, a toast is shown and no request is sent, so the previous results stay on screen.
     */
    private void search(String name) {
        if (!NetworkUtils.isConnected(mContext)) {
            CommonUtils.showToastNoNetworkOnLoadData(mContext);
            return;
        }
        showLoading();
        APIManager.getInstance().searchMembers(name, PAGE_COUNT, 0, new APIResponseTask<List>(new APICallback<List>() {
            @Override
            public void onSuccess(List result) {
                hideLoading();
                // The raw List is cast to MemberData items for the adapter, then the list is
                // redrawn.
                listAdapter.setDataList((List<MemberData>) result);
                listAdapter.notifyDataSetChanged();
                // Set on success only, so the empty message means the server found no match, not
                // that nothing has been searched yet.
                listView.setEmptyView(emptyView);
            }

            @Override
            public void onFail(APIException e) {
                // On failure the earlier results stay and only the error text is toasted.
                hideLoading();
                CommonUtils.showToast(mContext, e.getLocalizedMessage());
            }
        }));
    }

    @Override
    public void refreshToTop() {
        // Scrolls the results back to the first row without searching again.
        listView.setSelection(0);
    }

    private void showLoading() {
        // The dialog is made on first use and reused by later searches.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(mContext);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if no dialog was ever made.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.SearchFriend);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.SearchFriend);
    }
}
