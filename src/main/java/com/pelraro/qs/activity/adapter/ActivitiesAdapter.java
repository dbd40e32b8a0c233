/*
 * Binds the ads of an ActivitiesList to list rows, each an image that may carry a type header
 * above it. A row whose type_id matches a known ad type in AppGlobal's adTypes shows the header
 * only if no earlier row has the same type_id, and the header text is that type's name. Rows with
 * an unknown type, or any row when adTypes is null, always show the header with a default string.
 * Rows without a header get a larger top margin, and images load through a shared set of Universal
 * Image Loader options.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraro.qs.R;
import com.pelraro.qs.core.AppGlobal;
import com.pelraro.qs.data.ActivitiesData;
import com.pelraro.qs.data.AdTypeData;
import com.pelraro.qs.data.gson.ActivitiesList;
import com.pelraro.qs.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ActivitiesAdapter extends BaseListViewAdapter {
    private ActivitiesList activitiesList;
    /**
     * Scratch reference to the image's layout params, reassigned in every getView call.
     */
    private LinearLayout.LayoutParams params;

    private static final int TYPE_DEFAULT_ID = 1;
    /**
     * Compared against each row's type_id to choose the left and right header icons.
     */
    private static final int TYPE_SPECIAL_ID = 2;
    private static final int TYPE_HOT_ID = 3;
    private static final int TYPE_LIKE_ID = 4;

    public void setActivitiesList(ActivitiesList activitiesList) {
        this.activitiesList = activitiesList;
    }

    public ActivitiesAdapter(Context context) {
        super(context);
    }

    public int getCount() {
        // A list that was never set counts as empty; getItem and getView expect it to have been
        // set.
        return activitiesList == null ? 0:activitiesList.ads.size();
    }

    public Object getItem(int position) {
        return activitiesList.ads.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Loading, empty-address and failure states all show the same placeholder; images are cached
     * in memory and on disk, decoded as RGB_565 at two bytes per pixel, and rotated from their
     * EXIF data.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.image_loading_middle)
            .showImageForEmptyUri(R.mipmap.image_loading_middle)
            .showImageOnFail(R.mipmap.image_loading_middle)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once and later recycled, with their child lookups kept in the tag.
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.home_page_activities_item, parent,false);
            holder = new ViewHolder();

            holder.rootLayout = convertView.findViewById(R.id.home_page_activities_item_layout);
            holder.tagLayout = convertView.findViewById(R.id.home_page_activities_tag_layout);

            holder.tagImage_1 = (ImageView) convertView.findViewById(R.id.home_page_activities_tag_iamge_1);
            holder.tagImage_2 = (ImageView) convertView.findViewById(R.id.home_page_activities_tag_iamge_2);

            holder.tagText = (TextView) convertView.findViewById(R.id.home_page_activities_text);
            holder.activitiesImage = (ImageView) convertView.findViewById(R.id.home_page_activities_image);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        ActivitiesData data = activitiesList.ads.get(position);

        if(data != null){

            boolean isShowTag = true;

            String typeName = mContext.getResources().getString(R.string.home_special_activite_message);

            if (AppGlobal.getInstance().adTypes != null) {
                for (AdTypeData tempTypeData : AppGlobal.getInstance().adTypes) {
                    if (data.type_id == tempTypeData.getId()) {
                        typeName = tempTypeData.getName();

                        // Scans the rows above for the same type: with types [2, 2, 3] the header
                        // shows at rows 0 and 2 and is hidden at row 1.
                        for (int i = 0; i < position; i++){
                            if (activitiesList.ads.get(i) != null && activitiesList.ads.get(i).type_id == data.type_id){
                                isShowTag = false;
                                break;
                            }
                        }

                        break;
                    }
                }
            }

            // Top margin in dp: 5 under a visible header, 15 when the header is hidden; dip2px
            // converts it to pixels before it is applied.
            int tempTop = 5;
            //判断是否重置上边距
            params = (LinearLayout.LayoutParams) holder.activitiesImage.getLayoutParams();
            if (isShowTag) {
                holder.tagLayout.setVisibility(View.VISIBLE);
                holder.tagText.setText(typeName);

            } else {
                tempTop = 15;
                holder.tagLayout.setVisibility(View.GONE);
            }

            if (data.type_id == TYPE_SPECIAL_ID) {
                holder.tagImage_1.setImageResource(R.mipmap.icon_special_left);
                holder.tagImage_2.setImageResource(R.mipmap.icon_special_right);

            } else if (data.type_id == TYPE_HOT_ID) {
                holder.tagImage_1.setImageResource(R.mipmap.icon_hot_left);
                holder.tagImage_2.setImageResource(R.mipmap.icon_hot_right);

            } else if (data.type_id == TYPE_LIKE_ID) {
                holder.tagImage_1.setImageResource(R.mipmap.icon_like_left);
                holder.tagImage_2.setImageResource(R.mipmap.icon_like_right);
            }

            params.setMargins(0, CommonUtils.dip2px(mContext, tempTop), 0, 0);
            holder.activitiesImage.setLayoutParams(params);


            // Loaded asynchronously into the recycled ImageView using the options above.
            ImageLoader.getInstance().displayImage(data.img, holder.activitiesImage, options);
        }
        return convertView;
    }

    static class ViewHolder{
       View rootLayout;
       View tagLayout;
       ImageView tagImage_1;
       ImageView tagImage_2;
       TextView tagText;
       ImageView activitiesImage;
    }
}
