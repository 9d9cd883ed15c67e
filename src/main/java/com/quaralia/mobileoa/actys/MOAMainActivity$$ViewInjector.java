/*
 * Binds three views of MOAMainActivity in order (the progress layout, the drawer layout, then the
 * progress bar), and reset nulls the same three. Lookups run one after another, so if a later id
 * is missing, the earlier fields are already set when the exception is thrown.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOAMainActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAMainActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'");
    target.circleProgressbarLayout = finder.castView(view, R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'");
    view = finder.findRequiredView(source, R.id.drawerLayout, "field 'mDrawerLayout'");
    target.mDrawerLayout = finder.castView(view, R.id.drawerLayout, "field 'mDrawerLayout'");
    // castView also throws if the found view is not of the field's declared type.
    view = finder.findRequiredView(source, R.id.circleProgressbar, "field 'circleProgressbar'");
    target.circleProgressbar = finder.castView(view, R.id.circleProgressbar, "field 'circleProgressbar'");
  }

  @Override public void reset(T target) {
    target.circleProgressbarLayout = null;
    target.mDrawerLayout = null;
    target.circleProgressbar = null;
  }
}
