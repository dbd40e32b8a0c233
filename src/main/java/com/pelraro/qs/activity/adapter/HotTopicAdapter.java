/*
 * ListView adapter that shows one banner image per topic from the list passed to the base class. A
 * tap parses the topic id from the topic's link and opens the hot topic screen. mCurrentScreen
 * decides which tracking event is recorded first: a tap on the home page logs the topic id, and
 * any other screen logs a fixed label.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.HotTopicActivity;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.TopicDataList;
import com.pelraro.qs.utils.LinkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HotTopicAdapter extends QSBaseAdapter<TopicDataList.TopicBean, ListView> {
    private static final String TAG = "HotTopicAdapter";
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Taps are tracked as home page clicks unless setCurrentScreen is called with another screen.
     */
    private Screen mCurrentScreen = Screen.HomePage;//default HomePage

    public void setCurrentScreen(Screen mCurrentScreen) {
        this.mCurrentScreen = mCurrentScreen;
    }

    public HotTopicAdapter(Context context, List<TopicDataList.TopicBean> list) {
        super(context, list);
    }

    /**
     * A rectangle placeholder covers loading, empty URI and failure, and RGB_565 halves bitmap
     * memory compared with ARGB_8888.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.image_loading_retangle)
            .showImageForEmptyUri(R.mipmap.image_loading_retangle)
            .showImageOnFail(R.mipmap.image_loading_retangle)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.home_page_hot_topic_item, null);
            holder.topicImg = (ImageView) convertView.findViewById(R.id.home_page_hot_topic_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TopicDataList.TopicBean topic = list.get(position);
        // Any image loader exception is swallowed so binding goes on and the click listener is
        // still set.
        try {
            ImageLoader.getInstance().displayImage(topic.img, holder.topicImg, options, animateFirstListener);
        } catch (Exception e) {
        }

        // The listener is replaced on each bind, so a recycled row opens the topic it now shows.
        holder.topicImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String topicId = getTopicId(topic.link);
                gotoHotTopicActivity(topicId);
            }
        });


        return convertView;
    }

    private void gotoHotTopicActivity(String topicId) {
        // Example: on HomePage, topic id "12" is logged as "<ButtonEventApplication>_12"; on any
        // other screen the event goes under HotTopic with ButtonAllHotIssue and no id.
        if (mCurrentScreen == Screen.HomePage) {
            TrackingManager.getInstance().trackAction(Screen.HomePage, Action.Click, String.format("%s_%s", Label.ButtonEventApplication, topicId));
        } else {
            TrackingManager.getInstance().trackAction(Screen.HotTopic, Action.Click, Label.ButtonAllHotIssue);
        }

        // context must be an Activity, since it is cast to one after the start to set the
        // transition.
        Intent intent = new Intent(context, HotTopicActivity.class);
        intent.putExtra("topicId", topicId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private String getTopicId(String url) {
        return LinkUtils.getId(url, LinkUtils.LinkType.AppPage);
    }

    private static class ViewHolder {
        ImageView topicImg;
    }
}
