/*
 * Exposes methods that page JavaScript calls through the WebView bridge to drive the hosting
 * fragment and its activity: the navigation title and back button, the progress indicator, toasts,
 * page reload, closing with or without a result, and opening further pages. Bridge calls arrive on
 * a WebView thread, so most methods post their work to mHandler and run it later on that handler's
 * thread. getToken, getConfigValue and setResumeReload instead run directly on the calling thread.
 * The page-opening methods turn a JSON string into intent extras and start either BaseWebLoader or
 * a class allowed by WebloaderAction.getLocalPageClass.
 */
package com.quaralia.webloader.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.mobileoa.action.ContactPhotoUtils;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.webloader.BaseWebLoader;
import com.quaralia.webloader.view.EJSFragment;

import java.util.Iterator;

import org.json.JSONObject;

@Deprecated
public class EJSobj {
	MOABaseFragment fragment;
	WebView wv;
	/**
	 * Bound to the looper of the thread that runs the constructor, so posted view work runs there;
	 * construction therefore belongs on the UI thread.
	 */
	private Handler mHandler;

	public EJSobj(MOABaseFragment fragment, WebView wv) {
		this.fragment = fragment;
		mHandler = new Handler();
		this.wv = wv;
	}

	@JavascriptInterface
	public void setNaigationTitle(final String title) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				fragment.getNbBar().setNBTitle(title);
			}
		});
	}

	/**
	 * Opens a BaseWebLoader page with url and title, then copies each field of jsonStr into the
	 * intent: Boolean, String, Integer and Double keep their type and other value types are
	 * skipped. For example, {"finishAfterOpen":true,"id":5} adds both extras, starts the page,
	 * then finishes the current activity.
	 */
	@JavascriptInterface
	public void intent(final String url, final String title, final String jsonStr) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Boolean finishAfterOpen = false;
				Intent intent = new Intent(fragment.getActivity(), BaseWebLoader.class);
				intent.putExtra(WebloaderAction.PAGE_URL, url);
				intent.putExtra(WebloaderAction.PAGE_TITLE, title);
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject obj = new JSONObject(jsonStr);
						Iterator<String> iterator = obj.keys();
						while (iterator.hasNext()) {
							String jsonKey = iterator.next();
							Object jsonValue = obj.get(jsonKey);
							if (jsonValue instanceof Boolean)
								intent.putExtra(jsonKey, (Boolean) jsonValue);
							else if (jsonValue instanceof String) {
								intent.putExtra(jsonKey, jsonValue.toString());
							} else if (jsonValue instanceof Integer) {
								intent.putExtra(jsonKey, (Integer) jsonValue);
							} else if (jsonValue instanceof Double) {
								intent.putExtra(jsonKey, (Double) jsonValue);
							}
							// getBoolean also accepts the strings "true" and "false" ignoring
							// case. Any other value throws, which ends the loop so later keys are
							// not copied, though the page still opens.
							if (jsonKey.equals("finishAfterOpen")) {
								finishAfterOpen = obj.getBoolean("finishAfterOpen");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fragment.getActivity().startActivity(intent);
				if (finishAfterOpen) {
					fragment.getActivity().finish();
				}
			}
		});

	}

	/**
	 * Same as the three-argument intent, but starts the page for a result that comes back to the
	 * host activity under requestCode.
	 */
	@JavascriptInterface
	public void intent(final String url, final String title, final String jsonStr, final int requestCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Boolean finishAfterOpen = false;
				Intent intent = new Intent(fragment.getActivity(), BaseWebLoader.class);
				intent.putExtra(WebloaderAction.PAGE_URL, url);
				intent.putExtra(WebloaderAction.PAGE_TITLE, title);
				if (!TextUtils.isEmpty(jsonStr)) {
					try {
						JSONObject obj = new JSONObject(jsonStr);
						Iterator<String> iterator = obj.keys();
						while (iterator.hasNext()) {
							String jsonKey = iterator.next();
							Object jsonValue = obj.get(jsonKey);
							if (jsonValue instanceof Boolean)
								intent.putExtra(jsonKey, (Boolean) jsonValue);
							else if (jsonValue instanceof String) {
								intent.putExtra(jsonKey, jsonValue.toString());
							} else if (jsonValue instanceof Integer) {
								intent.putExtra(jsonKey, (Integer) jsonValue);
							} else if (jsonValue instanceof Double) {
								intent.putExtra(jsonKey, (Double) jsonValue);
							}
							if (jsonKey.equals("finishAfterOpen")) {
								finishAfterOpen = obj.getBoolean("finishAfterOpen");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				fragment.getActivity().startActivityForResult(intent, requestCode);
				if (finishAfterOpen) {
					fragment.getActivity().finish();
				}
			}
		});
	}

	/**
	 * Unlike intent, every JSON value is stored as its string form, so true arrives as the extra
	 * "true". A name outside WebloaderAction.LOCAL_PAGES, an unloadable class or bad JSON is
	 * caught and its message shown as a toast.
	 */
	@JavascriptInterface
	public void intentLocal(final String activityName, final String jsonStr, final int requestCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Class cls = WebloaderAction.getLocalPageClass(activityName);
					Intent intent = new Intent(fragment.getActivity(), cls);
					if (!TextUtils.isEmpty(jsonStr)) {
						JSONObject obj = new JSONObject(jsonStr);
						Iterator<String> iterator = obj.keys();
						while (iterator.hasNext()) {
							String jsonKey = iterator.next();
							Object jsonValue = obj.get(jsonKey);
							intent.putExtra(jsonKey, jsonValue.toString());
						}
					}
					fragment.getActivity().startActivityForResult(intent, requestCode);
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}
			}
		});

	}

	/**
	 * Same as the requestCode variant, but starts the activity without waiting for a result.
	 */
	@JavascriptInterface
	public void intentLocal(final String activityName, final String jsonStr) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					Class cls = WebloaderAction.getLocalPageClass(activityName);
					Intent intent = new Intent(fragment.getActivity(), cls);
					if (!TextUtils.isEmpty(jsonStr)) {
						JSONObject obj = new JSONObject(jsonStr);
						Iterator<String> iterator = obj.keys();
						while (iterator.hasNext()) {
							String jsonKey = iterator.next();
							Object jsonValue = obj.get(jsonKey);
							intent.putExtra(jsonKey, jsonValue.toString());
						}
					}
					fragment.getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					toast(e.getMessage());
				}
			}
		});

	}

	/**
	 * Returns synchronously to the page on the bridge thread, without posting.
	 */
	@JavascriptInterface
	public String getToken() {
		return ContactPhotoUtils.getToken();
	}

	@JavascriptInterface
	public String getConfigValue(String key) {
		return ConfigStore.getConfigValue(key);
	}

	@JavascriptInterface
	public void close() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				fragment.getActivity().finish();
			}
		});
	}

	/**
	 * The result is set before finish, so the caller receives RESULT_OK with the raw jsonStr under
	 * RESULT_DATA.
	 */
	@JavascriptInterface
	public void close(final String jsonStr) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra(WebloaderAction.RESULT_DATA, jsonStr);
				fragment.getActivity().setResult(Activity.RESULT_OK, intent);
				fragment.getActivity().finish();
			}
		});
	}

	/**
	 * Posts the toast so it can be shown from the bridge thread; intentLocal's catch blocks also
	 * route errors through here.
	 */
	@JavascriptInterface
	public void toast(final String info) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				StatusDialogHelper.showToast(fragment.getActivity(), info);
			}
		});
	}

	@JavascriptInterface
	public void hideNavigationBackButton() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				fragment.getNbBar().nbBack.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Not posted: it only sets a flag on the fragment, which must be an EJSFragment or the cast
	 * throws ClassCastException.
	 */
	@JavascriptInterface
	public void setResumeReload() {
		((EJSFragment) fragment).setIsResumeRefreshPage(true);
	}

	@JavascriptInterface
	public void reloadPage() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				wv.reload();
			}
		});
	}

	/**
	 * hideProgress and showProgress only forward to the fragment, posted like the other view
	 * changes.
	 */
	@JavascriptInterface
	public void hideProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				fragment.hideProgress();
			}
		});
	}

	@JavascriptInterface
	public void showProgress() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				fragment.showProgress();
			}
		});
	}
}
