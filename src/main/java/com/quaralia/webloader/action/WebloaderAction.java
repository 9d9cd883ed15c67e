/*
 * Holds the shared extra keys and bridge constants of the web loader, plus helpers that move data
 * between JSON, intents and an EJSModel. getLocalPageClass limits the native classes a page may
 * open by name to LOCAL_PAGES. getEJSModel reads a page's display options out of its launch
 * intent. putIntentExtra copies JSON fields into an intent with their types kept.
 */
package com.quaralia.webloader.action;

import android.content.Intent;
import android.text.TextUtils;

import com.quaralia.webloader.model.EJSModel;
import com.quaralia.webloader.view.VideoPlayActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebloaderAction {
	public static final String CUSTOMBRIDGE_API_NAME = "custom_epoint_bridge";
	public static final String PAGE_URL = "PAGE_URL";
	public static final String PAGE_TITLE = "PAGE_TITLE";
	/**
	 * Accepted input types for picking content, each paired with the display title that follows
	 * it.
	 */
	public static final String ACCEPT_CAMERA = "camera";
	public static final String ACCEPT_CAMERA_TITLE = "拍照";
	public static final String ACCEPT_FILE = "file";
	public static final String ACCEPT_FILE_TITLE = "文件";
	public static final String ACCEPT_IMAGE = "image";
	public static final String ACCEPT_IMAGE_TITLE = "相册";

	public static final String EJS_SCHEME = "EpointJSBridge";
	public static final String BRIDGE_API_NAME = "epoint_bridge";

	public static final String RESULT_DATA = "resultData";

	/** 页面可按类名打开的本地页面（ejs.intentLocal、openLocal）：附件上传、视频播放 */
	public static final List<String> LOCAL_PAGES = Arrays.asList("com.quaralia.xzrd.actys.AttachmentUpload_Activity",
			VideoPlayActivity.class.getName());

	/**
	 * 页面按类名要打开的本地页面；不在 LOCAL_PAGES 里的同找不到类
	 */
	public static Class<?> getLocalPageClass(String className) throws ClassNotFoundException {
		// The list check comes before Class.forName, so a name outside LOCAL_PAGES is rejected
		// with the name as the message even if the class exists.
		if (!LOCAL_PAGES.contains(className))
			throw new ClassNotFoundException(className);
		return Class.forName(className);
	}

	/**
	 * A null intent gives a default EJSModel. orientation falls back to "1", and the title falls
	 * back to the viewtitle extra when PAGE_TITLE is missing or empty.
	 */
	public static EJSModel getEJSModel(Intent intent) {
		EJSModel model = new EJSModel();
		if (intent != null) {
			model.customAPIPath = intent.getStringExtra("customAPIPath");
			model.nbRightText =intent.getStringExtra("nbRightText");
			model.nbRightImage =  intent.getStringExtra("nbRightImage");
			model.pageUrl = intent.getStringExtra(WebloaderAction.PAGE_URL);
			model.orientation = intent.getStringExtra("orientation");
			if (TextUtils.isEmpty(model.orientation)) {
				model.orientation = "1";
			}
			model.pageTitle = intent.getStringExtra(WebloaderAction.PAGE_TITLE);
			if (TextUtils.isEmpty(model.pageTitle)) {
				model.pageTitle = intent.getStringExtra("viewtitle");
			}
			// The string reads above just return null without extras, but the flag reads below
			// need the Bundle; an intent without extras keeps every flag at the model's default.
			if (intent.getExtras() == null)
				return model;
			// Each flag accepts a Boolean extra or a String parsed by Boolean.valueOf, which is
			// true only for "true" ignoring case: "TRUE" gives true, "1" or "yes" gives false. Any
			// other type, or no extra, leaves the field unchanged. This accepts the string extras
			// from EJSobj.intentLocal as well as the boolean extras from intent.
			Object obj = intent.getExtras().get("showSearchBar");
			if (obj instanceof Boolean) {
				model.showSearchBar = (Boolean) obj;
			} else if (obj instanceof String) {
				model.showSearchBar = Boolean.valueOf(String.valueOf(obj));
			}
			obj = intent.getExtras().get("isListenerNBBack");
			if (obj instanceof Boolean) {
				model.isListenerNBBack = (Boolean) obj;
			} else if (obj instanceof String) {
				model.isListenerNBBack = Boolean.valueOf(String.valueOf(obj));
			}
			obj = intent.getExtras().get("isListenerSysBack");
			if (obj instanceof Boolean) {
				model.isListenerSysBack = (Boolean) obj;
			} else if (obj instanceof String) {
				model.isListenerSysBack = Boolean.valueOf(String.valueOf(obj));
			}

			obj = intent.getExtras().get("showNavigation");
			if (obj instanceof Boolean) {
				model.showNavigation = (Boolean) obj;
			} else if (obj instanceof String) {
				model.showNavigation = Boolean.valueOf(String.valueOf(obj));
			}

			obj = intent.getExtras().get("showBackButton");
			if (obj instanceof Boolean) {
				model.showBackButton = (Boolean) obj;
			} else if (obj instanceof String) {
				model.showBackButton = Boolean.valueOf(String.valueOf(obj));
			}

			obj = intent.getExtras().get("showLoadProgress");
			if (obj instanceof Boolean) {
				model.showLoadProgress = (Boolean) obj;
			} else if (obj instanceof String) {
				model.showLoadProgress = Boolean.valueOf(String.valueOf(obj));
			}

			obj = intent.getExtras().get("autoHideLoading");
			if (obj instanceof Boolean) {
				model.autoHideLoading = (Boolean) obj;
			} else if (obj instanceof String) {
				model.autoHideLoading = Boolean.valueOf(String.valueOf(obj));
			}
			obj = intent.getExtras().get("hrefEnable");
			if (obj instanceof Boolean) {
				model.hrefEnable = (Boolean) obj;
			} else if (obj instanceof String) {
				model.hrefEnable = Boolean.valueOf(String.valueOf(obj));
			}
		}
		return model;
	}

	/**
	 * 设定Intent里Extra的键值对
	 */
	public static Intent putIntentExtra(JSONObject json, Intent intent) {
		// Returns null rather than the intent when either argument is null, so callers must check
		// the result.
		if (null == json || null == intent) {
			return null;
		}
		try {
			Iterator<String> iterator = json.keys();
			while (iterator.hasNext()) {
				String jsonKey = iterator.next();
				Object jsonValue = json.get(jsonKey);

				// org.json yields Long for integers beyond int range, so those are skipped along
				// with nested objects, arrays and JSON null. For example, {"a":1,"b":2.5,"c":[1]}
				// puts int a and double b only.
				if (jsonValue instanceof Boolean)
					intent.putExtra(jsonKey, (Boolean) jsonValue);
				else if (jsonValue instanceof String) {
					intent.putExtra(jsonKey, jsonValue.toString());
				} else if (jsonValue instanceof Integer) {
					intent.putExtra(jsonKey, (Integer) jsonValue);
				} else if (jsonValue instanceof Double) {
					intent.putExtra(jsonKey, (Double) jsonValue);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return intent;
	}
}
