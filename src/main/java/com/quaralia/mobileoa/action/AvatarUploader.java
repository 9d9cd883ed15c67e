/*
 * Runs the personal-profile requests of an activity: loading details, editing one contact field,
 * changing the password and uploading an avatar. Each request is a task with its own id that
 * reports back to the activity, so the activity must implement the refresh listener or the cast
 * fails. Avatar data starts in cropPhoto, which launches the system crop with request code 11. It
 * then passes through onPhotoPicked, which turns the returned image into Base64 JPEG text, and
 * ends in uploadAvatar.
 */
package com.quaralia.mobileoa.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;

import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.encrypt.EncryptUtil;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.task.AvatarUploadTask;
import com.quaralia.mobileoa.task.PasswordEditTask;
import com.quaralia.mobileoa.task.PersonalContactEditTask;
import com.quaralia.mobileoa.task.PersonalDetailTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class AvatarUploader extends ActivityAction {
    public AvatarUploader(MOABaseActivity activity) {
        super(activity);
    }

    public void fetchPersonalDetail() {
        PersonalDetailTask task = new PersonalDetailTask(1, (CallbackHolder.RefreshListener) activity);
        task.start();
    }

    public void updateProfileField(String contactType, String contactValue) {
        PersonalContactEditTask task = new PersonalContactEditTask(2, (CallbackHolder.RefreshListener) activity);
        task.contactType = contactType;
        task.contactValue = contactValue;
        task.start();
    }

    public void changePassword(String newPassword, String oldPassword) {
        PasswordEditTask task = new PasswordEditTask(3, (CallbackHolder.RefreshListener) activity);
        // The login id comes from config, and both passwords are encrypted before they are set on
        // the task.
        task.loginId = ConfigStore.getConfigValue("MOA_KEY_LoginId");
        task.newPassword = EncryptUtil.encrypt(newPassword);
        task.oldPassword = EncryptUtil.encrypt(oldPassword);
        task.start();
    }

    public void uploadAvatar(String base64Avatar) {
        // The loading indicator is shown before the task starts, and the extension is fixed to
        // .jpg to match the JPEG encoding done in onPhotoPicked.
        activity.showLoading();
        AvatarUploadTask task = new AvatarUploadTask(4, (CallbackHolder.RefreshListener) activity);
        task.fileExtension = ".jpg";
        task.imageBase64 = base64Avatar;
        task.start();
    }

    public void onPhotoPicked(Intent intent) {
        Bundle extras = intent.getExtras();
        Bitmap bitmap = null;
        // Extras win over the URI: the crop launched with return-data hands the bitmap back under
        // "data". If extras exist without that key, the bitmap stays null and nothing is uploaded.
        // Without extras, the image is loaded from the intent's URI, and a read failure shows an
        // error dialog instead.
        if (extras != null) {
            bitmap = (Bitmap) extras.getParcelable("data");
        } else {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                } catch (IOException e) {
                    e.printStackTrace();
                    StatusDialogHelper.show(activity, "图片读取失败");
                }
            }
        }

        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps full JPEG quality, and the bitmap is recycled only after its bytes
            // are encoded and handed to the upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT wraps the output with line breaks.
            String avatar_base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
            uploadAvatar(avatar_base64);
            bitmap.recycle();
        }
    }

    public void cropPhoto(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(filename)), "image/*");
        intent.putExtra("crop", "true");
        // Requests a square 1:1 crop scaled to 150 by 150 pixels.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        activity.startActivityForResult(intent, 11);
    }
}
