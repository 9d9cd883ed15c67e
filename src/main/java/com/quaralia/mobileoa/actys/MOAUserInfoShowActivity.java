/*
 * Shows and edits a profile. onCreate builds one row per label and requests the personal detail,
 * and each edit or photo action goes out through AvatarUploader. Every answer returns to refresh,
 * which tells the cases apart by task id: 1 fills DisplayName, OUName and the contact rows, 2
 * shows an edited contact value, 3 stores a changed password, and 4 reloads the photo. editIndex
 * and editValue carry what was sent from the dialog over to refresh, because the response body is
 * not read for tasks 2 and 3.
 */
package com.quaralia.mobileoa.actys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.utils.PhotoSelector;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileoa.action.AvatarUploader;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人信息：头像、手机、办公电话、家庭电话、邮箱的查看与修改，修改密码
 */
public class MOAUserInfoShowActivity extends MOABaseActivity implements CallbackHolder.RefreshListener {

    /**
     * labels, keys and contactTypes share an index for the four contact rows. Row i shows
     * labels[i], is filled from UserArea field keys[i] and is saved as contactTypes[i]. labels has
     * one extra entry, the password row, which has no key and no value view.
     */
    final String[] labels = {"手机", "办公电话", "家庭电话", "邮箱", "修改密码"};
    final String[] keys = {"Mobile", "TelephoneOffice", "TelephoneHome", "Email"};
    final String[] contactTypes = {"mobile", "office", "home", "email"};
    TextView[] valueViews = new TextView[keys.length];
    ImageView ivPhoto;
    AvatarUploader avatarUploader;
    PhotoSelector photoSelector = new PhotoSelector();
    // 正在修改的项和新值
    int editIndex;
    String editValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.moa_contacts_detail);
        getNbBar().setNBTitle("个人信息");
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 10 starts the pick. onActivityResult hands that result to
                // cropPhoto, and a result with code 11 to onPhotoPicked.
                photoSelector.pickPhoto(getActivity(), 10);
            }
        });
        displayPhoto();
        LinearLayout linItems = (LinearLayout) findViewById(R.id.linItems);
        for (int i = 0; i < labels.length; i++) {
            final int index = i;
            View row = LayoutInflater.from(this).inflate(R.layout.moa_setting_item, linItems, false);
            ((TextView) row.findViewById(R.id.tvTitle)).setText(labels[i]);
            // Only the first keys.length rows keep a reference to their tips view; the password
            // row's tips view is never referenced.
            if (i < keys.length) {
                valueViews[i] = (TextView) row.findViewById(R.id.tvTips);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index < keys.length) {
                        editContact(index);
                    } else {
                        editPassword();
                    }
                }
            });
            linItems.addView(row);
        }
        avatarUploader = new AvatarUploader(this);
        showLoading();
        avatarUploader.fetchPersonalDetail();
    }

    void displayPhoto() {
        ImageLoader.getInstance().displayImage(ContactPhotoUtils.getUserPhotoUrl(), ivPhoto,
                ServiceConfig.buildImageOptions(0, R.drawable.img_man_head_bg, false, false));
    }

    void editContact(final int index) {
        final EditText et = new EditText(this);
        // The dialog starts from the value shown in the row. The trimmed input is sent even if
        // empty, since only the password dialog checks for emptiness.
        et.setText(valueViews[index].getText());
        new AlertDialog.Builder(this).setTitle(labels[index]).setView(et)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before the request so refresh can write the new value into the
                        // right row when task 2 returns. A second edit confirmed before that
                        // answer overwrites both values.
                        editIndex = index;
                        editValue = et.getText().toString().trim();
                        showLoading();
                        avatarUploader.updateProfileField(contactTypes[index], editValue);
                    }
                }).show();
    }

    void editPassword() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText etOld = new EditText(this);
        etOld.setHint("原密码");
        etOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EditText etNew = new EditText(this);
        etNew.setHint("新密码");
        etNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(etOld);
        layout.addView(etNew);
        new AlertDialog.Builder(this).setTitle(labels[keys.length]).setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the new password is checked, and it is not trimmed. The dialog
                        // still closes on this path, because AlertDialog buttons dismiss by
                        // default.
                        if (etNew.getText().toString().length() == 0) {
                            StatusDialogHelper.show(getContext(), "新密码不能为空!");
                            return;
                        }
                        // Kept so that task 3 can store the new password under MOA_KEY_PSW once
                        // deal runs.
                        editValue = etNew.getText().toString();
                        showLoading();
                        avatarUploader.changePassword(editValue, etOld.getText().toString());
                    }
                }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or crops, and results without data, are ignored.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 10) {
            avatarUploader.cropPhoto(photoSelector.getPhotoPath(getActivity(), data));
        } else if (requestCode == 11) {
            avatarUploader.onPhotoPicked(data);
        }
    }

    @Override
    public void refresh(final int taskId, final Object result) {
        hideLoading();
        new ResponseHandler(this, (JsonObject) result, new ResponseHandler.BusinessOkCallback() {
            @Override
            public void deal() {
                if (taskId == 1) {
                    // Missing or null fields come through text as empty strings, so a partial
                    // UserArea still fills every row.
                    JsonObject userArea = ((JsonObject) result).getAsJsonObject("UserArea");
                    ((TextView) findViewById(R.id.tvName)).setText(text(userArea, "DisplayName"));
                    ((TextView) findViewById(R.id.tvOU)).setText(text(userArea, "OUName"));
                    for (int i = 0; i < keys.length; i++) {
                        valueViews[i].setText(text(userArea, keys[i]));
                    }
                } else if (taskId == 2) {
                    // Uses the index and value stored when the dialog was confirmed, not anything
                    // from the response.
                    valueViews[editIndex].setText(editValue);
                    StatusDialogHelper.show(getContext(), "修改成功");
                } else if (taskId == 3) {
                    ConfigStore.setValue("MOA_KEY_PSW", editValue);
                    StatusDialogHelper.show(getContext(), "密码修改成功");
                } else if (taskId == 4) {
                    // Clears the photo cache first, then redisplays; displayPhoto always loads
                    // from getUserPhotoUrl, so the same URL is requested again.
                    ContactPhotoUtils.clearPhotoCache(getContext());
                    displayPhoto();
                }
            }
        }, null, null, null).handleResponse();
    }

    /**
     * Returns an empty string for a null object, a missing key or a JSON null, and otherwise
     * returns getAsString. So {"Mobile":"123"} gives "123" and {"Mobile":null} gives "".
     */
    static String text(JsonObject json, String key) {
        JsonElement e = json == null ? null : json.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
