/*
 * Logs a user in with a phone number and an SMS code. The code button checks the number's format
 * and starts a code request. The login button checks the entered number and code against the ones
 * stored when the code request succeeded, then starts the login request. Both requests report back
 * through refresh, which tells them apart by task id. A code response stores the phone and code
 * and starts a 60-second countdown on the code button. A login response saves the login info,
 * replaces MainActivity and closes this screen.
 */
package com.quaralia.xzrd.actys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.xzrd.task.GetCode_Task;
import com.quaralia.xzrd.task.PhoneLogin_Task;
import com.google.gson.JsonObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneLoginActivity extends MOABaseActivity implements CallbackHolder.RefreshListener {
    @InjectView(R.id.login_phone)
    EditText loginPhone;
    @InjectView(R.id.login_code)
    EditText loginCode;
    @InjectView(R.id.code_btn)
    Button codeBtn;
    @InjectView(R.id.phone_login)
    Button phoneLogin;
    @InjectView(R.id.nav_back)
    ImageView navBack;

    /**
     * refresh uses these ids to tell which request a result belongs to, so the two values must
     * differ.
     */
    private final int GetCodeTaskId = 1;
    private final int LoginTaskId = 2;

    /**
     * Created in onCreate and started only after a successful code response.
     */
    private TimeCount time;
    /**
     * These hold the number and code from the last successful code request. login compares the
     * entered values against them, so login is refused until a code has arrived.
     */
    String phone="";
    String code="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_phone_login);
        getNbBar().hide();
        // A total of 60000 ms, ticking every 1000 ms, locks the code button for 60 seconds.
        time = new TimeCount(60000, 1000);
    }

    @OnClick({R.id.nav_back, R.id.code_btn, R.id.phone_login})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.nav_back:
                finish();
                break;
            case R.id.code_btn:
                getCode();
                break;
            case R.id.phone_login:
                login();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    void getCode() {
        // The checks run in order, and the first one that fails shows its message and stops. Only
        // a well-formed number starts a request.
        if (TextUtils.isEmpty(loginPhone.getText())) {
            StatusDialogHelper.showMessage(getContext(),"请输入手机号");
        } else if (!isMobilePhone(loginPhone.getText().toString().trim())) {
            StatusDialogHelper.showMessage(getContext(),"手机号格式不正确");
        } else {
            // The loading indicator shown here is hidden in refresh when the task reports back.
            showLoading();
            GetCode_Task getCodeTask = new GetCode_Task(GetCodeTaskId, this);
            getCodeTask.Phone = loginPhone.getText().toString().trim();
            getCodeTask.start();
        }
    }


    /**
     * 登陆
     */
    void login() {
        if (TextUtils.isEmpty(loginPhone.getText().toString().trim())) {
            StatusDialogHelper.showMessage(PhoneLoginActivity.this, "请输入手机号");
        } else if (!isMobilePhone(loginPhone.getText().toString().trim())) {
            StatusDialogHelper.showMessage(PhoneLoginActivity.this, "手机号格式不正确");
        } else if (TextUtils.isEmpty(loginCode.getText().toString().trim())) {
            StatusDialogHelper.showMessage(PhoneLoginActivity.this, "请输验证码");
        } else if (!loginCode.getText().toString().trim().equals(code)) {
            StatusDialogHelper.showMessage(PhoneLoginActivity.this, "验证码不正确");
        } else if (!loginPhone.getText().toString().trim().equals(phone)) {
            StatusDialogHelper.showMessage(PhoneLoginActivity.this, "手机号与获取验证码手机号不一致");
        } else {
            showLoading();
            // The phone number is sent as LoginID and the received code as Password.
            PhoneLogin_Task loginTask = new PhoneLogin_Task(LoginTaskId, this);
            loginTask.LoginID = loginPhone.getText().toString().trim();
            loginTask.Password = loginCode.getText().toString().trim();
            loginTask.start();
        }
    }



    /*
    * 刷新回调
    * */
    @Override
    public void refresh(final int taskId, final Object result) {
        // The loading indicator is hidden for either task before the response is examined. The
        // work in deal then branches on which task produced the result.
        hideLoading();
        new ResponseHandler(getBaseActivity(), (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                if (taskId == GetCodeTaskId) {
                    phone = loginPhone.getText().toString().trim();
                    // The code is read from the response's UserArea object. The number saved with
                    // it is the field's current text, which login later requires to be unchanged.
                    code = ((JsonObject) result).getAsJsonObject("UserArea").get("Code").getAsString();
                    time.start();
                } else if (taskId == LoginTaskId) {
                    LoginInfoSaver.saveLoginInfo(result, phone, code);
                    // Any existing MainActivity is finished before a new one starts, so the old
                    // instance does not stay open behind the new one.
                    if (MainActivity.activity != null) {
                        MainActivity.activity.finish();
                    }
                    startActivity(new Intent(getContext(), MainActivity.class));
                    finish();
                }
            }
        }, null, null, null).handleResponse();
    }

    /*判断手机号格式*/
    public boolean isMobilePhone(String mobile) {
        // Accepts exactly 11 digits starting with 1, because matches requires the whole string to
        // fit. For example, 13800138000 passes and the 10-digit 1380013800 fails.
        Pattern pattern = Pattern
                .compile("1[0-9]{10}");
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    /**
     * An inner class, so it can reach codeBtn on the enclosing activity.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick keeps the button unclickable and shows the whole seconds left. For
            // example, 59400 ms left shows as 59s.
            codeBtn.setClickable(false);
            codeBtn.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // The button is made clickable again when the countdown ends, so a new code can be
            // requested.
            codeBtn.setText("重新获取");
            codeBtn.setClickable(true);
        }
    }
}
