/*
 * Sets up process-wide services when the app starts. The parent onCreate runs first, so the global
 * Application instance exists before anything else. The app then checks its signing signature and
 * exits on a mismatch. It applies the theme, creates storage directories, configures the image
 * loader and installs the crash handler. It then initializes speech recognition and starts one of
 * two IM stacks, chosen by MOABaseInfo.isWxxEnable().
 */
package com.quaralia.frame.application;

import android.text.TextUtils;

import com.quaralia.easeim.DemoHelper;
import com.quaralia.frame.core.app.EpointBaseApplication;
import com.quaralia.frame.core.util.DeviceUtil;
import com.quaralia.frame.support.ImEventForwarder;
import com.quaralia.frame.support.StorageSetup;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileim.manager.ImManager;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

public class FrmApplication extends EpointBaseApplication {

    /**
     * Created with the application's construction but only becomes the default handler at the
     * setDefaultUncaughtExceptionHandler call below, so crashes before that point bypass it.
     */
    Thread.UncaughtExceptionHandler exceptionHandler = new CrashHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        String environment = "release";
        // environment is fixed to "release", so the signature comparison always runs; both sides
        // are lowercased, so hex letter case does not affect the match.
        if (environment.equals("release")) {
            // 签名校验不通过则退出
            if (!TextUtils.equals("4CA05DAF6CEC98CFE243A70E6B80EC87".toLowerCase(), DeviceUtil.getSignature(this).toLowerCase())) {
                System.exit(0);
            }
        }

        ThemeManager.applyDefaultTheme();
        StorageSetup.createDefaultDirs();

        // The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes. The downloader uses a 5000 ms
        // connect timeout and a 30000 ms read timeout. LIFO loads the most recently requested
        // image first.
        ImageLoaderConfiguration universalImageLoaderConfig = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5000, 30000))
                .build();
        ImageLoader.getInstance().init(universalImageLoaderConfig);
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");

        // Pushes on the MQTT connection (started after the directory sync in every mode) reach
        // the notification through this listener.
        ImManager.getInstance().setEventListener(new ImEventForwarder());
        // A value of 1 starts ImManager and 2 initializes DemoHelper; any other value starts
        // neither IM stack.
        if (MOABaseInfo.isWxxEnable() == 1) {
            ImManager.getInstance().start();
        } else if(MOABaseInfo.isWxxEnable() == 2)
        {
            DemoHelper.getInstance().init(this);
        }
    }
}
