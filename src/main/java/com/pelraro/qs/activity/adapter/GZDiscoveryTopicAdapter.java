/*
 * RecyclerView adapter that shows topic thumbnails. A tap takes the topic id from the topic's
 * link, records a tracking event and opens the hot topic screen. Both constructors build the image
 * options, which use a gray placeholder while loading, for an empty URI and on failure, and cache
 * in memory and on disk. onBindViewHolder lets the base class bind first, then binds the thumbnail
 * and click handler for its own holder type from mData.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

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

public class GZDiscoveryTopicAdapter extends QSBaseRecyclerAdapter<TopicDataList.TopicBean, GZDiscoveryTopicAdapter.GZDiscoveryTopicViewHolder> {

    public static final String TAG = "GZDiscoveryTopicAdapter";

    public GZDiscoveryTopicAdapter(Context context) {
        super(context);
        init();
    }

    public GZDiscoveryTopicAdapter(Context context, List mData) {
        super(context, mData);
        init();
    }

    private void init() {
        // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, so a 400x400 thumbnail takes
        // about 320 KB rather than 640 KB.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.post_list_image_loading_gray)
                .showImageForEmptyUri(R.color.post_list_image_loading_gray)
                .showImageOnFail(R.color.post_list_image_loading_gray)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * One listener instance is shared by every row's image load.
     */
    private ImageLoadingListener animateFirstListener = new QSBaseAdapter.AnimateFirstDisplayListener();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the item root's layout_ attributes are not resolved
        // against the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.gz_discovery_topic_item, null);
        GZDiscoveryTopicViewHolder holder = new GZDiscoveryTopicViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Holders of any other type receive only the base-class binding.
        if (holder instanceof GZDiscoveryTopicViewHolder) {
            ((GZDiscoveryTopicViewHolder) holder).bindData((GZDiscoveryTopicViewHolder) holder, position);
        }
    }

    DisplayImageOptions options;

    class GZDiscoveryTopicViewHolder extends RecyclerView.ViewHolder {

        ImageView discovery_img;

        public GZDiscoveryTopicViewHolder(View itemView) {
            super(itemView);

            discovery_img = (ImageView) itemView.findViewById(R.id.gz_discovery_topic_item_img);
        }

        public void bindData(GZDiscoveryTopicViewHolder holder, final int position) {
            final TopicDataList.TopicBean entity = mData.get(position);
            // Any exception from the image loader is swallowed, so the click listener below is
            // still attached.
            try {
                ImageLoader.getInstance().displayImage(entity.getThumb_img(), holder.discovery_img, options, animateFirstListener);
            } catch (Exception e) {
            }

            // The listener is set again on each bind, so a recycled holder opens the topic it now
            // shows.
            holder.discovery_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String topicId = getTopicId(entity.link);
                    gotoHotTopicActivity(topicId);
                }
            });
        }
    }

    private void gotoHotTopicActivity(String topicId) {

        // The label joins the button label and the topic id, e.g. "<ButtonGzIssues>_7" for id "7".
        TrackingManager.getInstance().trackAction(Screen.Discovery, Action.Click, String.format("%s_%s", Label.ButtonGzIssues, topicId));

        // context must be an Activity, since it is cast to one after the start to set the
        // transition.
        Intent intent = new Intent(context, HotTopicActivity.class);
        intent.putExtra("topicId", topicId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private String getTopicId(String url) {
        // The id is parsed from the link as an AppPage link.
        return LinkUtils.getId(url, LinkUtils.LinkType.AppPage);
    }
}
