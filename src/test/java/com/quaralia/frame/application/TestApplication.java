package com.quaralia.frame.application;

import com.quaralia.easeim.DemoHelper;
import com.quaralia.frame.core.app.EpointBaseApplication;
import com.quaralia.frame.core.controls.model.TabModel;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.support.ImEventForwarder;
import com.quaralia.frame.support.StorageSetup;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileim.manager.ImManager;
import com.quaralia.mobileoa.frgs.FrmMainTabbarFragment;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.iflytek.cloud.SpeechUtility;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Properties;

import stubserver.OaServer;

/**
 * The Application of every run and test. FrmApplication's signature check stays as it is: under
 * Robolectric the package has no signing certificate, so the check would end the process. This
 * class begins behind it and does what EpointBaseApplication and FrmApplication do once the check
 * has passed, with the server setting pointed at the OA server stand-in and the MQTT broker that
 * run on 127.0.0.1 for the whole test JVM.
 */
public class TestApplication extends FrmApplication {

    public static OaServer server;
    public static int brokerPort;
    private static Server broker;

    @Override
    public void onCreate() {
        startServers();
        resetStatics();
        EpointBaseApplication.initializeInstance(this);
        ConfigStore.setValue("MOAConfigKeys_ip", server.hostPort());
        ConfigStore.setValue("MOAConfigKeys_MqttPort", String.valueOf(brokerPort));

        ThemeManager.applyDefaultTheme();
        StorageSetup.createDefaultDirs();
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5000, 30000))
                .build());
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");
        ImManager.getInstance().setEventListener(new ImEventForwarder());
        if (MOABaseInfo.isWxxEnable() == 1) {
            ImManager.getInstance().start();
        } else if (MOABaseInfo.isWxxEnable() == 2) {
            DemoHelper.getInstance().init(this);
        }
    }

    static synchronized void startServers() {
        if (server != null) {
            return;
        }
        try {
            ServerSocket free = new ServerSocket(0);
            brokerPort = free.getLocalPort();
            free.close();
            Properties p = new Properties();
            p.setProperty("host", "127.0.0.1");
            p.setProperty("port", String.valueOf(brokerPort));
            p.setProperty("websocket_port", "disabled");
            p.setProperty("allow_anonymous", "true");
            p.setProperty("persistence_enabled", "false");
            broker = new Server();
            broker.startServer(new MemoryConfig(p));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        server = OaServer.start(0).routeMqtt(brokerPort);
    }

    /** Each test gets a new Application; static state of the last one is let go. */
    static void resetStatics() {
        try {
            Field instance = EpointBaseApplication.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // each test has new files folders; the support library's FileProvider keeps the last one's roots
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
            // the tab fragments are static: each new main screen gets new ones
            FrmMainTabbarFragment.index = 1;
            for (TabModel model : FrmMainTabbarFragment.tabModels) {
                model.fragment = model.fragment.getClass().newInstance();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
