package com.quaralia.xzrd.actys;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

/** 
 * ConfigActivity ViewInjector.
 */
public class ConfigActivity$$ViewInjector<T extends ConfigActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder paramFinder, final T paramT, Object paramObject) {
        paramT.ip = ((EditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.ip, "field 'ip'"), R.id.ip, "field 'ip'"));
        // One lookup serves both the login field and the click binding, so the error message names
        // both uses.
        View localView = (View)paramFinder.findRequiredView(paramObject, R.id.login, "field 'login' and method 'onViewClicked'");
        paramT.login = ((Button)paramFinder.castView(localView, R.id.login, "field 'login'"));
        // DebouncingOnClickListener drops a rapid repeat tap, so the ip is saved and MainActivity
        // started only once per tap.
        localView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View paramAnonymousView) {
                paramT.onViewClicked();
            }
        });
    }

    @Override
    public void reset(T paramT) {
        // Clears both view references after unbinding.
        paramT.ip = null;
        paramT.login = null;
    }
}
