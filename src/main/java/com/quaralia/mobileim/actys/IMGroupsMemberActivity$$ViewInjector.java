/*
 * Binds the member screen's list and pull-to-refresh views to their fields by view id and forwards
 * list item clicks to the activity's onItemClick; reset clears both fields again.
 */
package com.quaralia.mobileim.actys;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class IMGroupsMemberActivity$$ViewInjector<T extends IMGroupsMemberActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description if the id is absent; the one view found here
    // becomes both the lv field and the source of item clicks.
    view = finder.findRequiredView(source, R.id.im_lv, "field 'lv' and method 'onItemClick'");
    target.lv = finder.castView(view, R.id.im_lv, "field 'lv'");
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
    // Found and cast in one step, because the swipe layout needs no listener here.
    target.refreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'refreshLayout'"), R.id.swipeRefreshLayout, "field 'refreshLayout'");
  }

  @Override public void reset(T target) {
    target.lv = null;
    target.refreshLayout = null;
  }
}
