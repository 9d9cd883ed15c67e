/*
 * Binds MOAMailListActivity's swipe refresh layout and list view from the swipeRefreshLayout and
 * lv ids, and clears both fields on reset. Every lookup is required, so a layout lacking either id
 * makes inject throw.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOAMailListActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAMailListActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.lv, "field 'listView'");
    target.listView = finder.castView(view, R.id.lv, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.listView = null;
  }
}
