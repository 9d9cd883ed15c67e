/*
 * Binds three views of the attachment manager layout by ID into the activity's listView, tabLayout
 * and tabLayoutLine fields, and clears them again on reset.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOAChooseAttachManagerActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAChooseAttachManagerActivity> implements Injector<T> {
  /**
   * findRequiredView fails with the quoted field description when an ID is absent from source, so
   * each of these IDs must exist in the inflated layout.
   */
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moa_attach_manager_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.moa_attach_manager_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.moa_attach_manager_tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_tab_layout_line, "field 'tabLayoutLine'");
    target.tabLayoutLine = finder.castView(view, R.id.moa_attach_manager_tab_layout_line, "field 'tabLayoutLine'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.tabLayout = null;
    target.tabLayoutLine = null;
  }
}
