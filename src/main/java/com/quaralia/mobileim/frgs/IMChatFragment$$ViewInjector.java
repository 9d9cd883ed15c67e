/*
 * Binds three views found under the fragment's root to IMChatFragment fields by resource id, and
 * clears them again. inject must run before the fragment reads listView, llReconncet or
 * mSwipeLayout. reset sets all three to null.
 */
package com.quaralia.mobileim.frgs;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class IMChatFragment$$ViewInjector<T extends IMChatFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, rather than returning null, when the id is absent; the quoted text
    // only names the field in that failure.
    view = finder.findRequiredView(source, R.id.im_lv, "field 'listView'");
    target.listView = finder.castView(view, R.id.im_lv, "field 'listView'");
    view = finder.findRequiredView(source, R.id.ll_reconncet, "field 'llReconncet'");
    target.llReconncet = finder.castView(view, R.id.ll_reconncet, "field 'llReconncet'");
    view = finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
  }

  @Override public void reset(T target) {
    target.listView = null;
    target.llReconncet = null;
    target.mSwipeLayout = null;
  }
}
