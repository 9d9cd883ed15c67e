/*
 * Binds five views of LoginActivity's layout into its package-visible fields and wires the two
 * buttons to onViewClicked. Each lookup uses ButterKnife's findRequiredView, which throws with the
 * quoted description when an id is absent from the layout. So a layout without any of these ids
 * fails at bind time, not later. reset clears the same five fields.
 */
package com.quaralia.xzrd.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class LoginActivity$$ViewInjector<T extends com.quaralia.xzrd.actys.LoginActivity> implements
    ButterKnife.Injector<T> {

    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.headImageView, "field 'headImageView'");
        target.headImageView = finder.castView(view, R.id.headImageView, "field 'headImageView'");
        view = finder.findRequiredView(source, R.id.login_name, "field 'loginId'");
        target.loginId = finder.castView(view, R.id.login_name, "field 'loginId'");
        view = finder.findRequiredView(source, R.id.login_pas, "field 'loginPas'");
        target.loginPas = finder.castView(view, R.id.login_pas, "field 'loginPas'");
        // The same view both fills normalLogin and gets the click listener, so the description
        // names the field and the method for the error message.
        view = finder.findRequiredView(source, R.id.normal_login,
            "field 'normalLogin' and method 'onViewClicked'");
        target.normalLogin = finder.castView(view, R.id.normal_login, "field 'normalLogin'");
        // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so one tap starts
        // only one login.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }

        });
        // Both buttons share onViewClicked, which tells them apart by view id.
        view = finder.findRequiredView(source, R.id.to_phone, "field 'toPhone' and method 'onViewClicked'");
        target.toPhone = finder.castView(view, R.id.to_phone, "field 'toPhone'");
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view) {
                target.onViewClicked(view);
            }

        });
    }

    /**
     * Only the field references are nulled; the click listeners stay set on the views.
     */
    @Override
    public void reset(T target) {
        target.headImageView = null;
        target.loginId = null;
        target.loginPas = null;
        target.normalLogin = null;
        target.toPhone = null;
    }

}
