/*
 * Binds the server address field and the confirm button of ConfigActivity. Button clicks go to
 * onViewClicked through a debouncing listener, so quick repeated taps do not run the handler
 * several times. reset only clears the two fields, and the listener set on the view stays.
 */
package com.quaralia.xzrd.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

/** 
 * ConfigActivity ViewInjector.
 */
public class ConfigActivity$$ViewInjector<T extends ConfigActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.ip = finder.castView(finder.findRequiredView(source, R.id.ip, "field 'ip'"), R.id.ip, "field 'ip'");
        View view = finder.findRequiredView(source, R.id.login, "field 'login' and method 'onViewClicked'");
        target.login = finder.castView(view, R.id.login, "field 'login'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void reset(T target) {
        target.ip = null;
        target.login = null;
    }
}
