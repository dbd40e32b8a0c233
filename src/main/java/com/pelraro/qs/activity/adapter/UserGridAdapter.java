/*
 * Shows users from the list given to setUsers as grid cells, each with a round avatar and a name,
 * and turns a tap on a cell into a follow request for that user. A tap checks connectivity, shows
 * one shared loading dialog, logs a tracking event and sends a Member-type like for the user's id.
 * On success it shows a toast and adds a LikeData for the user to the follows store through a Flux
 * action; on failure it shows the error in a toast.
 */
package com.pelraro.qs.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraro.qs.R;
import com.pelraro.qs.core.APICallback;
import com.pelraro.qs.core.APIManager;
import com.pelraro.qs.core.APIResponseTask;
import com.pelraro.qs.core.LikeType;
import com.pelraro.qs.core.TrackingData.Action;
import com.pelraro.qs.core.TrackingData.Label;
import com.pelraro.qs.core.TrackingData.Screen;
import com.pelraro.qs.core.TrackingManager;
import com.pelraro.qs.data.LikeData;
import com.pelraro.qs.data.UserData;
import com.pelraro.qs.flux.FluxGlobal;
import com.pelraro.qs.utils.CommonUtils;
import com.pelraro.qs.utils.ImageLoaderUtils;
import com.pelraro.qs.utils.NetworkUtils;
import com.pelraro.qs.widget.CircleImageView;
import com.pelraro.qs.widget.LoadingDialog;
import com.pelraro.sdk.core.APIException;
import com.pelraro.sdk.flux.ActionCreators;

import java.util.List;

public class UserGridAdapter extends BaseListViewAdapter {

  /**
   * Made on the first tap and reused afterwards; hideLoading does nothing while it is still null.
   */
  private LoadingDialog loadingDialog;

  /**
   * Null until setUsers runs, and getCount reports 0 for that time, so the grid asks getView for
   * no rows.
   */
  private List<UserData> users;

  public UserGridAdapter(Context mContext) {
    super(mContext);
  }

  @Override
  public int getCount() {
    return users == null ? 0 : users.size();
  }

  @Override
  public Object getItem(int location) {
    // No item objects or ids are exposed; getView reads users directly by position.
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  /**
   * Holds the two child views, looked up once per inflated row, so recycled rows skip
   * findViewById.
   */
  static class ViewHolder {
    CircleImageView headImage;
    TextView nameText;
  }

  public void setUsers(List<UserData> list) {
    this.users = list;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // Inflate and look up children only when no recycled view is offered; otherwise reuse the
    // holder saved as its tag.
    if (convertView == null) {
      convertView = mInflater.inflate(R.layout.user_grid_item, null);
      holder = new ViewHolder();
      holder.headImage = (CircleImageView) convertView.findViewById(R.id.user_grid_item_image);
      holder.nameText = (TextView) convertView.findViewById(R.id.user_grid_item_name);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    final UserData data = users.get(position);
    if (data != null) {
      // A null or empty URL sets the default head image directly instead of calling the loader.
      if (data.profile_img != null && !data.profile_img.isEmpty()) {
        ImageLoaderUtils.displayImage(data.profile_img, holder.headImage,
            R.mipmap.user_head_default);
      } else {
        holder.headImage.setImageResource(R.mipmap.user_head_default);
      }
      holder.nameText.setText(data.username);
    }

    // Setting the listener again on every call keeps a recycled cell tied to the user now at this
    // position.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        followAction(data);
      }
    });

    return convertView;
  }

  private void followAction(final UserData data) {
    // When offline the method only shows a toast, with no dialog, tracking event or request.
    if (!NetworkUtils.isConnected(mContext)) {
      CommonUtils.showToastNoNetworkOnSubmit(mContext);
    } else {
      showLoading();
      TrackingManager.getInstance().trackAction(Screen.Friend, Action.Click, Label.ButtonFollow);
      APIManager.getInstance().like(LikeType.Member, data.id, new APIResponseTask(new APICallback() {
        @Override
        public void onSuccess(LikeData result) {
          hideLoading();
          CommonUtils.showToast(mContext, R.string.action_followed, Toast.LENGTH_SHORT);
          LikeData likeData = CreateLikeDataFromUserData(data);
          if (likeData != null) {
            ActionCreators.invoke(FluxGlobal.getInstance().myFollowsStore,
                "add_user_to_my_follows", likeData);
          }
        }

        @Override
        public void onFail(APIException exception) {
          hideLoading();
          CommonUtils.showToast(mContext, exception.getLocalizedMessage());
        }
      }));
    }
  }

  /**
   * Returns null for a null user, which makes onSuccess skip the store update.
   */
  private LikeData CreateLikeDataFromUserData(final UserData data) {
    LikeData likeData = null;
    if (data != null) {
      likeData = new LikeData();
      // Both userId and objectId take the followed user's id.
      likeData.userId = data.id;
      likeData.objectId = data.id;
      likeData.user = data;
    }
    return likeData;
  }

  private void showLoading() {
    if (loadingDialog == null) {
      loadingDialog = new LoadingDialog(mContext);
    }
    loadingDialog.show();
  }

  private void hideLoading() {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
    }
  }

}
