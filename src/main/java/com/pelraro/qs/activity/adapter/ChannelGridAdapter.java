/*
 * Fills a grid from AppGlobal's channelList, showing each channel's image, title and subtitle in
 * the channel's own color. A click records a tracking event labelled with the channel id. It then
 * opens either the POI search, with the title as keyword, or a web view of the channel link,
 * depending on the link type. The context passed in has to be an Activity, since both navigation
 * helpers cast it to set the transition.
 */
package com.pelraro.qs.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.activity.SearchPoiActivity;
import com.pelraro.qs.activity.WebViewActivity;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.ChannelData;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.LinkUtils;

public class ChannelGridAdapter extends BaseListViewAdapter{

    public ChannelGridAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Reads the global list on every call, so the count reflects that list at the moment of
        // the call; getItem returns null and getItemId returns 0 for every position.
        return AppGlobal.getInstance().channelList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_category_item, null);
            holder = new ViewHolder();

            holder.category_image = (ImageView) convertView.findViewById(R.id.home_category_image);
            holder.name_text = (TextView) convertView.findViewById(R.id.home_category_name);
            holder.english_text = (TextView) convertView.findViewById(R.id.home_category_english);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChannelData channelData = AppGlobal.getInstance().channelList.get(position);
        if(channelData != null){
            ImageLoaderUtils.displayImage(channelData.img,holder.category_image,0);
            holder.name_text.setText(channelData.title_sc);
            holder.english_text.setText(channelData.sub_title_sc);

            // color_code must be a string Color.parseColor accepts, such as #RRGGBB, or the call
            // throws IllegalArgumentException.
            holder.name_text.setTextColor(Color.parseColor(channelData.color_code));
            holder.english_text.setTextColor(Color.parseColor(channelData.color_code));
            // The subtitle is drawn at 80 percent opacity.
            holder.english_text.setAlpha(0.8f);
        }

        // A new listener is set on every bind so a recycled cell acts on the channel it now shows,
        // captured in the final channelData.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(channelData != null){

                    LinkUtils.LinkType linkType = LinkUtils.getType(channelData.link);

                    // The label joins Label.ButtonPOICategory and the channel id with an
                    // underscore, so a channel with id 7 gets that label followed by _7.
                    TrackingManager.getInstance().trackAction(Screen.Discovery, Action.Click,
                            String.format("%s_%s", Label.ButtonPOICategory, channelData.id));

                    // Link types other than Search and Web are tracked but open nothing.
                    if (linkType == LinkUtils.LinkType.Search) {
                        gotoSearchPoiList(channelData.title_sc);
                    } else if (linkType == LinkUtils.LinkType.Web) {
                        gotoWebView(channelData.link, "");
                    }
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView category_image;
        TextView name_text;
        TextView english_text;
    }

    private void gotoSearchPoiList(String keyWord) {
        Intent intent = new Intent(mContext, SearchPoiActivity.class);
        // SearchPoiActivity receives category 1 and the channel title as keyword.
        intent.putExtra("category", 1);
        intent.putExtra("keyword", keyWord);

        // The cast on the next line throws ClassCastException if the adapter was built with a
        // non-Activity context.
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }

    private void gotoWebView(String url, String tagString) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("loadUrl", url);
        intent.putExtra("titleString", tagString);

        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_from_right, R.anim.fade_out);
    }


}
