/*
 * Shows the user's visible app list in a grid and opens the tapped entry: an in-app screen by
 * class name for types "1" and "2", or an installed external package for type "3", with a download
 * offered when that package is missing. The list is read from AppInfoDao when the fragment is
 * created. An AppConfigLoadTask then reports back through refresh(1, ...), and a true result
 * reloads the list. Each onResume rebuilds the nav bar with a round user photo, reloads the list
 * on every resume after the first, and creates a MessageAlertAction. That action's count replies
 * return through refresh with codes 196608 and 196609, whose callbacks use the notificationAction
 * field set there.
 */
package com.quaralia.mobileoa.frgs;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.AppUtil;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.task.CallbackHolder;
import com.quaralia.frame.core.controls.GridPopupWindow;
import com.quaralia.frame.core.controls.IconClickListener;
import com.quaralia.frame.core.http.DownloadDialog;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.core.utils.PackageUtil;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ServiceConfig;
import com.quaralia.mobileim.db.ChatDataStore;
import com.quaralia.mobileim.db.IMDatabaseHelper;
import com.quaralia.mobileoa.action.AppInfoDao;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.action.MessageAlertAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailEditActivity;
import com.quaralia.mobileoa.actys.MOAMainActivity;
import com.quaralia.mobileoa.actys.MOAScheduleEditActivity;
import com.quaralia.mobileoa.adapter.AppGridAdapter;
import com.quaralia.mobileoa.model.MOAAppConfigModel;
import com.quaralia.mobileoa.task.AppConfigLoadTask;
import com.quaralia.mobileoa.utils.MOABaseInfo;
import com.quaralia.webloader.BaseWebLoader;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 主界面应用程序列表
 *
 */
public class FrmMainAppFragment extends MOABaseFragment implements AdapterView.OnItemClickListener, CallbackHolder.RefreshListener {
    /**
     * Public so the shown list can be swapped elsewhere; refresh and onResume replace its appList
     * field and then call notifyDataSetChanged.
     */
    public AppGridAdapter adapter;
    private GridView gv;
    /**
     * Stays false until the first onResume completes, so that first resume does not reload the
     * list that onActivityCreated has just read.
     */
    private boolean hasResumed;

    /**
     * Replaced on every onResume; the 196608 and 196609 branches of refresh dereference it, so
     * they assume onResume has already run.
     */
    MessageAlertAction notificationAction;
    ImageLoader imageLoader;

    /**
     * Screen size in pixels, set in onActivityCreated, used as the fallback target size when the
     * photo-failure listener builds a memory-cache key.
     */
    int width;
    int height;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        imageLoader = ImageLoader.getInstance();

        // The adapter is built before the config task starts, so the refresh(1, ...) callback
        // always has an adapter to update even if it arrives early.
        adapter = new AppGridAdapter(AppInfoDao.loadVisibleAppList(), getContext());
        setLayout(R.layout.frm_mainlayout);
        loadAppConfig();
        gv = (GridView) findViewById(R.id.gv);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(this);

        // Sets the badge only when isWxxEnable() is 1 and the IM database is open; it goes through
        // the static tab bar fragment, so that fragment's onCreateView must already have run. The
        // badge position comes from needWXX() and the unread count is passed as text, e.g. 7
        // becomes "7".
        if (MOABaseInfo.isWxxEnable() == 1 && IMDatabaseHelper.getInstance() != null) {
            FrmMainTabbarFragment.mainTabbarFragment.changeTips(MOABaseInfo.needWXX(),
                    ChatDataStore.getUnreadCount() + "");
        }


        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        width = dm.widthPixels;
        height = dm.heightPixels;

    }

    /**
     * Each call starts a fresh task; request code 1 is what routes its result to the first branch
     * of refresh.
     */
    public void loadAppConfig() {
        // 加载结果通过 refresh(1, ...) 返回
        AppConfigLoadTask task = new AppConfigLoadTask(1, this);
        task.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position indexes adapter.appList directly, so it must be the same list the grid
            // is drawing. Any exception here, such as a null type, malformed params JSON, an
            // unknown class or an encoding error, is caught at the end and only printed, so the
            // tap does nothing.
            MOAAppConfigModel config = adapter.appList.get(position);
            if (config.type.equals("1") || config.type.equals("2")) {
                // A blank class name makes a type 1 or 2 entry do nothing when tapped.
                if (config.className.trim().length() != 0) {
                    Intent intent = new Intent();
                    // params is parsed as a JSON object and each key becomes a string extra
                    // holding its value's toString(), e.g. {"mode":5} gives the extra mode="5".
                    if (!TextUtils.isEmpty(config.params)) {
                        JSONObject jso = new JSONObject(config.params);
                        for (Iterator<String> iterator = jso.keys(); iterator.hasNext(); ) {
                            String key = iterator.next();
                            String val = jso.get(key).toString();
                            // 网页模块的地址附加当前用户信息
                            if (BaseWebLoader.class.getName().equals(config.className.trim()) && key.equals("PAGE_URL")) {
                                // Picks the joiner so the query stays valid: "list.aspx" becomes
                                // "list.aspx?UserGuid=…", and "list.aspx?id=3" becomes
                                // "list.aspx?id=3&UserGuid=…". The display name and login id are
                                // UTF-8 URL-encoded; the GUID is appended as it is.
                                String separator = val.contains("?") ? "&" : "?";
                                String tempurl = val + separator + "UserGuid="
                                        + MOABaseInfo.getUserGuid();
                                tempurl += "&UserName=" + URLEncoder.encode(MOABaseInfo.getUserDisplayName(), "UTF-8");
                                tempurl += "&LoginID=" + URLEncoder.encode(MOABaseInfo.getUserLoginId(), "UTF-8");
                                val = tempurl;
                            }
                            intent.putExtra(key, val);
                        }
                    }
                    Class<?> clz = Class.forName(config.className);
                    intent.setClass(getActivity(), clz);
                    // Added after the params loop, so it overwrites any "viewtitle" key that came
                    // from params.
                    intent.putExtra("viewtitle", config.moduleName);
                    getActivity().startActivity(intent);
                }
                //扩展application，直接启动
            } else if (config.type.equals("3")) {
                // Type "3" launches the external app through an explicit component;
                // FLAG_ACTIVITY_NEW_TASK starts it in its own task. Any type other than "1", "2"
                // or "3" is ignored.
                if (PackageUtil.isInstalled(getActivity(), config.packageName)) {// 已安装
                    ComponentName componentName = new ComponentName(config.packageName,
                            config.className);
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);// 跳转
                } else {// 未安装
                    // Copied into a final local so the dialog's click listener can read it.
                    final String appUrl = config.appUrl;
                    StatusDialogHelper.show(getActivity(), "下载应用", "是否下载" + appUrl + "?", true,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 由配置文件地址得出应用的下载地址
                                    String url = MOABaseInfo.getAppConfigUrl().replace(
                                            "androidphone.xml", "app/" + appUrl);
                                    // The file keeps the appUrl name under the apps folder of the
                                    // app storage path. The URL above swaps "androidphone.xml" for
                                    // "app/" + appUrl, e.g. ".../androidphone.xml" becomes
                                    // ".../app/x.apk"; if the config URL lacks that name it is
                                    // left unchanged.
                                    String savePath = AppUtil.getStoragePath() + "/apps/" + appUrl;

                                    DownloadDialog task = new DownloadDialog(getActivity(), url,
                                            savePath);
                                    task.start();
                                }
                            }, null);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /* 设置导航栏 */
    @Override
    public void onNBBack() {
        // 显示主菜单
        if (getActivity() instanceof MOAMainActivity)
            ((MOAMainActivity) getActivity()).displayLeftMenu();

    }

    /**
     * The popup is built only on the first press and kept in popupWindow; later presses just
     * toggle it between shown and hidden.
     */
    @Override
    public void onNBRight() {
        int icons[];
        String titles[];
        if (popupWindow == null) {
            titles = new String[]{"写邮件", "创建日程"};
            icons = new int[]{R.drawable.moa_email_add_btn, R.drawable.moa_add_schedule_btn};
            popupWindow = new GridPopupWindow(getActivity(), getNbBar().nbRight, titles, icons,
                    new IconClickListener() {

                        @Override
                        public void iconClick(int index) {
                            Intent intent = new Intent();
                            // Indexes follow the order of titles and icons above; any other index
                            // does nothing.
                            switch (index) {
                                case 0:
                                    // 写邮件
                                    intent.setClass(getContext(), MOAMailEditActivity.class);
                                    intent.putExtra("viewtitle", "写邮件");
                                    startActivity(intent);
                                    break;
                                case 1:
                                    intent.setClass(getContext(), MOAScheduleEditActivity.class);
                                    intent.putExtra("viewtitle", "添加日程");
                                    startActivity(intent);
                                    break;
                            }
                        }
                    });
            popupWindow.setColumnCount(2);
        }
        popupWindow.toggle();
    }

    /**
     * Code 1 comes from AppConfigLoadTask and needs a non-null Boolean; only true reloads the
     * grid. Codes 196608 and 196609 carry a JsonObject reply and need a host activity that is a
     * BaseActivity.
     */
    @Override
    public void refresh(int what, Object data) {
        if (what == 1) {
            Boolean bData = (Boolean) data;
            if (bData.booleanValue()) {
                adapter.appList = AppInfoDao.loadVisibleAppList();
                adapter.notifyDataSetChanged();
            }
        } else if (what == 196608) {
            // On success the tab counts are updated from the reply and the grid is redrawn. An
            // empty reply shows a timeout toast, and a failure shows a server-error toast.
            ResponseHandler handler = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) data, new ResponseHandler.BusinessOkCallback() {

                @Override
                public void deal() {
                    notificationAction.updateTabCounts((JsonObject) data);
                    adapter.notifyDataSetChanged();
                }
            }, null, new ResponseHandler.NoDataCallback() {

                @Override
                public void deal() {
                    StatusDialogHelper.showToast(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.FailCallback() {

                @Override
                public void deal() {
                    StatusDialogHelper.showToast(getContext(), "服务器请求失败");
                }
            });

            handler.handleResponse();
        } else if (what == 196609) {
            // Same handling as above, but a success updates only the system alert, so the grid is
            // not redrawn.
            ResponseHandler handler = new ResponseHandler((BaseActivity) getActivity(), (JsonObject) data, new ResponseHandler.BusinessOkCallback() {

                @Override
                public void deal() {
                    notificationAction.updateSysAlert((JsonObject) data);

                }
            }, null, new ResponseHandler.NoDataCallback() {

                @Override
                public void deal() {
                    StatusDialogHelper.showToast(getContext(), "网络请求超时");
                }
            }, new ResponseHandler.FailCallback() {

                @Override
                public void deal() {
                    StatusDialogHelper.showToast(getContext(), "服务器请求失败");
                }
            });

            handler.handleResponse();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The nav bar is set up again on every resume: app name as title, back button hidden, bulb
        // icon on the right.
        getNbBar().setNBTitle(getString(R.string.app_name));
        getNbBar().nbBack.setVisibility(View.GONE);
        getNbBar().nbRight.setImageResource(R.drawable.frm_nav_bulb);
        getNbBar().nbRight.setVisibility(View.VISIBLE);

        // 导航栏显示头像
        FrameLayout title = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.frm_nav_photo, null);
        RoundedImageView img = (RoundedImageView) title.findViewById(R.id.icoPhoto);
        // Tapping the photo acts like the back button, which opens the left menu when the host is
        // MOAMainActivity.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNBBack();
            }
        });

        // When loading fails, the listener puts the default head image into the memory cache under
        // the key the loader would compute for this view and URI. Later displays of the same URL
        // then hit the cache instead of downloading again. The key's size comes from the view,
        // with the screen size as the upper bound.
        imageLoader.displayImage(ContactPhotoUtils.getUserPhotoUrl(), img, ServiceConfig.buildImageOptions(R.drawable.img_man_head_bg), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ImageView imageView = (ImageView) view;
                ImageViewAware imageViewAware = new ImageViewAware(imageView);

                ImageSize imageSize = new ImageSize(width, height);
                String memoryCacheKey = MemoryCacheUtils.generateKey(imageUri, ImageSizeUtils.defineTargetSizeForView(imageViewAware, imageSize));
                // Only fills the cache when nothing is stored under that key yet, so a bitmap that
                // is already cached is kept.
                if (imageLoader.getMemoryCache().get(memoryCacheKey) == null) {
                    //图片加载失败,保存默认图片到缓存，避免重新下载
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_man_head_bg);
                    imageLoader.getMemoryCache().put(memoryCacheKey, bitmap);
                }

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
        // Cleared first so repeated resumes do not stack several photo views.
        getNbBar().navLeftCustom.removeAllViews();
        getNbBar().navLeftCustom.addView(title);
        getNbBar().navLeftCustom.setVisibility(View.VISIBLE);

        // Skipped on the first resume because onActivityCreated has just read the list.
        if (hasResumed) {
            adapter.appList = AppInfoDao.loadVisibleAppList();
            adapter.notifyDataSetChanged();
        }

        hasResumed = true;
        // A new action is made on every resume; its count replies come back through refresh with
        // codes 196608 and 196609.
        notificationAction = new MessageAlertAction(this);
        notificationAction.refreshMessageCounts();
    }
}
