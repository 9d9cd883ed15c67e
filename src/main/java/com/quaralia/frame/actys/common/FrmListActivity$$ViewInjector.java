/*
 * Binds FrmListActivity's listView and mSwipeLayout fields to the views with ids lv and
 * swipeRefreshLayout, and clears both fields on reset. Both lookups use findRequiredView, so a
 * layout lacking either id makes injection fail with the given field description.
 */
package com.quaralia.frame.actys.common;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/**
 * Butter Knife injector for FrmListActivity's list and its pull-to-refresh layout.
 */
public class FrmListActivity$$ViewInjector<T extends com.quaralia.frame.actys.common.FrmListActivity> implements
    ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.lv, "field 'listView'");
        target.listView = finder.castView(view, R.id.lv, "field 'listView'");
        view = (View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
        target.mSwipeLayout = finder.castView(view, R.id.swipeRefreshLayout, "field 'mSwipeLayout'");
    }

    @Override
    public void reset(T target) {
        // Nulls both fields so the target holds no view references after a reset.
        target.listView = null;
        target.mSwipeLayout = null;
    }

}
