package com.pelraro.qs.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.adapter.HotTopicAdapter;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.sdk.core.APIException;

import java.util.ArrayList;
import java.util.List;

/**
 * All hot topics as banners (the "more" of the discover screen's topic header); a tap opens the
 * topic.
 */
public class HotTopicSummaryActivity extends BaseActivity {

    private List<TopicDataList.TopicBean> topics = new ArrayList<>();
    private HotTopicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_topic_summary);
        titleText = (TextView) findViewById(R.id.hot_topic_summary_title_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.hot_topic_summary_toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.hot_topic_summary_title);
        toolbar.setNavigationIcon(R.mipmap.back_default);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.fade_in, R.anim.slide_to_right);
            }
        });

        ListView listView = (ListView) findViewById(R.id.hot_topic_summary_list_view);
        adapter = new HotTopicAdapter(this, topics);
        adapter.setCurrentScreen(Screen.HotTopic);
        listView.setAdapter(adapter);
        getTopics();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TrackingManager.getInstance().trackScreen(Screen.HotTopic);
    }

    private void getTopics() {
        APIManager.getInstance().getTopics(false, this, new APIResponseTask(new APICallback() {
            @Override
            public void onSuccess(TopicDataList data) {
                topics.clear();
                if (data != null && data.ads != null) {
                    topics.addAll(data.ads);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(APIException e) {
                CommonUtils.showToast(HotTopicSummaryActivity.this, e.getLocalizedMessage());
            }
        }));
    }
}
