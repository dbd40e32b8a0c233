/*
 * Binds GZDiscoveryTopicHeader to its layout. bind assigns mTopicRecyclerView and mRootView from
 * their ids. It also attaches a debounced click listener to the more button and to its surrounding
 * layout, and both call onMoreItemClick. Every lookup is required, so a missing id fails at bind
 * time. unbind clears only the two fields and leaves the click listeners on their views.
 */
package com.pelraro.qs.widget.biz;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.pelraro.qs.R;

public class GZDiscoveryTopicHeader$$ViewBinder<T extends GZDiscoveryTopicHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gz_topic_recycler_view, "field 'mTopicRecyclerView'");
    target.mTopicRecyclerView = finder.castView(view, R.id.gz_topic_recycler_view, "field 'mTopicRecyclerView'");
    view = finder.findRequiredView(source, R.id.gz_discovery_topic_header_root_view, "field 'mRootView'");
    target.mRootView = finder.castView(view, R.id.gz_discovery_topic_header_root_view, "field 'mRootView'");
    view = finder.findRequiredView(source, R.id.gz_discovery_topic_item_more, "method 'onMoreItemClick'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap triggers
    // onMoreItemClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreItemClick();
      }
    });
    view = finder.findRequiredView(source, R.id.gz_discovery_topic_item_more_layout, "method 'onMoreItemClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreItemClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTopicRecyclerView = null;
    target.mRootView = null;
  }
}
