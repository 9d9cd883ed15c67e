/*
 * Looks up the fragment's swipe-refresh layout and list by id in the given source, casts them, and
 * stores them in mSwipeLayout and lv. ButterKnife's findRequiredView throws when an id is missing.
 * reset nulls both fields once the views are gone.
 */
package com.quaralia.mobileoa.frgs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class FrmContactsFragment$$ViewInjector<T extends com.quaralia.mobileoa.frgs.FrmContactsFragment> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = (ListView) finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.lv = null;
  }
}
