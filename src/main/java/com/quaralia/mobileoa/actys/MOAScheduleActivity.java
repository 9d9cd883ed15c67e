/*
 * Shows a month calendar grid above a swipe-to-delete list of the selected day's schedules.
 * initCalData fills calData with whole weeks covering the month of selectedDate, marks days
 * outside the month, today and the selected day, adds lunar labels, and then posts a delayed
 * request for schedules from the first to the last grid date. refresh stores the result in
 * monthScheduleData, flags the grid days that have schedules, and filters the selected day into
 * dayScheduleData. Date changes come from grid taps, the title watcher comparing the title's tag
 * with selectedDate, swipes on the grid, and the back-to-today button.
 */
package com.quaralia.mobileoa.actys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnItemClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.NetDiskAction;
import com.quaralia.mobileoa.action.ScheduleDateUtil;
import com.quaralia.mobileoa.adapter.ScheduleCalendarAdapter;
import com.quaralia.mobileoa.adapter.ScheduleListAdapter;
import com.quaralia.mobileoa.model.MOAScheduleCalendarModel;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.ScheduleDeleteTask;
import com.quaralia.mobileoa.task.ScheduleListTask;
import com.quaralia.mobileoa.utils.ChineseCalendar;
import com.swipemenulistview.SwipeMenu;
import com.swipemenulistview.SwipeMenuCreator;
import com.swipemenulistview.SwipeMenuItem;
import com.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MOAScheduleActivity extends MOABaseActivity implements
		View.OnClickListener, CallbackHolder.RefreshListener {

	@InjectView(R.id.ll_add)
	LinearLayout llAdd;

	@InjectView(R.id.gvCalendar)
	GridView gvCalendar;
	/**
	 * The adapter holds calData itself, so the list is cleared and refilled in place rather than
	 * replaced.
	 */
	ScheduleCalendarAdapter calAdapter;
	List<MOAScheduleCalendarModel> calData = new ArrayList<MOAScheduleCalendarModel>();

	/** 某几个月的日程 */
	private List<MOAScheduleModel> monthScheduleData = new ArrayList<MOAScheduleModel>();
	/** 某一天的日程 */
	List<MOAScheduleModel> dayScheduleData = new ArrayList<MOAScheduleModel>();
	/**
	 * The navigation-bar title; its tag holds the selected yyyy-MM-dd date and its text shows the
	 * year and month.
	 */
	TextView tvCurrentDate;
	/**
	 * Task ids passed to each task and switched on in refresh to tell list results from delete
	 * results.
	 */
	private final int ScheduleGetListTask_ID = 0;
	private final int ScheduleDeleteTask_ID = 1;
	/**
	 * Request code of the schedule edit screen, checked in onActivityResult.
	 */
	private final int Edit_RequestCode = 2;

	@InjectView(R.id.lv)
	SwipeMenuListView lv;
	/**
	 * Wraps dayScheduleData, which updateLvAdapter clears and refills so the adapter keeps seeing
	 * the same list.
	 */
	private ScheduleListAdapter lvAdapter;

	/** 待删除的日程 */
	MOAScheduleModel prepareDeleteModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.moa_schedule_layout);

		initViews();
		initData();
	}

	/** 当前选中的日期 */
	String selectedDate;
	/**
	 * Touch x positions at press and release, used to detect a horizontal swipe on the grid.
	 */
	float x1 = 0;
	float x2 = 0;

	private void initViews() {
		// The right button returns to today through onNBRight.
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		getNbBar().nbRight.setImageResource(R.drawable.moa_schedule_backtoday_btn);
		tvCurrentDate = getNbBar().nbTitle;
		tvCurrentDate.setCompoundDrawablesWithIntrinsicBounds(null, null,
				getResources().getDrawable(R.drawable.img_arrow_down), null);
		tvCurrentDate.setCompoundDrawablePadding(5);
		tvCurrentDate.setOnClickListener(this);
		tvCurrentDate.addTextChangedListener(textWatcher);

		llAdd.setOnClickListener(this);

		// Each row gets a single delete item, which arrives as menu index 0.
		lv.setMenuCreator(new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(NetDiskAction.dpToPx(90, getContext()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});

		lv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {

				switch (index) {
				case 0:
					showLoading();
					deleteSchedule(dayScheduleData.get(position).ActivityID);
					// Remembered so that refresh can remove this model from monthScheduleData once
					// the delete task reports success.
					prepareDeleteModel = dayScheduleData.get(position);
					break;

				default:
					break;
				}
			}
		});

		View.OnTouchListener onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x1 = event.getX();
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					x2 = event.getX();
					// A drag of more than 50 px counts as a swipe. For example, a press at 300 and
					// a release at 200 gives 100 and passes true, while a drag the other way
					// passes false.
					if (x1 - x2 > 50) {
						ScheduleDateUtil.switchMonth(tvCurrentDate,selectedDate, true);
					} else if (x2 - x1 > 50) {
						ScheduleDateUtil.switchMonth(tvCurrentDate,selectedDate, false);
					}
				}
				// Returning false lets the grid handle the event as well, so item taps still work.
				return false;
			}

		};
		gvCalendar.setOnTouchListener(onTouchListener);
	}

	

	private void initData() {
		selectedDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
		// The tag is set before the text so the text watcher finds it equal to selectedDate and
		// does nothing.
		tvCurrentDate.setTag(selectedDate);
		tvCurrentDate.setText(DateUtils.formatDate(new Date(), "yyyy年MM月"));

		calAdapter = new ScheduleCalendarAdapter(getContext(), calData);
		gvCalendar.setAdapter(calAdapter);
		lvAdapter = new ScheduleListAdapter(getContext(), dayScheduleData);
		lv.setAdapter(lvAdapter);

		// Builds the grid and schedules the fetch for its date range.
		initCalData();
	}

	@Override
	public void onClick(View v) {
		if (v == tvCurrentDate) {
			// The picker opens on the currently selected day.
			ScheduleDateUtil.showDatePicker(getContext(), tvCurrentDate, DateUtils.parseDate(
					selectedDate, "yyyy-MM-dd"));
		} else if (v == llAdd) {
			Intent intent = new Intent(getActivity(),
					MOAScheduleEditActivity.class);
			intent.putExtra("viewtitle", "添加日程");
			// New schedules default to the selected day at the current time of day.
			intent.putExtra("date", selectedDate + " "
					+ DateUtils.getCurrentTime());
			startActivityForResult(intent, Edit_RequestCode);
		}
	}

	@Override
	public void onNBRight() {
		super.onNBRight();
		// Re-running initData resets selectedDate to today, rebuilds both adapters and refetches.
		initData();
	}

	@OnItemClick(R.id.lv)
	public void onLVItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),
				MOAScheduleEditActivity.class);
		intent.putExtra("viewtitle", "修改日程");
		intent.putExtra("scheduleModel", dayScheduleData.get(position));
		startActivityForResult(intent, Edit_RequestCode);
	}

	@OnItemClick(R.id.gvCalendar)
	public void onGVItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		selectedDate = calData.get(position).dateStr;
		// Days outside the shown month, marked "0" by initCalData, switch the calendar to that
		// month. Any other day only moves the selection mark and refilters the list.
		if ("0".equals(calData.get(position).isShowMonth)) {
			String[] date = selectedDate.split("-");
			// The tag is set before the text, so the watcher sees no change and initCalData is
			// called here only once.
			tvCurrentDate.setTag(selectedDate);
			tvCurrentDate.setText(date[0] + "年" + date[1] + "月");

			initCalData();
		} else {
			for (MOAScheduleCalendarModel model : calData) {
				if ("1".equals(model.isSelected)) {
					model.isSelected = "0";
				}
			}
			calData.get(position).isSelected = "1";
			calAdapter.notifyDataSetChanged();

			updateLvAdapter();
		}
	}

	final void getListTask(String fromDateTime, String toDateTime) {
		ScheduleListTask task = new ScheduleListTask(ScheduleGetListTask_ID, this);
		task.fromDateTime = fromDateTime;
		task.toDateTime = toDateTime;
		task.start();
	}

	final void deleteSchedule(String activityId) {
		ScheduleDeleteTask task = new ScheduleDeleteTask(ScheduleDeleteTask_ID,
				this);
		task.activityId = activityId;
		task.start();
	}

	/** 初始化日历部分数据 */
	public void initCalData() {
		// Weeks run Sunday first. For a 30-day month starting on Wednesday, firstPadding is 4-1=3,
		// the last day is a Thursday, so lastPadding is 7-5=2, giving 35 cells or five weeks.
		final int week_in_day = 7;
		Calendar cal = Calendar.getInstance();
		Date date = DateUtils.parseDate(selectedDate, "yyyy-MM-dd");
		cal.setTime(date);

		cal.set(Calendar.DAY_OF_MONTH, 1);
		int monthNo = cal.get(Calendar.MONTH);
		int monthDayNum = DateUtils.getDaysInMonth(
				cal.get(Calendar.YEAR), monthNo + 1);
		int firstPadding = cal.get(Calendar.DAY_OF_WEEK) - 1;

		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		int lastPadding = week_in_day - cal.get(Calendar.DAY_OF_WEEK);
		calData.clear();

		// This steps back to the day before the first cell, because the loop adds one day before
		// each cell. In the example above, the last day minus 33 days is 4 days before the 1st, so
		// the first cell is 3 days before it.
		cal.add(Calendar.DATE, -(firstPadding + monthDayNum));
		for (int i = 0; i < firstPadding + monthDayNum + lastPadding; i++) {
			cal.add(Calendar.DATE, 1);
			MOAScheduleCalendarModel calItem = new MOAScheduleCalendarModel();
			calItem.dateStr = DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd");
			
			String dayofmonth = calItem.dateStr.split("-")[2];
			// "05" becomes "5".
			if(dayofmonth.startsWith("0")){
				dayofmonth = dayofmonth.substring(1);
			}
			calItem.dayofmonth = dayofmonth;

			if (i < firstPadding || i >= firstPadding + monthDayNum) {
				calItem.isShowMonth = "0";
			}

			// Today's cell shows 今 in place of its number.
			if (DateUtils.getCurrentDateTime().contains(
					DateUtils.formatDate(cal.getTime(), "yyyy-MM-dd"))) {
				calItem.isToday = "1";
				calItem.dayofmonth = "今";
			}
			// The selected day's cell is at firstPadding plus day minus one; day 15 with 3 padding
			// cells is index 17.
			if (i == firstPadding + Integer.parseInt(selectedDate.split("-")[2]) - 1) {
				calItem.isSelected = "1";
			}
			calData.add(calItem);
		}

		getChineseDate();
		// Dropping any pending message first means rebuilds within 500 ms lead to one fetch, for
		// the last range built.
		handler.removeMessages(0);
		handler.sendEmptyMessageDelayed(0, 500);
	}

	private void getChineseDate() {
		for (MOAScheduleCalendarModel model : calData) {
			ChineseCalendar lunar = new ChineseCalendar(model.dateStr);
			String chineseDay = "";
			// A solar term takes precedence over the lunar day name. On a lunar month's first day,
			// the first two characters of getChineseMonthDay are shown instead.
			if (!"".equals(lunar.getSolarTerm())) {
				chineseDay = lunar.getSolarTerm();
			} else {
				chineseDay = lunar.getChineseDay();
				if ("初一".equals(chineseDay)) {
					chineseDay = lunar.getChineseMonthDay().substring(0, 2);
				}
			}
			model.chineseDay = chineseDay;
		}
		calAdapter.notifyDataSetChanged();
	}

	/** 延迟请求当前日历范围内的日程 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			showLoading();
			// calData is never empty here, because initCalData fills at least four weeks before
			// posting the message.
			getListTask(calData.get(0).dateStr,
					calData.get(calData.size() - 1).dateStr);
		};
	};

	private void updateCalAdapter() {
		for (MOAScheduleCalendarModel model : calData) {
			// Flags are reset every time so a deleted schedule clears its day; a day stops
			// checking after its first matching schedule.
			model.hasSchedule = "0";
			for (MOAScheduleModel modelSchedule : monthScheduleData) {
				if (ScheduleDateUtil.isDateInRange(modelSchedule.FromDateTime,
						modelSchedule.ToDateTime, model.dateStr)) {
					model.hasSchedule = "1";
					break;
				}
			}
		}
		calAdapter.notifyDataSetChanged();
	}

	final void updateLvAdapter() {
		dayScheduleData.clear();
		dayScheduleData.addAll(ScheduleDateUtil.filterSchedulesByDate(monthScheduleData, selectedDate));
		lvAdapter.notifyDataSetChanged();
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (tvCurrentDate.getTag() != null) {
				String tag = tvCurrentDate.getTag().toString();
				if (!selectedDate.equals(tag)) {
					// If the tag has the same yyyy-MM prefix, only the selection mark moves;
					// otherwise the grid is rebuilt, which also refetches.
					if(selectedDate.startsWith(tag.substring(0, 7))){
						selectedDate = tag;
						for (MOAScheduleCalendarModel modelCal : calData) {
							if (modelCal.dateStr.equals(selectedDate)) {
								modelCal.isSelected = "1";
							} else {
								modelCal.isSelected = "0";
							}
						}
						calAdapter.notifyDataSetChanged();
					}else {
						selectedDate = tag;
						initCalData();
					}
					// The list is refiltered from the current monthScheduleData right away; for a
					// new month it is filtered again when the fetch returns.
					updateLvAdapter();
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public void refresh(int taskId, Object obj) {
		// Loading is hidden even when checkResult fails; in that case nothing is updated and
		// prepareDeleteModel is kept.
		hideLoading();
		boolean checkResult = ContactPhotoUtils.checkResult(obj, true,	getActivity());
		if (checkResult) {
			switch (taskId) {
			case ScheduleGetListTask_ID:
				monthScheduleData.clear();
				monthScheduleData.addAll(ScheduleDateUtil.parseScheduleList(obj));
				updateCalAdapter();
				updateLvAdapter();

				break;
			case ScheduleDeleteTask_ID:
				// The deleted item is dropped locally instead of refetching the whole range.
				monthScheduleData.remove(prepareDeleteModel);
				updateCalAdapter();
				updateLvAdapter();
				prepareDeleteModel = null;
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edit screen reloads schedules, using the grid's current first
		// and last dates.
		if (requestCode == Edit_RequestCode && resultCode == Activity.RESULT_OK) {
			getListTask(calData.get(0).dateStr,
					calData.get(calData.size() - 1).dateStr);
		}
	}
}
