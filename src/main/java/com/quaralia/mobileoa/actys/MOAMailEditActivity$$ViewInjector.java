/*
 * Generated ButterKnife injector that binds the mail-compose screen's widgets into the activity's
 * fields and wires three click targets to its handler methods. inject must run after the layout is
 * set, because every lookup goes through findRequiredView against that layout. reset nulls the
 * bound fields again, so view references are not held past the views' lifetime.
 */
package com.quaralia.mobileoa.actys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import com.quaralia.frame.R;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.zcw.togglebutton.ToggleButton;

public class MOAMailEditActivity$$ViewInjector<T extends com.quaralia.mobileoa.actys.MOAMailEditActivity> implements ButterKnife.Injector<T> {
	@Override public void inject(final Finder finder, final T target, Object source) {
		View view;
		// Each field takes two steps: findRequiredView locates the view by id, and castView
		// converts it to the field's declared type. The description string names the field in the
		// error if the id is absent or the type does not match.
		view = finder.findRequiredView(source, R.id.etReceiver, "field 'etReceiver'");
		target.etReceiver = finder.castView(view, R.id.etReceiver, "field 'etReceiver'");
		view = finder.findRequiredView(source, R.id.etCC, "field 'etCC'");
		target.etCC = finder.castView(view, R.id.etCC, "field 'etCC'");
		view = finder.findRequiredView(source, R.id.etSubject, "field 'etSubject'");
		target.etSubject = finder.castView(view, R.id.etSubject, "field 'etSubject'");
		view = finder.findRequiredView(source, R.id.tvAddAttachTips, "field 'tvAddAttachTips'");
		target.tvAddAttachTips = finder.castView(view, R.id.tvAddAttachTips, "field 'tvAddAttachTips'");
		view = finder.findRequiredView(source, R.id.etContent, "field 'etContent'");
		target.etContent = finder.castView(view, R.id.etContent, "field 'etContent'");
		view = finder.findRequiredView(source, R.id.tbNotice, "field 'tbNotice'");
		target.tbNotice = finder.castView(view, R.id.tbNotice, "field 'tbNotice'");
		// The three buttons get no field; only their click is bound. DebouncingOnClickListener
		// drops rapid repeat taps, so a double tap cannot open the person chooser or attachment
		// picker twice.
		view = finder.findRequiredView(source, R.id.ibReceiver, "method 'onClickChooseReceiver'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View clicked
			) {
				target.onClickChooseReceiver();
			}
		});
		view = finder.findRequiredView(source, R.id.ibCC, "method 'onClickChooseCC'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View clicked
			) {
				target.onClickChooseCC();
			}
		});
		view = finder.findRequiredView(source, R.id.rlAttach, "method 'onClickAddAttach'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(
				android.view.View clicked
			) {
				target.onClickAddAttach();
			}
		});
	}

	/**
	 * Only the six fields bound in inject are cleared; the click listeners stay on their views.
	 */
	@Override public void reset(T target) {
		target.etReceiver = null;
		target.etCC = null;
		target.etSubject = null;
		target.tvAddAttachTips = null;
		target.etContent = null;
		target.tbNotice = null;
	}
}
