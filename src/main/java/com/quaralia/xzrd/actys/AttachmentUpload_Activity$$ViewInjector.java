/*
 * Binds the attachment list view. inject finds the required view with id lv_attach in the source
 * and stores it in lvAttach, and reset clears that field.
 */
package com.quaralia.xzrd.actys;

import butterknife.ButterKnife;

import com.quaralia.frame.R;

/** 
 * AttachmentUpload_Activity ViewInjector.
 */
public class AttachmentUpload_Activity$$ViewInjector<T extends AttachmentUpload_Activity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        target.lvAttach = finder.castView(finder.findRequiredView(source, R.id.lv_attach, "field 'lvAttach'"), R.id.lv_attach, "field 'lvAttach'");
    }

    @Override
    public void reset(T target) {
        target.lvAttach = null;
    }
}
