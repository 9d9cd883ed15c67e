/*
 * Binds the attachment list's ListView, six category tab layouts (all, doc, photo, music, video,
 * other) and their six underline views by ID into fields of the target activity. inject assigns
 * thirteen fields and reset nulls the same thirteen, so a field added to one method needs the
 * matching line in the other.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOADownloadAttachListActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOADownloadAttachListActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    // view is reused for each lookup; each findRequiredView call fails with the quoted field text
    // when the ID is missing from source, and castView then checks the view against the field's
    // type.
    View view;
    view = finder.findRequiredView(source, R.id.moa_attach_manager_listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.moa_attach_manager_listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_list_all, "field 'allLayout'");
    target.allLayout = finder.castView(view, R.id.moa_attach_manager_list_all, "field 'allLayout'");
    // Tab layouts and underlines are bound in the same category order: doc, photo, music, video,
    // other.
    view = finder.findRequiredView(source, R.id.moa_attach_manager_list_doc, "field 'docLayout'");
    target.docLayout = finder.castView(view, R.id.moa_attach_manager_list_doc, "field 'docLayout'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_list_photo, "field 'photoLayout'");
    target.photoLayout = finder.castView(view, R.id.moa_attach_manager_list_photo, "field 'photoLayout'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_list_music, "field 'musicLayout'");
    target.musicLayout = finder.castView(view, R.id.moa_attach_manager_list_music, "field 'musicLayout'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_list_video, "field 'videoLayout'");
    target.videoLayout = finder.castView(view, R.id.moa_attach_manager_list_video, "field 'videoLayout'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_list_other, "field 'otherLayout'");
    target.otherLayout = finder.castView(view, R.id.moa_attach_manager_list_other, "field 'otherLayout'");
    // The underline for the all tab is bound to the field named line, while the other five
    // underlines carry their category in the name.
    view = finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_all, "field 'line'");
    target.line = finder.castView(view, R.id.moa_attach_manager_finish_line_all, "field 'line'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_doc, "field 'docLine'");
    target.docLine = finder.castView(view, R.id.moa_attach_manager_finish_line_doc, "field 'docLine'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_photo, "field 'photoLine'");
    target.photoLine = finder.castView(view, R.id.moa_attach_manager_finish_line_photo, "field 'photoLine'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_music, "field 'musicLine'");
    target.musicLine = finder.castView(view, R.id.moa_attach_manager_finish_line_music, "field 'musicLine'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_video, "field 'videoLine'");
    target.videoLine = finder.castView(view, R.id.moa_attach_manager_finish_line_video, "field 'videoLine'");
    view = finder.findRequiredView(source, R.id.moa_attach_manager_finish_line_other, "field 'otherLine'");
    target.otherLine = finder.castView(view, R.id.moa_attach_manager_finish_line_other, "field 'otherLine'");
  }

  /**
   * Clearing every field releases the views so the target keeps no references to a torn-down
   * layout.
   */
  @Override public void reset(T target) {
    target.listView = null;
    target.allLayout = null;
    target.docLayout = null;
    target.photoLayout = null;
    target.musicLayout = null;
    target.videoLayout = null;
    target.otherLayout = null;
    target.line = null;
    target.docLine = null;
    target.photoLine = null;
    target.musicLine = null;
    target.videoLine = null;
    target.otherLine = null;
  }
}
