/*
 * Connects each of the twelve view fields of CreatePostFragment to the view with the matching
 * resource id inside the inflated layout, and sets them all back to null when the binding is
 * released. bind must run before the fragment reads any of these fields, and after unbind they
 * stay null until bind runs again.
 */
package com.pelraro.qs.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.flexbox.FlexboxLayout;
import com.pelraro.qs.R;

public class CreatePostFragment$$ViewBinder<T extends com.pelraro.qs.fragments.CreatePostFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Looks up each view under source and assigns it to the target's field of the same name. The
   * string argument names the field, so a view absent from the layout, or one of the wrong type,
   * fails with a message pointing at that field instead of leaving the field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // One local view variable is reused for every lookup. Each pair of calls first finds the view
    // and then casts it to the field's declared type, here a FlexboxLayout.
    view = finder.findRequiredView(source, R.id.create_post_tags_text_layout, "field 'tagsTextLayout'");
    target.tagsTextLayout = finder.castView(view, R.id.create_post_tags_text_layout, "field 'tagsTextLayout'");
    view = finder.findRequiredView(source, R.id.create_post_tags, "field 'postTagsHint'");
    target.postTagsHint = finder.castView(view, R.id.create_post_tags, "field 'postTagsHint'");
    view = finder.findRequiredView(source, R.id.create_post_tag_text, "field 'postTagsText'");
    target.postTagsText = finder.castView(view, R.id.create_post_tag_text, "field 'postTagsText'");
    view = finder.findRequiredView(source, R.id.upload_image_text, "field 'postImageText'");
    target.postImageText = finder.castView(view, R.id.upload_image_text, "field 'postImageText'");
    view = finder.findRequiredView(source, R.id.upload_image_grid_view, "field 'postImageGridView'");
    target.postImageGridView = finder.castView(view, R.id.upload_image_grid_view, "field 'postImageGridView'");
    view = finder.findRequiredView(source, R.id.create_post_content_text, "field 'postContentEditText'");
    target.postContentEditText = finder.castView(view, R.id.create_post_content_text, "field 'postContentEditText'");
    view = finder.findRequiredView(source, R.id.create_post_add_tags_layout, "field 'postAddTagsLayout'");
    target.postAddTagsLayout = finder.castView(view, R.id.create_post_add_tags_layout, "field 'postAddTagsLayout'");
    view = finder.findRequiredView(source, R.id.create_post_poi_text, "field 'postPoiText'");
    target.postPoiText = finder.castView(view, R.id.create_post_poi_text, "field 'postPoiText'");
    view = finder.findRequiredView(source, R.id.create_post_poi_tag, "field 'postPoiTag'");
    target.postPoiTag = finder.castView(view, R.id.create_post_poi_tag, "field 'postPoiTag'");
    view = finder.findRequiredView(source, R.id.create_post_add_poi_layout, "field 'postAddPoiLayout'");
    target.postAddPoiLayout = finder.castView(view, R.id.create_post_add_poi_layout, "field 'postAddPoiLayout'");
    view = finder.findRequiredView(source, R.id.create_post_action, "field 'publishBtn'");
    target.publishBtn = finder.castView(view, R.id.create_post_action, "field 'publishBtn'");
    view = finder.findRequiredView(source, R.id.create_post_publish_image_layout, "field 'postPublishLayout'");
    target.postPublishLayout = finder.castView(view, R.id.create_post_publish_image_layout, "field 'postPublishLayout'");
  }

  /**
   * Drops the references to the same twelve views that bind filled, so the target no longer holds
   * views from a layout that has been torn down. Any later read of these fields sees null.
   */
  @Override public void unbind(T target) {
    target.tagsTextLayout = null;
    target.postTagsHint = null;
    target.postTagsText = null;
    target.postImageText = null;
    target.postImageGridView = null;
    target.postContentEditText = null;
    target.postAddTagsLayout = null;
    target.postPoiText = null;
    target.postPoiTag = null;
    target.postAddPoiLayout = null;
    target.publishBtn = null;
    target.postPublishLayout = null;
  }
}
