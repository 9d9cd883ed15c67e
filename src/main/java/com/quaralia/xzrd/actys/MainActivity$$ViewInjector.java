/*
 * Binds the circular progress bar and its container layout from MainActivity's layout into the
 * activity's fields. It throws with the quoted description when either id is missing. reset nulls
 * both fields.
 */
package com.quaralia.xzrd.actys;

import android.view.View;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

public class MainActivity$$ViewInjector<T extends com.quaralia.xzrd.actys.MainActivity> implements
    ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.circleProgressbar, "field 'circleProgressbar'");
        target.circleProgressbar = finder.castView(view, R.id.circleProgressbar, "field 'circleProgressbar'");
        view = finder.findRequiredView(source, R.id.circleProgressbarLayout, "field 'circleProgressbarLayout'");
        target.circleProgressbarLayout = finder.castView(view, R.id.circleProgressbarLayout,
            "field 'circleProgressbarLayout'");
    }

    /**
     * Clears only the two fields; nothing else on the views is changed.
     */
    @Override
    public void reset(T target) {
        target.circleProgressbar = null;
        target.circleProgressbarLayout = null;
    }

}
