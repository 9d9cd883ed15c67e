/*
 * Lets the user create or edit one schedule entry: initData fills the form from a schedule passed
 * in the intent, or builds a new one from an optional "date" extra. The user then picks times,
 * importance and reminder settings, and onNBRight validates the form and hands the model to
 * ScheduleSaveTask. The model holds times as "yyyy-MM-dd HH:mm", while the text views show the 年月日
 * form that the pickers parse, and ScheduleDateUtil.toDashDate converts them back on save. The
 * task reports to refresh, which returns RESULT_OK and closes the screen on a business success.
 * onCreate must run initViews before initData.
 */
package com.quaralia.mobileoa.actys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.date.DateUtils;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ScheduleDateUtil;
import com.quaralia.mobileoa.model.MOAScheduleModel;
import com.quaralia.mobileoa.task.ScheduleSaveTask;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.util.Calendar;
import java.util.Date;

/*
* 日程编辑界面
* */
public class MOAScheduleEditActivity extends MOABaseActivity implements View.OnClickListener, CallbackHolder.RefreshListener {

    @InjectView(R.id.etSubject)
    EditText etSubject;
    @InjectView(R.id.etLocation)
    EditText etLocation;
    @InjectView(R.id.tvStartTime)
    TextView tvStartTime;
    @InjectView(R.id.tvEndTime)
    TextView tvEndTime;
    @InjectView(R.id.tvImportance_low)
    TextView tvImportance_low;
    @InjectView(R.id.tvImportance_middle)
    TextView tvImportance_middle;
    @InjectView(R.id.tvImportance_high)
    TextView tvImportance_high;
    @InjectView(R.id.etContent)
    EditText etContent;
    @InjectView(R.id.ivLine1)
    ImageView ivLine1;
    @InjectView(R.id.tvNoticeText)
    TextView tvNoticeText;
    @InjectView(R.id.ivLine2)
    ImageView ivLine2;
    @InjectView(R.id.tvNoticeMobileText)
    TextView tvNoticeMobileText;
    @InjectView(R.id.etNoticeMobile)
    EditText etNoticeMobile;
    @InjectView(R.id.tbNotice)
    ToggleButton tbNotice;
    @InjectView(R.id.tvNoticeTime)
    TextView tvNoticeTime;

    /*增加或修改日程任务ID*/
    private final int ScheduleAddTask_ID = 0;

    /**
     * Single working copy of the schedule: initData fills it, the toggle and importance clicks
     * change it directly, and onNBRight overwrites it from the form before sending it.
     */
    MOAScheduleModel scheduleModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_schedule_edit_layout);
        initViews();
        // initData comes second because it sets texts and toggle state on views that initViews has
        // already wired; the toggle listener only reads scheduleModel when it fires.
        initData();
    }

    private void initViews() {
        getNbBar().nbRightText.setText("保存");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);

        tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean isOn) {
                // Keeps IFNotice in step with the switch, "1" for on and "0" for off, because
                // onNBRight checks IFNotice rather than the switch before validating the number
                // and notice time; the six reminder views are shown or hidden together.
                if (isOn) {
                    scheduleModel.IFNotice = "1";
                    tvNoticeTime.setVisibility(View.VISIBLE);
                    ivLine1.setVisibility(View.VISIBLE);
                    tvNoticeText.setVisibility(View.VISIBLE);
                    tvNoticeMobileText.setVisibility(View.VISIBLE);
                    ivLine2.setVisibility(View.VISIBLE);
                    etNoticeMobile.setVisibility(View.VISIBLE);
                } else {
                    scheduleModel.IFNotice = "0";
                    tvNoticeTime.setVisibility(View.GONE);
                    ivLine1.setVisibility(View.GONE);
                    tvNoticeText.setVisibility(View.GONE);
                    tvNoticeMobileText.setVisibility(View.GONE);
                    ivLine2.setVisibility(View.GONE);
                    etNoticeMobile.setVisibility(View.GONE);
                }
            }
        });

        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        tvImportance_low.setOnClickListener(this);
        tvImportance_middle.setOnClickListener(this);
        tvImportance_high.setOnClickListener(this);
        tvNoticeTime.setOnClickListener(this);
    }

    private void initData() {
        // A schedule passed in the intent means editing it; without one, the else branch builds a
        // new schedule with defaults.
        scheduleModel = (MOAScheduleModel) getIntent().getSerializableExtra("scheduleModel");
        if (scheduleModel != null) {
            etSubject.setText(scheduleModel.Subject);
            etLocation.setText(scheduleModel.Location);

            // "yyyy-MM-dd HH:mm" 转换为 "yyyy年MM月dd日 HH:mm" 显示
            tvStartTime.setText(scheduleModel.FromDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            etContent.setText(scheduleModel.ActivityDescription);
            // The reminder rows are made visible here only when notice is on; otherwise they keep
            // the layout's visibility, and an empty TXMobile is filled with the phone number
            // looked up for the stored user GUID.
            if ("1".equals(scheduleModel.IFNotice)) {
                tbNotice.setToggleOn();
                tvNoticeTime.setVisibility(View.VISIBLE);
                ivLine1.setVisibility(View.VISIBLE);
                tvNoticeText.setVisibility(View.VISIBLE);
                tvNoticeMobileText.setVisibility(View.VISIBLE);
                ivLine2.setVisibility(View.VISIBLE);
                etNoticeMobile.setVisibility(View.VISIBLE);
            } else {
                /*TXMobile为空，默认取当前用户的号码*/
                if (TextUtils.isEmpty(scheduleModel.TXMobile))
                    scheduleModel.TXMobile = ScheduleDateUtil.getUserPhone(ConfigStore.getString("MOA_KEY_UserGuid"));
            }

            // Runs in both branches so that etNoticeMobile shows the number in the same normalized
            // separator form that onNBRight produces when it reads the field back.
            scheduleModel.TXMobile = ScheduleDateUtil.normalizeSeparators(scheduleModel.TXMobile);

            /*SendTime为空，默认是开始时间*/
            if (TextUtils.isEmpty(scheduleModel.SendTime))
                scheduleModel.SendTime = scheduleModel.FromDateTime;
            tvNoticeTime.setText(scheduleModel.SendTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            etNoticeMobile.setText(scheduleModel.TXMobile);

            // Colours the importance buttons from the loaded code; a code other than "0", "1" or
            // "2" leaves every background as it was.
            updateImportanceBg();
        } else {
            scheduleModel = new MOAScheduleModel();
            // Importance codes are not in rank order: "1" is none (无) and the default, "0" is low
            // (低), "2" is high (高), as the day list names them. updateImportanceBg and onClick
            // must use the same mapping.
            scheduleModel.Importance = "1";
            scheduleModel.IFNotice = "0";

            scheduleModel.TXMobile = ScheduleDateUtil.getUserPhone(ConfigStore.getString("MOA_KEY_UserGuid"));

            scheduleModel.TXMobile = ScheduleDateUtil.normalizeSeparators(scheduleModel.TXMobile);

            // An optional "date" extra in "yyyy-MM-dd HH:mm" form sets the start time; without it
            // the current time is used.
            String date = getIntent().getStringExtra("date");
            Calendar calendar = Calendar.getInstance();
            if (TextUtils.isEmpty(date)) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(DateUtils.parseDate(date, "yyyy-MM-dd HH:mm"));
            }
            /*开始和提醒时间为当前选定时间*/
            scheduleModel.FromDateTime = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
            scheduleModel.SendTime = scheduleModel.FromDateTime;

            /*结束时间为开始时间后一小时*/
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            scheduleModel.ToDateTime = DateUtils.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");

            tvStartTime.setText(scheduleModel.FromDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            tvEndTime.setText(scheduleModel.ToDateTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            tvNoticeTime.setText(scheduleModel.SendTime.replaceFirst("-", "年").replaceFirst("-", "月").replaceFirst(" ", "日 "));
            etNoticeMobile.setText(scheduleModel.TXMobile);
        }
    }

    @Override
    public void onClick(View v) {
        Date date;
        switch (v.getId()) {
            // The picker opens at the time currently shown, so the displayed text must stay in the
            // 年月日 format parsed here.
            case R.id.tvStartTime:
                date = DateUtils.parseDate(tvStartTime.getText().toString(), "yyyy年MM月dd日 HH:mm");
                // The start picker is given tvNoticeTime as well as tvStartTime, while the end and
                // notice pickers each get only their own view.
                StatusDialogHelper.showPicker(getContext(), new View[]{tvStartTime, tvNoticeTime}, date);
                break;
            case R.id.tvEndTime:
                date = DateUtils.parseDate(tvEndTime.getText().toString(), "yyyy年MM月dd日 HH:mm");
                StatusDialogHelper.showPicker(getContext(), new View[]{tvEndTime}, date);
                break;
            case R.id.tvNoticeTime:
                date = DateUtils.parseDate(tvNoticeTime.getText().toString(), "yyyy年MM月dd日 HH:mm");
                StatusDialogHelper.showPicker(getContext(), new View[]{tvNoticeTime}, date);
                break;
            // View names do not match the stored codes: the view called low stores "1", middle
            // stores "0" and high stores "2", the same pairs that updateImportanceBg checks.
            case R.id.tvImportance_low:
                scheduleModel.Importance = "1";
                updateImportanceBg();
                break;
            case R.id.tvImportance_middle:
                scheduleModel.Importance = "0";
                updateImportanceBg();
                break;
            case R.id.tvImportance_high:
                scheduleModel.Importance = "2";
                updateImportanceBg();
                break;
        }
    }

    @Override
    public void onNBRight() {
        super.onNBRight();

        // Reads the form rather than scheduleModel, so the times come from the text views the
        // pickers fill and are converted back to dash format before comparing and storing.
        String subject = etSubject.getText().toString().trim();
        String location = etLocation.getText().toString().trim();
        String content = etContent.getText().toString().trim();

        String noticeMobile = ScheduleDateUtil.normalizeSeparators(etNoticeMobile.getText().toString());

        String startTime = ScheduleDateUtil.toDashDate(tvStartTime.getText().toString());
        String endTime = ScheduleDateUtil.toDashDate(tvEndTime.getText().toString());

        String noticeTime = ScheduleDateUtil.toDashDate(tvNoticeTime.getText().toString());


        // Only a result above zero is rejected below, so equal start and end times pass, and so
        // does a notice time equal to the start.
        int startToEnd = ScheduleDateUtil.compareDateTime(startTime, endTime);
        int noticeToStart = ScheduleDateUtil.compareDateTime(noticeTime, startTime);

        // Checks stop at the first failure, in this order: subject, location, start after end,
        // missing or malformed number, notice after start. scheduleModel is left unchanged until
        // all of them pass.
        if ("".equals(subject)) {
            StatusDialogHelper.showMessage(getContext(), "请输入主题!");
            return;
        }
        if ("".equals(location)) {
            StatusDialogHelper.showMessage(getContext(), "请输入地点!");
            return;
        }

        if (startToEnd > 0) {
            StatusDialogHelper.showMessage(getContext(), "开始时间不能晚于结束时间!");
            return;
        }

        // With reminders on, an empty normalized number is reported in one of two ways: blank raw
        // text asks for a number, and any other text is reported as badly formatted.
        if ("1".equals(scheduleModel.IFNotice) && "".equals(noticeMobile)) {
            if (TextUtils.isEmpty(etNoticeMobile.getText().toString().trim()))
                StatusDialogHelper.showMessage(getContext(), "请输入号码!");
            else
                StatusDialogHelper.showMessage(getContext(), "号码格式不正确!");
            return;
        }


        // The notice-time limit is only enforced when reminders are on; with them off, the shown
        // notice time is still copied into SendTime below.
        if ("1".equals(scheduleModel.IFNotice) && !"".equals(noticeMobile) && noticeToStart > 0) {
            StatusDialogHelper.showMessage(getContext(), "提醒时间不能晚于开始时间!");
            return;
        }

        scheduleModel.FromDateTime = startTime;
        scheduleModel.ToDateTime = endTime;

        scheduleModel.SendTime = noticeTime;

        scheduleModel.Subject = subject;
        scheduleModel.Location = location;
        scheduleModel.ActivityDescription = content;
        scheduleModel.TXMobile = noticeMobile;

        addOrUpdateScheduleTask();
    }


    @Override
    public void refresh(final int taskId, Object object) {
        // Hides the loading indicator that addOrUpdateScheduleTask showed, before the response is
        // examined.
        hideLoading();

        JsonObject result = (JsonObject) object;
        // deal runs only when ResponseHandler judges the response a business success; for
        // ScheduleAddTask_ID it then returns RESULT_OK to the caller and closes the screen.
        new ResponseHandler(this, result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                switch (taskId) {
                    case ScheduleAddTask_ID:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        }, null, null, null).handleResponse();
    }

    private void addOrUpdateScheduleTask() {
        // The task reports back through this activity's refresh, which hides this indicator again.
        showLoading();
        ScheduleSaveTask addTask = new ScheduleSaveTask(ScheduleAddTask_ID, this);
        addTask.schedule = scheduleModel;
        addTask.start();
    }

    /**
     * For a known code exactly one button is coloured and the other two turn grey: green for "1",
     * blue for "0", red for "2".
     */
    private void updateImportanceBg() {
        if ("1".equals(scheduleModel.Importance)) {
            tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_green);
            tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_grey);
        } else if ("0".equals(scheduleModel.Importance)) {
            tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_blue);
            tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_grey);
        } else if ("2".equals(scheduleModel.Importance)) {
            tvImportance_low.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_middle.setBackgroundResource(R.drawable.moa_schedule_grey);
            tvImportance_high.setBackgroundResource(R.drawable.moa_schedule_red);
        }
    }
}
