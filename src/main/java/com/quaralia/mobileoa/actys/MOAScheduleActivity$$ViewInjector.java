/*
 * Binds MOAScheduleActivity's llAdd, gvCalendar and lv fields by view id, and forwards item clicks
 * on the grid and list to the activity's onGVItemClick and onLVItemClick. inject must run before
 * the activity touches those fields or handlers, and reset clears the field references again.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MOAScheduleActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAScheduleActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.ll_add, "field 'llAdd'");
    target.llAdd = finder.castView(view, R.id.ll_add, "field 'llAdd'");
    // The grid's click listener is set here, so the @OnItemClick handler on the activity runs
    // through this anonymous listener.
    view = finder.findRequiredView(source, R.id.gvCalendar, "field 'gvCalendar' and method 'onGVItemClick'");
    target.gvCalendar = finder.castView(view, R.id.gvCalendar, "field 'gvCalendar'");
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          // All four listener arguments are passed through unchanged.
          target.onGVItemClick(p0, p1, p2, p3);
        }
      });
    // The same view serves as the lv field and as the source of onLVItemClick calls.
    view = finder.findRequiredView(source, R.id.lv, "field 'lv' and method 'onLVItemClick'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
    ((android.widget.AdapterView<?>) view).setOnItemClickListener(
      new android.widget.AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          android.widget.AdapterView<?> p0,
          android.view.View p1,
          int p2,
          long p3
        ) {
          target.onLVItemClick(p0, p1, p2, p3);
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners set on the views are left in place.
   */
  @Override public void reset(T target) {
    target.llAdd = null;
    target.gvCalendar = null;
    target.lv = null;
  }
}
