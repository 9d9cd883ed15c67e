/*
 * Binds MOANetdiskActivity's list view from id lvNetDisk into listView and nulls it on reset. The
 * id must exist, or inject throws before the field is set.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOANetdiskActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOANetdiskActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvNetDisk, "field 'listView'");
    target.listView = finder.castView(view, R.id.lvNetDisk, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.listView = null;
  }
}
