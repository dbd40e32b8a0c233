/*
 * Binds the required home_postListView view found in the source to the fragment's postListView
 * field, failing when that view is absent, and sets the field back to null on unbind.
 */
package com.pelraro.qs.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.widget.XListView.XListView;

public class DiscoverFragment$$ViewBinder<T extends DiscoverFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_postListView, "field 'postListView'");
    target.postListView = finder.castView(view, R.id.home_postListView, "field 'postListView'");
  }

  @Override public void unbind(T target) {
    target.postListView = null;
  }
}
