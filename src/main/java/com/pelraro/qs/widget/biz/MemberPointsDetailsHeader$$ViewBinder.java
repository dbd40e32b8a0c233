/*
 * Binds MemberPointsDetailsHeader's points and level text views. bind requires points_tv and
 * points_level_tv to exist in source and casts each to TextView; unbind nulls both fields.
 */
package com.pelraro.qs.widget.biz;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelraro.qs.R;

public class MemberPointsDetailsHeader$$ViewBinder<T extends MemberPointsDetailsHeader> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.points_tv, "field 'mPointsTv'");
    target.mPointsTv = (TextView) finder.castView(view, R.id.points_tv, "field 'mPointsTv'");
    view = (View) finder.findRequiredView(source, R.id.points_level_tv, "field 'mLevelTv'");
    target.mLevelTv = (TextView) finder.castView(view, R.id.points_level_tv, "field 'mLevelTv'");
  }

  @Override public void unbind(T target) {
    target.mPointsTv = null;
    target.mLevelTv = null;
  }

}
