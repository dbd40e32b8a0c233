package com.pelraro.qs.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.TagSearchAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.TagSearchData;
import com.pelraro.qs.flux.Events.bus.PostTagTransferCommand;
import com.pelraro.qs.flux.Events.bus.QSBusEvent;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.core.APIException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag picker of the post composer: shows the tag list, or the search result for the typed text,
 * and hands the tapped tag to CreatePostFragment on EventBus as a PostTagTransferCommand.
 */
public class PoiTagSelectionActivity extends BaseActivity {

    private EditText searchEditText;
    private List<TagSearchData.DocsBean> tags = new ArrayList<>();
    private TagSearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_tag_selection);
        titleText = (TextView) findViewById(R.id.poi_tag_selection_title_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.poi_tag_selection_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.back_default);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingManager.getInstance().trackAction(Screen.Tag, Action.Click, Label.ButtonBack);
                finishActivity();
            }
        });

        ListView listView = (ListView) findViewById(R.id.tag_search_list_view);
        adapter = new TagSearchAdapter(this, tags);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTag(adapter.getItem(position).tag);
            }
        });

        searchEditText = (EditText) findViewById(R.id.tag_search_edit_text);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                getTags();
            }
        });

        getTags();
    }

    /**
     * The tag list while the search box is empty, the search result otherwise.
     */
    private void getTags() {
        final String keyword = searchEditText.getText().toString().trim();
        APIResponseTask<TagSearchData> task = new APIResponseTask<>(new APICallback<TagSearchData>() {
            @Override
            public void onSuccess(TagSearchData data) {
                // An answer for text that has changed since is dropped.
                if (!keyword.equals(searchEditText.getText().toString().trim())) {
                    return;
                }
                tags.clear();
                if (data.docs != null) {
                    tags.addAll(data.docs);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(APIException e) {
                CommonUtils.showToast(PoiTagSelectionActivity.this, e.getMessage());
            }
        });
        if (keyword.isEmpty()) {
            APIManager.getInstance().getTagsList(this, task);
        } else {
            TrackingManager.getInstance().trackAction(Screen.Tag, Action.Click, Label.ButtonSearchTag);
            APIManager.getInstance().getSearchTagsList(task, keyword, 0);
        }
    }

    private void selectTag(String tag) {
        TrackingManager.getInstance().trackAction(Screen.Tag, Action.Click, Label.ButtonSelectTag);
        EventBus.getDefault().post(new QSBusEvent(PostTagTransferCommand.class.getSimpleName(), new PostTagTransferCommand(tag)));
        finishActivity();
    }

    private void finishActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.Tag);
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackingManager.getInstance().endTrackScreen(Screen.Tag);
    }
}
