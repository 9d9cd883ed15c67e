/*
 * Binds MOAAboutActivity's views. inject stores the required TextView tv_appname in tvAppname and
 * routes taps on tv_initpage to onClickInitpage. reset clears only that field.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class MOAAboutActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAAboutActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_appname, "field 'tvAppname'");
    target.tvAppname = (TextView) finder.castView(view, R.id.tv_appname, "field 'tvAppname'");
    view = finder.findRequiredView(source, R.id.tv_initpage, "method 'onClickInitpage'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // opens the init page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickInitpage(p0);
      }
    });
  }

  @Override public void reset(T target) {
    target.tvAppname = null;
  }
}
