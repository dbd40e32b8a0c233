/*
 * Fills HotTopicBanner's two text fields. bind finds topic_text and topic_description_text in
 * source, requires each to exist and casts it to TextView; unbind sets both fields back to null.
 */
package com.pelraro.qs.widget.biz;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelraro.qs.R;

public class HotTopicBanner$$ViewBinder<T extends HotTopicBanner> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.topic_text, "field 'mTopicTv'");
    target.mTopicTv = (TextView) finder.castView(view, R.id.topic_text, "field 'mTopicTv'");
    view = (View) finder.findRequiredView(source, R.id.topic_description_text, "field 'mDescriptionTv'");
    target.mDescriptionTv = (TextView) finder.castView(view, R.id.topic_description_text, "field 'mDescriptionTv'");
  }

  @Override public void unbind(T target) {
    target.mTopicTv = null;
    target.mDescriptionTv = null;
  }

}
