/*
 * Binds MOAAttachListActivity's list. The view with id lv is looked up once and stored in
 * target.lv as a SwipeMenuListView. That same view receives an item-click and an item-long-click
 * listener, which pass every argument unchanged to the activity's handlers. reset clears only lv,
 * and the listeners stay on the view.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;
import com.swipemenulistview.SwipeMenuListView;

public class MOAAttachListActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAAttachListActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // One lookup serves all three bindings, so the description names each of them for the error
    // raised if the view is missing.
    view = finder.findRequiredView(source, R.id.lv, "field 'lv', method 'onItemClick', and method 'onItemLongClick'");
    target.lv = (SwipeMenuListView) finder.castView(view, R.id.lv, "field 'lv'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p0, p1, p2, p3);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // The handler's result is passed back, so returning true consumes the press and no
          // ordinary click follows.
          return target.onItemLongClick(p0, p1, p2, p3);
        }
      });
  }

  @Override public void reset(T target) {
    target.lv = null;
  }
}
