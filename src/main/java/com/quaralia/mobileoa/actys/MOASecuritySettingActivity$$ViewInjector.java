/*
 * Binds the swLockPattern view of MOASecuritySettingActivity through a required lookup and cast,
 * and nulls it on reset. A missing id or a mismatched view type throws inside inject.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOASecuritySettingActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOASecuritySettingActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swLockPattern, "field 'swLockPattern'");
    target.swLockPattern = finder.castView(view, R.id.swLockPattern, "field 'swLockPattern'");
  }

  @Override public void reset(T target) {
    target.swLockPattern = null;
  }
}
