/*
 * ButterKnife injector for IMGroupsActivity. inject finds the group and room list views by id and
 * assigns them to the target's fields, failing if either view is missing. reset sets both fields
 * back to null.
 */
package com.quaralia.mobileim.actys;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class IMGroupsActivity$$ViewInjector<T extends IMGroupsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.im_group_lv, "field 'lv_groups'");
    target.lv_groups = finder.castView(view, R.id.im_group_lv, "field 'lv_groups'");
    view = finder.findRequiredView(source, R.id.im_room_lv, "field 'lv_rooms'");
    target.lv_rooms = finder.castView(view, R.id.im_room_lv, "field 'lv_rooms'");
  }

  @Override public void reset(T target) {
    target.lv_groups = null;
    target.lv_rooms = null;
  }
}
