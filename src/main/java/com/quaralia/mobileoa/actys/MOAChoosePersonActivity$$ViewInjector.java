/*
 * Looks up the person chooser's list, top bar, back, check-all, clear and operator views and the
 * divider by ID, casts each to its field's type, and on reset nulls all seven fields.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOAChoosePersonActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAChoosePersonActivity> implements Injector<T> {
  /**
   * Each pair finds a required view, which fails naming the quoted field if the ID is missing from
   * source, then casts it to the declared type of that field, so a type mismatch in the layout
   * fails here rather than later.
   */
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.moa_chooseperson_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.moa_chooseperson_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.moa_chooseperson_back_tv, "field 'backTv'");
    target.backTv = finder.castView(view, R.id.moa_chooseperson_back_tv, "field 'backTv'");
    view = finder.findRequiredView(source, R.id.moa_chooseperson_checkall_tv, "field 'checkAllTv'");
    target.checkAllTv = finder.castView(view, R.id.moa_chooseperson_checkall_tv, "field 'checkAllTv'");
    view = finder.findRequiredView(source, R.id.moa_chooseperson_clear_tv, "field 'clearTv'");
    target.clearTv = finder.castView(view, R.id.moa_chooseperson_clear_tv, "field 'clearTv'");
    view = finder.findRequiredView(source, R.id.moa_chooseperson_bar, "field 'topBar'");
    target.topBar = finder.castView(view, R.id.moa_chooseperson_bar, "field 'topBar'");
    view = finder.findRequiredView(source, R.id.moa_chooseperson_opterator_iv, "field 'operatorIv'");
    target.operatorIv = finder.castView(view, R.id.moa_chooseperson_opterator_iv, "field 'operatorIv'");
    view = finder.findRequiredView(source, R.id.moa_chooseperson_line, "field 'line'");
    target.line = finder.castView(view, R.id.moa_chooseperson_line, "field 'line'");
  }

  /**
   * Nulling the fields drops the target's references to the views once they are unbound.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.backTv = null;
    target.checkAllTv = null;
    target.clearTv = null;
    target.topBar = null;
    target.operatorIv = null;
    target.line = null;
  }
}
