/*
 * Compose screen for writing, replying to and forwarding internal mail, with receiver and CC
 * pickers, attachments and a notify toggle. onCreate sets the layout, then fills the form from an
 * optional detailInfo extra and creates a fresh OutboxGuid that ties attachment upload and mail
 * send together. The send button validates the form and then either sends directly or uploads
 * attachments first. Both background tasks report back through refresh, where the task id decides
 * whether to chain into sending or hand the server response to ResponseHandler. Receiver and CC
 * selections live twice, in each EpointEditTextView and in a guid-keyed map, and the chooser
 * callbacks and removeUser keep the two in step.
 */
package com.quaralia.mobileoa.actys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.action.EmailDataParser;
import com.quaralia.mobileoa.task.SendEmailTask;
import com.quaralia.mobileoa.task.UploadAttachTask;
import com.quaralia.mobileoa.model.MOAEmailAttachModel;
import com.quaralia.mobileoa.model.MOAEmailDetailModel;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.EpointEditTextView;
import com.google.gson.JsonObject;
import com.zcw.togglebutton.ToggleButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class MOAMailEditActivity extends MOABaseActivity implements CallbackHolder.RefreshListener,
        MOAChoosePersonActivity.CheckCallBack, EpointEditTextView.EpointEditTextCallBack {

    @InjectView(R.id.etReceiver)
    EpointEditTextView etReceiver;
    @InjectView(R.id.etCC)
    EpointEditTextView etCC;
    @InjectView(R.id.etSubject)
    EditText etSubject;
    @InjectView(R.id.tvAddAttachTips)
    TextView tvAddAttachTips;
    @InjectView(R.id.etContent)
    EditText etContent;
    @InjectView(R.id.tbNotice)
    ToggleButton tbNotice;
    /**
     * Set only by the toggle listener in initViews, and sent to the server as "1" when on or "0"
     * when off.
     */
    boolean isNotice = false;// 是否提醒，false时不提醒

    private List<HashMap<String, Object>> addNewAttachList = new ArrayList<HashMap<String, Object>>(); // 新添加的附件
    /**
     * Stays null unless the screen was opened with the forward title and the forwarded mail had
     * attachments.
     */
    private List<MOAEmailAttachModel> attachList; // 原先已有的附件

    /**
     * These ids come back as taskId in refresh and are its only way to tell the upload result from
     * the send result.
     */
    private static final int SendEmailTask_ID = 1;
    private static final int UploadAttachTask_ID = 2;
    private static final String ReceiverTag = "ReceiverTag";
    private static final String CCTag = "CCTag";
    /**
     * Created once in initData and handed to both UploadAttachTask and SendEmailTask, so the
     * uploaded files and the sent mail share this key.
     */
    private String OutboxGuid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_emailedit_layout);
        initViews();
        initData();
    }

    private void initViews() {
        getNbBar().nbRightText.setText("发送");
        getNbBar().nbRightText.setVisibility(View.VISIBLE);
        tbNotice.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                isNotice = on;
            }
        });

        etReceiver.setVisible(false);
        etCC.setVisible(false);

    }

    // 收件人、抄送人的已选数据
    private HashMap<String, Object> receiverObject = new HashMap<>();
    /**
     * Both selection maps use a user guid as key and that user's data as value. They are passed to
     * the chooser as the current selection.
     */
    private HashMap<String, Object> ccObject = new HashMap<>();

    /**
     * When detailInfo is present and the subject is non-empty, the subject becomes title plus
     * colon plus the old subject. For example, title 回复 and subject Budget give "回复:Budget". Only
     * the forward title copies the old attachments and shows their count. Every other title
     * prefills the original sender as the single receiver, with an empty dp entry, and seeds
     * receiverObject with that sender.
     */
    private void initData() {
        OutboxGuid = UUID.randomUUID().toString();
        String curTitle = getIntent().getStringExtra("viewtitle");
        MOAEmailDetailModel detailInfo = (MOAEmailDetailModel) getIntent().getSerializableExtra("detailInfo");
        if (detailInfo != null) {
            String subject = detailInfo.Subject;
            etSubject.setText(TextUtils.isEmpty(subject) ? "" : curTitle + ":" + detailInfo.Subject);
            if ("转发".equals(curTitle)) {
                if (detailInfo.attachList != null && detailInfo.attachList.size() > 0) {
                    attachList = detailInfo.attachList;
                    tvAddAttachTips.setText("" + attachList.size());
                    tvAddAttachTips.setVisibility(View.VISIBLE);
                }
            } else {
                ArrayList<String> nameList = new ArrayList<String>();
                nameList.add(detailInfo.FROMDISPNAME);
                ArrayList<String> guidList = new ArrayList<String>();
                guidList.add(detailInfo.FromUserGuid);
                ArrayList<String> dpList = new ArrayList<String>();
                dpList.add("");
                etReceiver.setUsers(nameList, guidList, dpList);
                HashMap<String, Object> fromUserData = new ContactSyncAction(this).getUserByGuid(detailInfo.FromUserGuid);
                receiverObject.put(detailInfo.FromUserGuid, fromUserData);
            }
        }
    }

    @OnClick(R.id.ibReceiver)
    public void onClickChooseReceiver() {
        // The map is first rebuilt through filterByGuidList from the field's current users, so
        // names the user deleted by typing do not reach the chooser as preselected.
        receiverObject = EmailDataParser.filterByGuidList(etReceiver, receiverObject);
        EmailDataParser.startChoosePerson(getActivity(), ReceiverTag, receiverObject, this);
        EmailDataParser.hideKeyboard(getActivity(), etReceiver);
    }

    @OnClick(R.id.ibCC)
    public void onClickChooseCC() {
        ccObject = EmailDataParser.filterByGuidList(etCC, ccObject);
        EmailDataParser.startChoosePerson(getActivity(), CCTag, ccObject, this);
        EmailDataParser.hideKeyboard(getActivity(), etCC);
    }

    @OnClick(R.id.rlAttach)
    public void onClickAddAttach() {
        Intent uploadAttachIntent = new Intent(getContext(), MOAAttachUploadActivity.class);
        uploadAttachIntent.putExtra("viewtitle", "附件");
        uploadAttachIntent.putExtra("selectedAttach", (Serializable) addNewAttachList);
        // Request code 0 is the one onActivityResult checks. The current new-attachment list goes
        // along so the picker opens with the earlier picks.
        startActivityForResult(uploadAttachIntent, 0);
    }

    @Override
    public void onNBRight() {
        // Receivers and a subject that is not blank after trimming are required; CC and body may
        // be empty. Loading is shown here and hidden in refresh. If any attachment exists, new or
        // forwarded, the upload runs first and the send happens only after it succeeds.
        if (etReceiver.getGuidList() == null || etReceiver.getGuidList().size() == 0) {
            StatusDialogHelper.show(getContext(), "请选择收件人!");
            return;
        }
        if (etSubject.getText().toString().trim().isEmpty()) {
            StatusDialogHelper.show(getContext(), "主题不能为空!");
            return;
        }
        showLoading();
        if (addNewAttachList.size() == 0 && (attachList == null || attachList.size() == 0)) {
            sendMailTask();
        } else {
            uploadAttachTask();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sendMailTask() {
        SendEmailTask sendEmailTask = new SendEmailTask(SendEmailTask_ID, this);
        sendEmailTask.notice = isNotice ? "1" : "0";
        // Guids are joined with a trailing semicolon each, so ["a","b"] becomes "a;b;". A null or
        // empty list gives "".
        String ccStr = "";
        if (etCC.getGuidList() != null) {
            for (String ccUserGuid : etCC.getGuidList()) {
                ccStr += ccUserGuid + ";";
            }
        }
        String receiverStr = "";
        if (etReceiver.getGuidList() != null) {
            for (String receiverUserGuid : etReceiver.getGuidList()) {
                receiverStr += receiverUserGuid + ";";
            }
        }
        String emailBody = etContent.getText().toString();
        MOAEmailDetailModel detailInfo = (MOAEmailDetailModel) getIntent().getSerializableExtra("detailInfo");
        // The intent is read again here. Only the reply and forward titles append the original
        // mail as HTML: the user's text, a rule, then sender, send time, subject and the original
        // content.
        if (detailInfo != null
                && ("转发".equals(getIntent().getStringExtra("viewtitle")) || "回复".equals(getIntent().getStringExtra("viewtitle")))) {
            String from = "<b>原始邮件:</b><br><br>";
            from += "<b>发件人：</b>" + detailInfo.FROMDISPNAME + "<br><br>";
            from += "<b>发件时间：</b>" + detailInfo.SENDTIME + "<br><br>";
            from += "<b>主题：</b>" + detailInfo.Subject + "<br><br>";
            from += detailInfo.MailContent;
            emailBody += "<br><br><hr><br>" + from;
        }
        sendEmailTask.content = emailBody;
        sendEmailTask.ccGuids = ccStr;
        sendEmailTask.receiverGuids = receiverStr;
        sendEmailTask.subject = etSubject.getText().toString();
        // This must be the same value the upload used so the server can link the attachments to
        // this mail.
        sendEmailTask.outboxGuid = OutboxGuid;
        sendEmailTask.start();
    }

    public void uploadAttachTask() {
        // New picks are added as they are. Each forwarded attachment becomes a map with its name,
        // its attachGuid and an empty path, because it has no local file. For example, 2 new files
        // plus 1 forwarded attachment give 3 entries.
        List<HashMap<String, Object>> attachments = new ArrayList<HashMap<String, Object>>();
        attachments.addAll(addNewAttachList);
        if (attachList != null) {
            for (MOAEmailAttachModel model : attachList) {
                HashMap<String, Object> attachMap = new HashMap<String, Object>();
                attachMap.put("name", model.ATTACHFILENAME);
                attachMap.put("attachGuid", model.AttachGuid);
                attachMap.put("path", "");
                attachments.add(attachMap);
            }
        }
        UploadAttachTask uploadTask = new UploadAttachTask(UploadAttachTask_ID, this);
        uploadTask.attachments = attachments;
        uploadTask.outboxGuid = OutboxGuid;
        uploadTask.moduleName = "DBMail";
        uploadTask.start();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(final int taskId, final Object object) {
        // The upload result is cast to Boolean. On true, loading stays visible and the send starts
        // at once. On false, loading is hidden and no mail is sent.
        if (taskId == UploadAttachTask_ID) {
            boolean success = (Boolean) object;
            if (success) {
                sendMailTask();
            } else {
                hideLoading();
                StatusDialogHelper.show(getContext(), "附件上传失败!");
            }
        } else {
            // Every id other than the upload is handled as a JsonObject server response.
            // ResponseHandler calls deal only on business success. For the send id, deal marks the
            // result OK, shows a message and closes the screen.
            hideLoading();
            ResponseHandler responseHandler = new ResponseHandler(this, (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                @Override
                public void deal() {
                    switch (taskId) {
                        case SendEmailTask_ID:
                            setResult(RESULT_OK);
                            StatusDialogHelper.show(getContext(), "邮件发送成功!");
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }, null, null, null);
            responseHandler.handleResponse();
        }
    }

    @Override
    public void checkedCallBack(String selectedTag, ArrayList<MOAUserModel> list, HashMap<String, Object> object) {
        ArrayList<String> nameList = new ArrayList<String>();
        ArrayList<String> guidList = new ArrayList<String>();
        ArrayList<String> ouGuidList = new ArrayList<String>();
        for (MOAUserModel model : list) {
            guidList.add(model.UserGuid);
            nameList.add(model.DisplayName);
            ouGuidList.add(model.OUGuid);
        }
        if (ReceiverTag.equals(selectedTag)) {
            receiverObject.clear();
            receiverObject.putAll(object);
            etReceiver.setUsers(nameList, guidList, ouGuidList);
        } else if (CCTag.equals(selectedTag)) {
            ccObject.clear();
            ccObject.putAll(object);
            etCC.setUsers(nameList, guidList, ouGuidList);
        }
    }

    @Override
    public void removeUser(EpointEditTextView etUser) {
        // The views are compared by reference. Any field other than etReceiver is treated as the
        // CC field.
        if (etUser == etReceiver) {
            receiverObject = EmailDataParser.filterByGuidList(etUser, receiverObject);
        } else {
            ccObject = EmailDataParser.filterByGuidList(etUser, ccObject);
        }
        // The field is set again from its own lists so its display matches what remains after the
        // removal.
        etUser.setUsers(etUser.getNameList(), etUser.getGuidList(), etUser.getDpList());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker's list replaces the new attachments entirely instead of adding to them. The
        // badge shows forwarded plus new, so 2 forwarded and 1 new show "3". A total of zero hides
        // the badge.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            addNewAttachList.clear();
            addNewAttachList.addAll((List<HashMap<String, Object>>) data.getSerializableExtra("selectedAttach"));
            int attachNum = (attachList == null ? 0 : attachList.size()) + addNewAttachList.size();
            if (attachNum > 0) {
                tvAddAttachTips.setText(attachNum + "");
                tvAddAttachTips.setVisibility(View.VISIBLE);
            } else {
                tvAddAttachTips.setVisibility(View.GONE);
            }
        }
    }
}
