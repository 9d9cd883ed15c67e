/*
 * Binds MOATodoDetailActivity's views for ButterKnife. inject finds five required views by id in
 * the source, stores each in the matching field of the target, and hooks the two image buttons to
 * the target's click methods. reset nulls the same five fields.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;

public class MOATodoDetailActivity$$ViewInjector<T extends MOATodoDetailActivity> implements ButterKnife.Injector<T> {

    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.btnZwbj, "field 'btnZWBJ' and method 'ZwbjOnclick'");
        target.btnZWBJ = finder.castView(view, R.id.btnZwbj, "field 'btnZWBJ'");
        // The debouncing listener drops repeated taps that come in quick succession, then calls
        // ZwbjOnclick. btnOperate is wired the same way.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.ZwbjOnclick(
                        );
            }
        });
        view = finder.findRequiredView(source, R.id.btnOperate, "field 'btnOperate' and method 'OperateOnclick'");
        target.btnOperate = finder.castView(view, R.id.btnOperate, "field 'btnOperate'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.OperateOnclick(
                        );
            }
        });
        // The two form containers and the pen panel host are bound without listeners.
        view = finder.findRequiredView(source, R.id.pdfForm, "field 'pdfForm'");
        target.pdfForm = finder.castView(view, R.id.pdfForm, "field 'pdfForm'");
        view = finder.findRequiredView(source, R.id.webForm, "field 'webViewForm'");
        target.webViewForm = finder.castView(view, R.id.webForm, "field 'webViewForm'");
        view = finder.findRequiredView(source, R.id.linShouxie, "field 'linShouxie'");
        target.linShouxie = finder.castView(view, R.id.linShouxie, "field 'linShouxie'");
    }

    /**
     * Only the fields are cleared; the click listeners set in inject stay on the views.
     */
    @Override public void reset(T target) {
        target.btnZWBJ = null;
        target.btnOperate = null;
        target.pdfForm = null;
        target.webViewForm = null;
        target.linShouxie = null;
    }
}
