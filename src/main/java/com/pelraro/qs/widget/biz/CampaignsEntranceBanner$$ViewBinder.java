/*
 * Finds the required banner image view in the source by id and casts it into the target's
 * mCampaignImg field on bind, then clears that field on unbind.
 */
package com.pelraro.qs.widget.biz;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.pelraro.qs.R;

public class CampaignsEntranceBanner$$ViewBinder<T extends CampaignsEntranceBanner> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws, quoting the field description, if the layout has no
    // view with this id.
    view = finder.findRequiredView(source, R.id.banner_image_view, "field 'mCampaignImg'");
    target.mCampaignImg = finder.castView(view, R.id.banner_image_view, "field 'mCampaignImg'");
  }

  @Override public void unbind(T target) {
    target.mCampaignImg = null;
  }
}
