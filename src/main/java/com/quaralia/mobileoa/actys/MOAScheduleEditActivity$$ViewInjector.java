/*
 * Binds fifteen views of MOAScheduleEditActivity, each by a required lookup followed by a cast to
 * the field's type; reset nulls the same fifteen fields. Lookups run in order, so a missing id or
 * a wrong view type throws at that point with the earlier fields already assigned. inject and
 * reset must be changed together, since a field bound but not reset keeps its view after reset.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.Injector;

import com.quaralia.frame.R;

public class MOAScheduleEditActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAScheduleEditActivity> implements Injector<T> {
  @Override public void inject(final Finder finder, final T target, Object source) {
    View view;
    // The third argument of each lookup only names the field in the exception message; it does not
    // affect which view is found.
    view = finder.findRequiredView(source, R.id.etSubject, "field 'etSubject'");
    target.etSubject = finder.castView(view, R.id.etSubject, "field 'etSubject'");
    view = finder.findRequiredView(source, R.id.etLocation, "field 'etLocation'");
    target.etLocation = finder.castView(view, R.id.etLocation, "field 'etLocation'");
    view = finder.findRequiredView(source, R.id.tvStartTime, "field 'tvStartTime'");
    target.tvStartTime = finder.castView(view, R.id.tvStartTime, "field 'tvStartTime'");
    view = finder.findRequiredView(source, R.id.tvEndTime, "field 'tvEndTime'");
    target.tvEndTime = finder.castView(view, R.id.tvEndTime, "field 'tvEndTime'");
    // Each importance level has its own view rather than one shared control, so all three ids must
    // be present in the layout.
    view = finder.findRequiredView(source, R.id.tvImportance_low, "field 'tvImportance_low'");
    target.tvImportance_low = finder.castView(view, R.id.tvImportance_low, "field 'tvImportance_low'");
    view = finder.findRequiredView(source, R.id.tvImportance_middle, "field 'tvImportance_middle'");
    target.tvImportance_middle = finder.castView(view, R.id.tvImportance_middle, "field 'tvImportance_middle'");
    view = finder.findRequiredView(source, R.id.tvImportance_high, "field 'tvImportance_high'");
    target.tvImportance_high = finder.castView(view, R.id.tvImportance_high, "field 'tvImportance_high'");
    view = finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
    target.etContent = finder.castView(view, R.id.etContent, "field 'etContent'");
    view = finder.findRequiredView(source, R.id.ivLine1, "field 'ivLine1'");
    target.ivLine1 = finder.castView(view, R.id.ivLine1, "field 'ivLine1'");
    view = finder.findRequiredView(source, R.id.tvNoticeText, "field 'tvNoticeText'");
    target.tvNoticeText = finder.castView(view, R.id.tvNoticeText, "field 'tvNoticeText'");
    view = finder.findRequiredView(source, R.id.ivLine2, "field 'ivLine2'");
    target.ivLine2 = finder.castView(view, R.id.ivLine2, "field 'ivLine2'");
    view = finder.findRequiredView(source, R.id.tvNoticeMobileText, "field 'tvNoticeMobileText'");
    target.tvNoticeMobileText = finder.castView(view, R.id.tvNoticeMobileText, "field 'tvNoticeMobileText'");
    view = finder.findRequiredView(source, R.id.etNoticeMobile, "field 'etNoticeMobile'");
    target.etNoticeMobile = finder.castView(view, R.id.etNoticeMobile, "field 'etNoticeMobile'");
    // castView fails here if the view under tbNotice does not match the declared type of the
    // tbNotice field.
    view = finder.findRequiredView(source, R.id.tbNotice, "field 'tbNotice'");
    target.tbNotice = finder.castView(view, R.id.tbNotice, "field 'tbNotice'");
    view = finder.findRequiredView(source, R.id.tvNoticeTime, "field 'tvNoticeTime'");
    target.tvNoticeTime = finder.castView(view, R.id.tvNoticeTime, "field 'tvNoticeTime'");
  }

  /**
   * Clears the fields in the same order inject set them. Only the activity's references are
   * dropped; the views themselves are not touched.
   */
  @Override public void reset(T target) {
    target.etSubject = null;
    target.etLocation = null;
    target.tvStartTime = null;
    target.tvEndTime = null;
    target.tvImportance_low = null;
    target.tvImportance_middle = null;
    target.tvImportance_high = null;
    target.etContent = null;
    target.ivLine1 = null;
    target.tvNoticeText = null;
    target.ivLine2 = null;
    target.tvNoticeMobileText = null;
    target.etNoticeMobile = null;
    target.tbNotice = null;
    target.tvNoticeTime = null;
  }
}
