package com.quaralia.mobileim.action;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.data.AppDbHelper;
import com.quaralia.frame.core.task.SearchCallbacks;
import com.quaralia.frame.service.FrmMqttService;
import com.quaralia.mobileim.sync.GroupRoomSyncTask;
import com.quaralia.mobileoa.actys.MOABaseActivity;
import com.quaralia.mobileoa.utils.MOABaseInfo;

/**
 * 通讯录同步后同步即时通讯数据(本人SequenceId、群组、讨论组)
 */
public class IMSyncAction {

    public static void sync(final MOABaseActivity activity) {
        // 登录未写入SequenceId时从通讯录中本人的记录取
        if (TextUtils.isEmpty(ConfigStore.getValue("MOAConfigKeys_SequenceId"))) {
            Cursor c = AppDbHelper.getInstance().getWritableDatabase().query("MOA_User", new String[]{"SequenceId"},
                    "UserGuid=?", new String[]{MOABaseInfo.getUserGuid()}, null, null, null, "1");
            if (c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                ConfigStore.setValue("MOAConfigKeys_SequenceId", c.getString(0));
            }
            c.close();
        }
        GroupRoomSyncTask task = new GroupRoomSyncTask();
        task.refreshHandler = new SearchCallbacks.SearchListener() {
            @Override
            public void refresh(Object result) {
                Log.i("IM", "群组同步:" + result);
                FrmMqttService.start(activity);
            }
        };
        task.start();
    }
}
