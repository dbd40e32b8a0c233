/*
 * Wires the ButterKnife binding for DiscoveryAdBanner. bind looks up the required view with the
 * banner id and assigns it to mConvenientBanner, failing if the id is missing. unbind clears that
 * field so the target no longer holds the view.
 */
package com.pelraro.qs.widget.biz;

import android.view.View;

import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.widget.convenientbanner.ConvenientBanner;

public class DiscoveryAdBanner$$ViewBinder<T extends DiscoveryAdBanner> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.discovery_ad_banner, "field 'mConvenientBanner'");
    target.mConvenientBanner = finder.castView(view, R.id.discovery_ad_banner, "field 'mConvenientBanner'");
  }

  @Override public void unbind(T target) {
    target.mConvenientBanner = null;
  }
}
