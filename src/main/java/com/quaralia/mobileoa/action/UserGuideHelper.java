/*
 * Keeps a per-module user-guide flag in config and merges those flags into the app list. Each key
 * is the stored user guid value followed by the module id.
 */
package com.quaralia.mobileoa.action;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.mobileoa.model.MOAAppConfigModel;

import java.util.List;

/**
 * 用户引导动作类
 *
 */
public class UserGuideHelper {
    /**
     * 从数据库中初始化用户引导项
     */
    public static void initUserGuides() {
        List<MOAAppConfigModel> apps = AppInfoDao.loadAppList();
        String userGuid = ConfigStore.getConfigValue("MOA_KEY_UserGuid");
        for (MOAAppConfigModel model : apps) {
            String currentKey = userGuid + model.moduleId;
            String keyCache = ConfigStore.getConfigValue(currentKey);
            // Only keys with no value are set to "1", so a module already switched to "0" keeps
            // that choice.
            if (keyCache.equals("")) {
                ConfigStore.setConfigValue(currentKey, "1");
            }
        }
    }

    public static List<MOAAppConfigModel> getUserGuideConfigs() {
        List<MOAAppConfigModel> configs = AppInfoDao.loadAppList();
        for (int i = 0; i < configs.size(); i++) {
            MOAAppConfigModel model = configs.get(i);
            if (ConfigStore.getConfigValue(ConfigStore.getConfigValue("MOA_KEY_UserGuid") + model.moduleId).equals("1")) {
                model.configValue = "1";
            } else {
                model.configValue = "0";
            }
            configs.set(i, model);
        }
        // The last loaded entry is dropped from the result, so this expects at least one app in
        // the list.
        configs.remove(configs.size() - 1);
        return configs;
    }

    public static void setUserGuide(String moduleId, boolean doFlag) {
        // true stores "1" and false stores "0", under the same key shape the other methods read.
        ConfigStore.setConfigValue(ConfigStore.getConfigValue("MOA_KEY_UserGuid") + moduleId, doFlag ? "1" : "0");
    }
}
