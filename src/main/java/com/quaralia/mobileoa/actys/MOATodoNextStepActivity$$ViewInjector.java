/*
 * Binds the linAllView container of MOATodoNextStepActivity through a required lookup and cast,
 * and clears it on reset. inject throws if the layout lacks linAllView or its type differs.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOATodoNextStepActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOATodoNextStepActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.linAllView, "field 'linAllView'");
    target.linAllView = finder.castView(view, R.id.linAllView, "field 'linAllView'");
  }

  @Override public void reset(T target) {
    target.linAllView = null;
  }
}
