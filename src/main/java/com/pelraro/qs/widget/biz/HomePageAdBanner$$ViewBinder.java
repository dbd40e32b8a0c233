/*
 * Wires HomePageAdBanner's banner field to its view. bind looks up discovery_ad_banner in source,
 * fails if it is missing, casts it to ConvenientBanner and stores it; unbind clears the field
 * again.
 */
package com.pelraro.qs.widget.biz;

import android.view.View;

import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.widget.convenientbanner.ConvenientBanner;

public class HomePageAdBanner$$ViewBinder<T extends HomePageAdBanner> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder,  T target, Object source) {
        View view;
        // The description string names the target field and is used to report which view could not
        // be found or cast.
        view = (View) finder.findRequiredView(source, R.id.discovery_ad_banner, "field 'mConvenientBanner'");
        target.mConvenientBanner = (ConvenientBanner) finder.castView(view, R.id.discovery_ad_banner, "field 'mConvenientBanner'");
    }

    @Override public void unbind(T target) {
        target.mConvenientBanner = null;
    }
}
