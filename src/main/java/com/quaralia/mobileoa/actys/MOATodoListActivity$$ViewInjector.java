/*
 * Binds MOATodoListActivity's mlistview field to the view with id lv, and nulls the field on
 * reset. The lookup is required and throws if the id is absent.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOATodoListActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOATodoListActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'mlistview'");
    target.mlistview = finder.castView(view, R.id.lv, "field 'mlistview'");
  }

  @Override public void reset(T target) {
    target.mlistview = null;
  }
}
