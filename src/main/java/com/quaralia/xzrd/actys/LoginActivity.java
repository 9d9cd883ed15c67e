/*
 * Login screen: a login name and password are sent through LoginTask, and the reply is routed by
 * ResponseHandler. On success the credentials are saved and the existing MainActivity is replaced
 * by a new one. A no-data or failed reply shows an error dialog. The avatar starts from a stored
 * user guid and is looked up again from the typed login name when the password box gains focus. A
 * second button opens VideoActivity with a scale-up transition.
 */
package com.quaralia.xzrd.actys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.quaralia.app.AppHelper;
import com.quaralia.frame.R;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.core.utils.SessionHelper;
import com.quaralia.frame.support.LockPatternStore;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileim.db.IMDatabaseHelper;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.ContactSyncAction;
import com.quaralia.mobileoa.action.LoginInfoSaver;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.task.LoginTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 登入页.
 */
public class LoginActivity extends MOABaseActivity {
    /**
     * Stays "" unless the launching intent carries a "type" extra.
     */
    private String type = "";

    @InjectView(R.id.headImageView)
    RoundedImageView headImageView;
    @InjectView(R.id.login_name)
    EditText loginId;
    @InjectView(R.id.login_pas)
    EditText loginPas;
    @InjectView(R.id.normal_login)
    Button normalLogin;
    @InjectView(R.id.to_phone)
    Button toPhone;
    /**
     * Set in onCreate before the first displayPhoto call, which depends on it.
     */
    ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_login);
        getNbBar().hide();
        imageLoader = ImageLoader.getInstance();
        // 设置头像
        displayPhoto(ConfigStore.getValue("MOAConfigKeys_LoginPageUserGuid"));
        // 密码框获得焦点时按登录名显示头像
        loginPas.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when focus arrives; a login name with no local match yields an empty
                // guid, and the current avatar stays.
                if (hasFocus) {
                    // 通过loginId 查找本地头像
                    String userGuid = new ContactSyncAction(LoginActivity.this).getUserGuidByLoginId(loginId.getText()
                        .toString().trim());
                    displayPhoto(userGuid);
                }
            }
        });
        // 输入法登录监听
        loginPas.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go key triggers login. Returning false leaves the event unconsumed, so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    // 登录操作
                    login();
                }
                return false;
            }
        });
        if (getIntent().hasExtra("type")) {
            type = getIntent().getStringExtra("type");
            if (type.equals("must")) {
            }
        }
    }

    public void displayPhoto(String userGuid) {
        // An empty or null guid skips loading entirely. The same placeholder drawable is passed
        // for both the loading and the failure image.
        if (!TextUtils.isEmpty(userGuid)) {
            String url = ContactPhotoUtils.getPhotoUrl(userGuid);
            imageLoader.displayImage(url, headImageView, ServiceConfig.buildImageOptions(R.drawable.img_man_head_bg,
                R.drawable.img_man_head_bg, false, true));
        }
    }

    @OnClick({
        R.id.normal_login, R.id.to_phone
    })
    public void onViewClicked(final View view) {
        switch (view.getId()) {
            case R.id.normal_login:
                login();
                break;
            case R.id.to_phone:
                Intent intent = new Intent(this, VideoActivity.class);
                // The video address is the platform URL with a fixed file path appended.
                String vidUrl = MOABaseInfo.getPlatformURL() + "/files/sample-video.mp4";
                intent.putExtra("videoUrl", vidUrl);
                //创建一个sence动画
                ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);
                // The scale-up starts from a zero-size rectangle at the button's centre; a 200x80
                // button starts at (100, 40).
                ActivityCompat.startActivity(LoginActivity.this, intent, options.toBundle());
                break;
        }
    }

    /**
     * Order matters: app state is prepared and, in mode 1, the IM database released before the
     * loading indicator shows and the task starts.
     */
    void login() {
        // 判断当前密码和用户名是否不为空
        if (!TextUtils.isEmpty(loginId.getText()) && !TextUtils.isEmpty(loginPas.getText())) {
            AppHelper.prepare();
            if (MOABaseInfo.isWxxEnable() == 1) {
                IMDatabaseHelper.release();
            }
            showLoading();
            checkLogin();
        } else {
            StatusDialogHelper.show(getContext(), "请输入用户名和密码");
        }
    }

    void checkLogin() {
        LoginTask loginTask = new LoginTask();
        // The name is trimmed and lowercased ("  Alice " becomes "alice"), while the password is
        // sent as typed; the same rules are applied again when saving.
        loginTask.username = loginId.getText().toString().trim().toLowerCase();
        loginTask.password = loginPas.getText().toString();
        loginTask.refreshHandler = new LoginRefresh();
        loginTask.start();
    }

    /**
     * Receives the LoginTask reply as a JsonObject and hides the loading indicator before any
     * branch, so every outcome clears it.
     */
    class LoginRefresh implements SearchCallbacks.SearchListener {
        @Override
        public void refresh(final Object object) {
            hideLoading();
            new ResponseHandler(getBaseActivity(), (JsonObject) object, new ResponseHandler.BusinessOkCallback() {
                @Override
                public void deal() {
                    // Saves with the same normalisation used for the request, so the stored name
                    // matches what was sent.
                    LoginInfoSaver.saveLoginInfo(object, loginId.getText().toString().trim().toLowerCase(), loginPas.getText().toString());
                    // 关闭旧的主页并重新打开
                    MainActivity.activity.finish();

                    // The old main screen was finished just above through its static reference.
                    // This starts a new instance, whose onCreate reassigns that reference.
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    startActivity(intent);
                    LoginActivity.this.finish();

                    // These calls still run after finish(), since finish() does not end the
                    // current method.
                    LockPatternStore.clearLockPattern();
                    SessionHelper.initAfterLogin(getContext());
                }
            }, null, new ResponseHandler.NoDataCallback() {

                @Override
                public void deal() {
                    // The no-data and fail callbacks show the same message. The slot between
                    // success and no-data is passed as null.
                    StatusDialogHelper.show(getContext(), "用户名密码错误");
                }
            }, new ResponseHandler.FailCallback() {

                @Override
                public void deal() {
                    StatusDialogHelper.show(getContext(), "用户名密码错误");
                }
            }).handleResponse();
        }
    }
}
