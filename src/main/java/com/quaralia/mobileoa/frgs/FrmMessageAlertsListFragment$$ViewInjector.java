/*
 * Connects the message alert list fragment to its layout. The swipe-refresh layout and the
 * MessageAlertListView are found by id in the source, cast and assigned, and a missing id throws
 * from findRequiredView. reset clears both fields so the fragment holds no views.
 */
package com.quaralia.mobileoa.frgs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.utils.MessageAlertListView;

public class FrmMessageAlertsListFragment$$ViewInjector<T extends com.quaralia.mobileoa.frgs.FrmMessageAlertsListFragment> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.moa_message_alert_listView, "field 'listView'");
    target.listView = (MessageAlertListView) finder.castView(view, R.id.moa_message_alert_listView, "field 'listView'");
  }

  @Override public void reset(T target) {
    target.mSwipeLayout = null;
    target.listView = null;
  }
}
