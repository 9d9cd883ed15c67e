/*
 * Binds the views of PhoneLoginActivity's layout to its fields, and sends clicks on three of them
 * to its onViewClicked method. inject must run after the layout is in place, because each lookup
 * is required and ButterKnife throws if an id is missing. reset clears the same five fields
 * afterwards.
 */
package com.quaralia.xzrd.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class PhoneLoginActivity$$ViewInjector<T extends PhoneLoginActivity> implements ButterKnife.Injector<T> {
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    target.loginPhone =  finder.castView(finder.findRequiredView(source, R.id.login_phone, "field 'loginPhone'"), R.id.login_phone, "field 'loginPhone'");
    target.loginCode =  finder.castView(finder.findRequiredView(source, R.id.login_code, "field 'loginCode'"), R.id.login_code, "field 'loginCode'");
    // One lookup serves both the field and the click listener, so each clickable view is found
    // only once.
    View view = finder.findRequiredView(source, R.id.code_btn, "field 'codeBtn' and method 'onViewClicked'");
    target.codeBtn =  finder.castView(view, R.id.code_btn, "field 'codeBtn'");
    // The debouncing listener ignores further clicks until the current one has been handled on the
    // main thread. A quick double tap therefore reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_login, "field 'phoneLogin' and method 'onViewClicked'");
    target.phoneLogin =  finder.castView(view, R.id.phone_login, "field 'phoneLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
    view = finder.findRequiredView(source, R.id.nav_back, "field 'navBack' and method 'onViewClicked'");
    target.navBack =  finder.castView(view, R.id.nav_back, "field 'navBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View v
      ) {
        target.onViewClicked(v);
      }
    });
  }

  /**
   * Nulls every field that inject set, so the activity no longer holds the views. The click
   * listeners attached to those views are not removed here.
   */
  public void reset(T target) {
    target.loginPhone = null;
    target.loginCode = null;
    target.codeBtn = null;
    target.phoneLogin = null;
    target.navBack = null;
  }
}
