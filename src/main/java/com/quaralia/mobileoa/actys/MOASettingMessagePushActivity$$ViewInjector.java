/*
 * Binds five views of MOASettingMessagePushActivity (the four switches switchNotify, switchSound,
 * switchViba and switchMicroBackReceive, plus subSetItem), and reset nulls all five. Each lookup
 * is required and followed by a cast to the field's type. A missing id or a mismatched view type
 * throws partway through, with the fields bound before it already set.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOASettingMessagePushActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOASettingMessagePushActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switchNotify, "field 'switchNotify'");
    target.switchNotify = finder.castView(view, R.id.switchNotify, "field 'switchNotify'");
    view = finder.findRequiredView(source, R.id.switchSound, "field 'switchSound'");
    target.switchSound = finder.castView(view, R.id.switchSound, "field 'switchSound'");
    view = finder.findRequiredView(source, R.id.switchViba, "field 'switchViba'");
    target.switchViba = finder.castView(view, R.id.switchViba, "field 'switchViba'");
    view = finder.findRequiredView(source, R.id.switchMicroBackReceive, "field 'switchMicroBackReceive'");
    target.switchMicroBackReceive = finder.castView(view, R.id.switchMicroBackReceive, "field 'switchMicroBackReceive'");
    view = finder.findRequiredView(source, R.id.subSetItem, "field 'subSetItem'");
    target.subSetItem = finder.castView(view, R.id.subSetItem, "field 'subSetItem'");
  }

  /**
   * Must list every field inject sets; a field left out keeps its view after reset.
   */
  @Override public void reset(T target) {
    target.switchNotify = null;
    target.switchSound = null;
    target.switchViba = null;
    target.switchMicroBackReceive = null;
    target.subSetItem = null;
  }
}
