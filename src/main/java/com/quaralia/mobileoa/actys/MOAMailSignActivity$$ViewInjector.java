/*
 * Binds the single list view of MOAMailSignActivity from id lv into its lv field and nulls it on
 * reset. A missing lv id makes findRequiredView throw during inject.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOAMailSignActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAMailSignActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override public void reset(T target) {
    target.lv = null;
  }
}
