/*
 * Fills the fragment's webView field from the view with the message alert web view id;
 * findRequiredView throws if that view is absent. reset sets the field back to null.
 */
package com.quaralia.mobileoa.frgs;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class FrmMessageAlertsFragment$$ViewInjector<T extends com.quaralia.mobileoa.frgs.FrmMessageAlertsFragment> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moa_message_alert_webview, "field 'webView'");
    target.webView = (WebView) finder.castView(view, R.id.moa_message_alert_webview, "field 'webView'");
  }

  @Override public void reset(T target) {
    target.webView = null;
  }
}
