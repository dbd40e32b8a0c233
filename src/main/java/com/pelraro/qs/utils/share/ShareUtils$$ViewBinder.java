/*
 * Connects the inflated share layout to a ShareUtils instance through Butter Knife. bind looks up
 * three views and stores them in the target's fields, then gives six buttons a debounced click
 * listener that calls the matching handler on the target. unbind clears only the three field
 * references, so the click listeners stay attached to the views. findRequiredView uses the
 * description string in its error when an id is not found in the source view.
 */
package com.pelraro.qs.utils.share;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelraro.qs.R;

public class ShareUtils$$ViewBinder<T extends com.pelraro.qs.utils.share.ShareUtils> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The report-spam button field is typed as a plain View, so it is assigned directly without a
    // cast.
    view = finder.findRequiredView(source, R.id.report_spam, "field 'mReportSpamBtn'");
    target.mReportSpamBtn = view;
    view = finder.findRequiredView(source, R.id.del_post_layout, "field 'mDelPostLayout'");
    // castView is needed here because the field is declared as a LinearLayout rather than a View.
    target.mDelPostLayout = finder.castView(view, R.id.del_post_layout, "field 'mDelPostLayout'");
    view = finder.findRequiredView(source, R.id.report_spam_layout, "field 'mReportSpamLayout'");
    target.mReportSpamLayout = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap calls each share
    // handler once.
    view = finder.findRequiredView(source, R.id.poi_detail_share_wb, "method 'onShareWeiBoClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareWeiBoClick();
        }
      });
    view = finder.findRequiredView(source, R.id.poi_detail_share_wx, "method 'onShareWeChatClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareWeChatClick();
        }
      });
    view = finder.findRequiredView(source, R.id.poi_detail_share_qq, "method 'onShareQQClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareQQClick();
        }
      });
    view = finder.findRequiredView(source, R.id.poi_detail_share_friends, "method 'onSharePYQClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSharePYQClick();
        }
      });
    view = finder.findRequiredView(source, R.id.poi_detail_share_cancel, "method 'onShareCancelClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShareCancelClick();
        }
      });
    view = finder.findRequiredView(source, R.id.del_post_btn, "method 'onDelPostBtnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onDelPostBtnClick();
        }
      });
  }

  /**
   * The click listeners set in bind are not removed; only the field references are set to null.
   */
  @Override public void unbind(T target) {
    target.mReportSpamBtn = null;
    target.mDelPostLayout = null;
    target.mReportSpamLayout = null;
  }
}
