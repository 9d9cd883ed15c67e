/*
 * Copies one user's details into the local MOA_User table through two requests. First, the IM
 * server maps the user id to a user guid. Then a detail request made with the current user's guid
 * and that guid returns the user record, and saveUser writes it out field by field. Each step must
 * succeed for the next to run, and syncUserById returns true only after the insert call.
 */
package com.quaralia.mobileim.sync;

import static com.quaralia.frame.core.xml.XmlUtil.getTagContent;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.http.HttpUtil;
import com.quaralia.frame.core.json.JsonUtil;
import com.quaralia.frame.core.utils.PinyinUtil;
import com.quaralia.mobileim.utils.IMUrls;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.model.MOAUserModel;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.google.gson.JsonObject;

/**
 * 同步用户
 */
public class UserSyncHelper {

    /**
     * 根据用户id同步用户
     */
    public static boolean syncUserById(String userId) {
        boolean success = false;
        String requestURL = IMUrls.buildUrl("getuser", userId);
        // Only the userguid field is requested; the guid is the sole value taken from this reply.
        requestURL += "&fields=userguid";
        Log.i("requestURL", requestURL);
        String response = HttpUtil.get(requestURL);
        Log.i("bs", "" + response);
        if (response != null) {
            if (response.contains("errorcode") && "0".equals(getTagContent(response, "errorcode"))) {
                if (response.contains("<userguid>")) {
                    //user guid
                    String viewUserGuid = getTagContent(response, "userguid");
                    // An empty guid ends the sync with false and no detail request.
                    if (!TextUtils.isEmpty(viewUserGuid)) {
                        //服务器 获取信息
                        JsonObject data = new JsonObject();
                        data.addProperty("UserGuid", MOABaseInfo.getUserGuid());
                        data.addProperty("ViewUserGuid", viewUserGuid);
                        JsonObject result = ContactPhotoUtils.request(data,
                                "Address_GetUserDetail_V6");
                        // Only a result passing checkResult is read; a UserArea without UserInfo
                        // also leaves success false.
                        if (ContactPhotoUtils.checkResult(result, false, AppUtil.getApplicationContext())) {
                            JsonObject userArea = result.getAsJsonObject("UserArea");
                            if (userArea.has("UserInfo")) {
                                MOAUserModel user = (MOAUserModel) JsonUtil.fromJson(userArea.getAsJsonObject("UserInfo"), MOAUserModel.class);
                                //保存到本地数据库
                                saveUser(user);
                                success = true;
                            }
                        }
                    }
                }
            }
        }
        return success;
    }

    /**
     * Writes each listed field of the model into one new MOA_User row; SQLiteDatabase.insert
     * reports a failed insert by returning -1 rather than throwing, and that result is not
     * checked, so syncUserById still returns true.
     */
    private static void saveUser(MOAUserModel user) {
        //保存用户到本地数据库
        SQLiteDatabase mDatabase = AppDbHelper.getInstance().getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("UserGuid", user.UserGuid);
        values.put("LoginID", user.LoginID);
        values.put("DisplayName", user.DisplayName);
        values.put("OUGuid", user.OUGuid);
        values.put("OrderNumber", user.OrderNumber);
        values.put("Title", user.Title);
        values.put("TelephoneOffice", user.TelephoneOffice);
        values.put("TelephoneHome", user.TelephoneHome);
        values.put("Mobile", user.Mobile);
        values.put("Email", user.Email);
        values.put("Sex", user.Sex);
        values.put("Fax", user.Fax);
        values.put("PostalAddress", user.PostalAddress);
        values.put("PostalCode", user.PostalCode);
        values.put("PhotoUrl", user.PhotoUrl);
        values.put("Description", user.Description);
        values.put("ShortMobile", user.ShortMobile);
        values.put("QQNumber", user.QQNumber);
        values.put("NTXExtNumber", user.NTXExtNumber);
        try {
            // The pinyin initials are recomputed from DisplayName, overwriting the value on the
            // passed model, and fall back to an empty string if the conversion throws.
            user.NamePYShou = PinyinUtil.toPinyinShort(user.DisplayName);
        } catch (Exception e) {
            user.NamePYShou = "";
        }
        values.put("NamePYShou", user.NamePYShou);
        values.put("SequenceId", user.SequenceId);
        values.put("Mark", user.Mark);
        //数据库存储
        mDatabase.insert("MOA_User", null, values);

    }
}
