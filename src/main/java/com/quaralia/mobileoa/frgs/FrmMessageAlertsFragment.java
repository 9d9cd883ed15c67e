/*
 * Shows the user's alert messages as HTML built here and loaded into a WebView, 15 per page.
 * MessageAlertAction sends the requests, and each reply comes back through refresh(what, obj).
 * Depending on the code, refresh renders a page, lowers the stored alert total and the tab badge
 * after a delete, stores a fresh total, or reloads page 1 when the newest alert has changed. Page
 * script calls back through the "moa" JavaScript interface to page, open a mail or delete. So
 * currentPage, maxPage, noRemindCount and data are shared between those callbacks and refresh.
 */
package com.quaralia.mobileoa.frgs;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.InjectView;

import com.quaralia.frame.R;
import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.storage.config.ConfigStore;
import com.quaralia.frame.core.task.CallbackHolder.RefreshListener;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.support.ResponseHandler;
import com.quaralia.frame.support.ResponseHandler.BusinessOkCallback;
import com.quaralia.frame.support.ResponseHandler.FailCallback;
import com.quaralia.frame.support.ResponseHandler.NoDataCallback;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.action.MessageAlertAction;
import com.quaralia.mobileoa.actys.MOABaseFragment;
import com.quaralia.mobileoa.actys.MOAMailDetailActivity;
import com.quaralia.mobileoa.model.MOAMessageInfoModel;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * 消息提醒模块
 */
public class FrmMessageAlertsFragment extends MOABaseFragment implements
		RefreshListener {

	@InjectView(R.id.moa_message_alert_webview)
	WebView webView;

	/**
	 * Kept as a string because it is sent straight to loadMessageDetail, and it is parsed back to
	 * an int in getMaxPage.
	 */
	String PageSize = "15"; // 每页显示信息数目
	int currentPage;
	/**
	 * Set by noReMind from the number of deleted guids, then subtracted from the stored alert
	 * total when the delete reply succeeds.
	 */
	int noRemindCount;
	boolean isWarn;
	boolean isCurrentFragment;

	ArrayList<MOAMessageInfoModel> data;
	MessageAlertAction notificationAction;
	/**
	 * Upper bound for nextPage, which stays at 1024 until the first page is rendered, because
	 * getHtmlContent then calls getMaxPage, and that call overwrites this field.
	 */
	int maxPage = 1024;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLayout(R.layout.moa_message_alert);
		webView.getSettings().setJavaScriptEnabled(true);
		// Uses cached resources whenever they exist, even stale ones, and goes to the network only
		// otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Exposes this fragment to page script as window.moa, which the pager links and msg.js use
		// to reach the @JavascriptInterface methods.
		webView.addJavascriptInterface(this, "moa");

		getNbBar().setNBTitle("消息提醒");
		getNbBar().nbBack.setVisibility(View.GONE);
		getNbBar().nbRight.setImageResource(R.drawable.never_remend_btn);
		getNbBar().nbRight.setVisibility(View.VISIBLE);
		notificationAction = new MessageAlertAction(this);

		// Page 1 is requested on every activity creation, and the reply is rendered in the 196610
		// branch of refresh.
		showProgress();
		currentPage = 1;

		/**
		 * 每次进入消息提醒界面都应该刷新消息数据
		 */

		notificationAction
				.loadMessageDetail(PageSize, String.valueOf(currentPage));

	}

	@Override
	public void onResume() {
		super.onResume();
		isCurrentFragment = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isCurrentFragment = false;
	}

	@JavascriptInterface
	public void noReMind(String list) {
		// The page passes guids joined by ";", so "a;b" gives two guids and noRemindCount becomes
		// 2.
		String[] mailGuids = list.split(";");
		noRemindCount = mailGuids.length;
		// JavaScript interface methods are invoked on a WebView background thread, so the loading
		// indicator must be posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLoading();
			}
		});
		notificationAction.deleteMessages(mailGuids);
	}

	@JavascriptInterface
	public void itemClick(String mailGuid) {

		Intent intent = new Intent(getContext(), MOAMailDetailActivity.class);
		intent.putExtra("MAILGUID", mailGuid);
		startActivity(intent);
	}

	@JavascriptInterface
	public void nextPage() {
		currentPage += 1;

		// With maxPage 3 and currentPage 3, the increment gives 4, which is clamped back to 3 with
		// a toast and no request.
		if (currentPage > maxPage) {// 最后一页
			currentPage = maxPage;
			StatusDialogHelper.toast(getContext(), "已经是最后一页");
		} else {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoading();
				}
			});
			notificationAction
					.loadMessageDetail(PageSize, String.valueOf(currentPage));
		}
	}

	@JavascriptInterface
	public void lastPage() {
		// From page 1 this gives 0, which is reset to 1 with a toast and no request.
		currentPage -= 1;
		if (currentPage < 1) {
			currentPage = 1;
			StatusDialogHelper.toast(getContext(), "已经是第一页");
		} else {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showLoading();
				}
			});
			notificationAction
					.loadMessageDetail(PageSize, String.valueOf(currentPage));
		}
	}

	@Override
	public void onNBRight() {
		// Flips isWarn and passes the new value to the page's showWarn function. showWarn is
		// defined in getHtmlContent and forwards to showPage from msg.js.
		if (isWarn) {
			isWarn = false;
			webView.loadUrl("javascript:showWarn(" + false + ")");
		} else {
			isWarn = true;
			webView.loadUrl("javascript:showWarn(" + true + ")");
		}

	}

	@Override
	public void onVisible() {
		// 获取提醒数目
		notificationAction.loadAlertNum();
		// Asks for the current alert count and marks every alert read each time the fragment
		// becomes visible.
		notificationAction.markAllRead();
	}

	/**
	 * 生成消息列表页面html
	 * 
	 * @param data
	 *            消息列表
	 * @return html
	 */
	String getHtmlContent(ArrayList<MOAMessageInfoModel> data) {
		// User-supplied text is passed through escapeHtml before it goes into the markup. The
		// Subject is escaped inside the feedback sentence as well.
		StringBuffer sb = new StringBuffer();
		sb.append("<html lang='zh-CN'><head><meta charset='UTF-8'><meta http-equiv='X-UA-Compatible' content='IE=Edge'><meta name='renderer' content='webkit'><meta content='width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0' name='viewport' /><title>消息中心-系统提醒</title><link rel='stylesheet' href='file:///android_asset/css/common.css'>"
				+ "<link rel='stylesheet' href='file:///android_asset/css/message.css'><script type='text/javascript' src='file:///android_asset/js/zepto.min.js'></script><script type='text/javascript' src='file:///android_asset/js/touch.js'></script></head><body><div class='message' id='msg-list'>");
		for (MOAMessageInfoModel item : data) {
			String feedback = "来自邮件《" + escapeHtml(item.Subject) + "》的反馈";
			sb.append("<div class='message'>");
			sb.append("<section class='message-block edit'>");
			// data-mailid holds the guid that the page script can pass to itemClick, and data-id
			// on the edit icon holds the InfoGuid used for selection.
			sb.append("<h3 class='message-title' data-mailid='" + escapeHtml(item.MailGuid)
					+ "'><a class='unread' ><i class='messtage-ticon'></i>");
			sb.append(escapeHtml(item.Content));
			sb.append("</a></h3>");
			sb.append("<p class='message-con'>" + feedback + "</p>");
			sb.append("<div class='message-note'><span class='message-from'>");
			sb.append(escapeHtml(item.DisplayName));
			sb.append("</span><i class='message-time'>");
			sb.append(escapeHtml(item.FeedBackTime));
			sb.append("</i></div>");
			sb.append("<div class='select-area'><span class='edit-icon' data-id='"
					+ escapeHtml(item.InfoGuid) + "'></span></div>");
			sb.append("</section>");
			sb.append("</div>");
		}
		sb.append(" <div class='mui-content-padded'>"
				+ "<ul class='mui-pager'>"
				+ "<li class='mui-previous'><a href='#' onclick='window.moa.lastPage();'>上一页</a></li>"
				+ "<li class='mui-pagination'><span class='mui-active'>"
				+ currentPage
				+ "</span>/"
				+ getMaxPage()
				+ "</li>"
				+ "<li class='mui-next'><a href='#' onclick='window.moa.nextPage();'>下一页</a></li>"
				+ "</ul></div>");
		sb.append("</div>");

		sb.append("<a href='#' class='noremind-btn hidden' id='noremind-btn'>不再提醒</a>");
		// Defines a global targetUrl before msg.js loads, so msg.js can read it.
		sb.append("<script>var targetUrl = 'demo.html'</script>");
		sb.append("<script src='file:///android_asset/js/msg.js'></script>");
		sb.append("<script type='text/javascript'>function showWarn(flag){showPage(flag);}</script>");
		sb.append("</body></html>");
		return sb.toString();
	}

	private static String escapeHtml(String s) {
		// Returns null for null input, so a null field is appended as the text "null".
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	int getMaxPage() {
		String csys_alert_message = ConfigStore.getValue("SYS_ALERT_MESSAGE");
		if (csys_alert_message == null || "".equals(csys_alert_message))
			csys_alert_message = "0";
		// Page count from the stored alert total and PageSize, always at least 1. With PageSize 15:
		// 0 or 7 gives 1, 15 gives 1, 31 gives 3. A non-numeric stored value throws
		// NumberFormatException.
		int mMaxPage = Integer.parseInt(csys_alert_message)
				/ Integer.parseInt(PageSize);
		if (0 != (Integer.parseInt(csys_alert_message))
				% (Integer.parseInt(PageSize))
				&& Integer.parseInt(csys_alert_message) > Integer
						.parseInt(PageSize)) {
			mMaxPage += 1;
		} else if (Integer.parseInt(csys_alert_message) < Integer
				.parseInt(PageSize)) {
			mMaxPage = 1;
		}
		// Stored so nextPage can clamp against the value last shown in the pager.
		maxPage = mMaxPage;
		return mMaxPage;
	}

	@Override
	public void refresh(int what, final Object obj) {
		hideLoading();
		// Message-list reply: on success the list is parsed and rendered. An empty list shows a
		// status screen, a missing-data result shows the network-error status, and a failure shows
		// the server-error status.
		if (what == 196610) {
			new ResponseHandler((BaseActivity) getActivity(),
					(JsonObject) obj, new BusinessOkCallback() {

						@Override
						public void deal() {
							// Posted to the WebView so that parsing, rendering and
							// loadDataWithBaseURL run on the UI thread.
							webView.post(new Runnable() {

								@Override
								public void run() {
									data = notificationAction
											.parseMessageList((JsonObject) obj);
									if (data.size() == 0) {
										showStatus(
												R.drawable.ico_message_bubble,
												"暂无消息提醒");
									} else {
										hideProgress();
										// 加载数据后保存guid
										if (currentPage == 1)
											ConfigStore
													.setValue("Notificaton_First_Guid",
															data.get(0).InfoGuid);
										String html = getHtmlContent(data);
										webView.loadDataWithBaseURL(null, html,
												"text/html", "utf-8", null);
									}
								}
							});
						}
					}, null, new NoDataCallback() {

						@Override
						public void deal() {
							showStatus(ThemeManager.getWifiIconRes(),
									ThemeManager.getNetworkErrorMessage());
						}
					}, new FailCallback() {

						@Override
						public void deal() {
							showStatus(ThemeManager.getServerIconRes(),
									"服务器请求失败");
						}
					}).handleResponse();

		} else if (what == 196611) {
			new ResponseHandler((BaseActivity) getActivity(),
					(JsonObject) obj, new BusinessOkCallback() {

						@Override
						public void deal() {
							// 更新数目
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									String sys_alert_message = ConfigStore
											.getValue("SYS_ALERT_MESSAGE");
									if ("".equals(sys_alert_message))
										sys_alert_message = "0";
									// For example, a stored value of 10 with 2 deleted gives 8.
									// Deleting more items than the stored count would go negative,
									// so the result is clamped to 0.
									int alertInt = Integer
											.parseInt(sys_alert_message)
											- noRemindCount;
									if (alertInt < 0)
										alertInt = 0;
									ConfigStore
											.setValue("SYS_ALERT_MESSAGE",
													String.valueOf(alertInt));
									FrmMainTabbarFragment.mainTabbarFragment.changeTips(0,
											String.valueOf(alertInt));
								}
							});
							currentPage = 1;
							notificationAction.loadMessageDetail(PageSize, String.valueOf(currentPage));
						}
					}, null, new NoDataCallback() {

						@Override
						public void deal() {
							StatusDialogHelper.toast(getContext(), "网络请求超时");

						}
					}, new FailCallback() {

						@Override
						public void deal() {
							StatusDialogHelper.toast(getContext(), "服务器请求失败");
						}
					}).handleResponse();

		} else if (what == 196609) {
			new ResponseHandler((BaseActivity) getActivity(),
					(JsonObject) obj, new BusinessOkCallback() {

						@Override
						public void deal() {
							String number = ((JsonObject) obj)
									.getAsJsonObject("UserArea")
									.getAsJsonObject("SysAlertNum")
									.get("SystemMessageNum").getAsString();
							ConfigStore.setValue("SYS_ALERT_MESSAGE",
									number);
							FrmMainTabbarFragment.mainTabbarFragment.changeTips(0, number);
						}
					}, null, new NoDataCallback() {

						@Override
						public void deal() {
							StatusDialogHelper.toast(getContext(), "网络请求超时");

						}
					}, new FailCallback() {

						@Override
						public void deal() {
							StatusDialogHelper.toast(getContext(), "服务器请求失败");
						}
					}).handleResponse();

		} else if (what == 196612) {
			new ResponseHandler((BaseActivity) getActivity(),
					(JsonObject) obj, new BusinessOkCallback() {

						@Override
						public void deal() {
							ArrayList<MOAMessageInfoModel> messageInfos = notificationAction
									.parseMessageList((JsonObject) obj);
							if (messageInfos != null
									&& messageInfos.size() > 0) {
								MOAMessageInfoModel infoModel = messageInfos
										.get(0);
								String firstGuid = ConfigStore
										.getValue("Notificaton_First_Guid");
								// Reloads page 1 only when the newest InfoGuid differs from the
								// one saved at the last page-1 render, so an unchanged list is not
								// re-fetched.
								if (!infoModel.InfoGuid.equals(firstGuid)){
									currentPage = 1;
									notificationAction
									.loadMessageDetail(PageSize, String.valueOf(currentPage));
								}
							}
						}
					}, null, new NoDataCallback() {

						@Override
						public void deal() {
							// The full-screen network status replaces the view only when nothing
							// has been loaded yet. Otherwise a toast keeps the list already on
							// screen.
							if(data == null || data.size() < 1)
							showStatus(ThemeManager.getWifiIconRes(),
									ThemeManager.getNetworkErrorMessage());
							else
								StatusDialogHelper.toast(getContext(), "网络请求超时");
						}
					}, new FailCallback() {

						@Override
						public void deal() {
							if(data == null || data.size() < 1)
								showStatus(ThemeManager.getServerIconRes(),
										"服务器请求失败");
								else
									StatusDialogHelper.toast(getContext(), "服务器请求失败");
						}
					}).handleResponse();
		}

	}
}
