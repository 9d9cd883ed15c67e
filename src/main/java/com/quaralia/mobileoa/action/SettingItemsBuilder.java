/*
 * Builds the ordered list of rows for the settings screen. Each row pairs a label with a click
 * listener that keeps a reference back to this builder to reach its activity. The list is rebuilt
 * on each call, so config values are read afresh every time.
 */
package com.quaralia.mobileoa.action;

import android.app.Activity;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.model.SetItem;

import java.util.ArrayList;
import java.util.List;

public class SettingItemsBuilder {
    /**
     * Package-private so the row listeners in this package can start activities from it or cast
     * it.
     */
    Activity activity;
    public SettingItemsBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Items appear in the order they are added. The list has at most nine entries.
     */
    public List<SetItem> buildSettingItems() {
        List<SetItem> items = new ArrayList<>();

        SetItem messagePushItem = new SetItem("消息推送", null,new MessagePushClickListener(this));
        items.add(messagePushItem);
        items.add(new SetItem("主题设置", null,new ThemeSetClickListener(this)));
        SetItem securityItem = new SetItem("安全设置", null,new SecuritySettingClickListener(this));
        items.add(securityItem);
        SetItem syncItem = new SetItem("数据同步", null,new SyncDataClickListener(this));
        // The sync row is always built but is listed only when the config value under
        // MOA_KEY_ISRenDa is exactly "1", so the list holds seven or eight rows.
        syncItem.tips = ConfigStore.getConfigValue("Key_Syn_Time");
        if (ConfigStore.getConfigValue("MOA_KEY_ISRenDa").equals("1")) {
            items.add(syncItem);
        }
        SetItem feedbackItem = new SetItem("意见反馈", null,new FeedbackClickListener(this));
        items.add(feedbackItem);

        items.add(new SetItem("附件管理", null,new AttachManagerClickListener(this)));

        SetItem updateItem =  new SetItem("软件更新", null,new SoftwareUpdateClickListener(this));
        // The update row's tip is "V" followed by the installed version name.
        updateItem.tips = "当前版本V" + com.quaralia.frame.core.util.DeviceUtil.getVersionName(activity);
        items.add(updateItem);

        SetItem aboutItem =  new SetItem("关于", null,new AboutClickListener(this));
        items.add(aboutItem);
        return items;
    }
}
