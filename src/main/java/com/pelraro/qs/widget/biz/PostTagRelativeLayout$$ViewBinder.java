/*
 * ButterKnife view binder for PostTagRelativeLayout: bind finds the required post_tag_text_view
 * inside source, casts it and stores it in the target's mTextView, and unbind sets that field back
 * to null.
 */
package com.pelraro.qs.widget.biz;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelraro.qs.R;

public class PostTagRelativeLayout$$ViewBinder<T extends com.pelraro.qs.widget.biz.PostTagRelativeLayout> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.post_tag_text_view, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.post_tag_text_view, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mTextView = null;
  }
}
