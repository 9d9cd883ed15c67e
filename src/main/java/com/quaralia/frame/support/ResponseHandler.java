/*
 * Routes a server JSON reply, held with its activity and four optional callbacks, to one outcome.
 * A null reply means no data. Otherwise ReturnInfo.Code picks the path: "0" is a failure, and "1"
 * goes on to BusinessInfo.Code, where "1" is success and "0" is a message. Each outcome runs its
 * callback when one was given; otherwise it shows a default status or dialog on the activity.
 */
package com.quaralia.frame.support;

import com.quaralia.frame.core.app.BaseActivity;
import com.quaralia.frame.core.controls.StatusDialogHelper;
import com.quaralia.frame.theme.ThemeManager;
import com.quaralia.mobileoa.actys.ResponseData;
import com.google.gson.JsonObject;

public class ResponseHandler {

	BaseActivity activity;
	JsonObject response;

	BusinessOkCallback businessOkCallback;
	MessageCallback messageCallback;
	NoDataCallback noDataCallback;
	FailCallback failCallback;

	public ResponseHandler(BaseActivity activity, JsonObject response, BusinessOkCallback businessOkCallback, MessageCallback messageCallback, NoDataCallback noDataCallback, FailCallback failCallback) {
		this.activity = activity;
		this.response = response;
		this.businessOkCallback = businessOkCallback;
		this.messageCallback = messageCallback;
		this.noDataCallback = noDataCallback;
		this.failCallback = failCallback;
	}

	/**
	 * The activity is used directly for the default status and message, so it must be non-null
	 * whenever a matching callback is absent.
	 */
	public void handleResponse() {
		if (response == null) { // 无服务器数据返回，检查网络
			if (noDataCallback == null) {
				activity.showStatus(ThemeManager.getWifiIconRes(), ThemeManager.getNetworkErrorMessage());
				return;
			}
			noDataCallback.deal();
			return;
		}

		// The reply must carry a ReturnInfo object with a Code member; if the member is missing,
		// get returns null and the chained call throws.
		JsonObject returnInfo = response.get("ReturnInfo").getAsJsonObject();

		String resultcode = returnInfo.get("Code").getAsString();

		if (resultcode.equals("0")) {
			if (failCallback == null) {
				String errMsg = returnInfo.get("Description").getAsString();
				activity.showStatus(ThemeManager.getServerIconRes(), errMsg);
				return;
			}
			failCallback.deal();
			return;
		} else if (resultcode.equals("1")) {
			JsonObject businessInfo = response.getAsJsonObject("BusinessInfo").getAsJsonObject();
			String code = businessInfo.get("Code").getAsString();
			if (code.equals("1")) {
				if (businessOkCallback != null) {
					// When the success callback is a ResponseData, BusinessInfo.Description is
					// copied into its data field before deal runs, so the callback can read it.
					if (businessOkCallback instanceof ResponseData) {
						((ResponseData) businessOkCallback).data = businessInfo.get("Description").getAsString();
					}
					businessOkCallback.deal();
					return;
				}
				return;
			} else if (code.equals("0")) {
				String description = businessInfo.get("Description").getAsString();
				if (messageCallback == null) {
					showMessage(description);
					return;
				}
				messageCallback.deal(description);
				return;
			}
			// Any other BusinessInfo code ends here silently, as does any ReturnInfo code other
			// than "0" and "1" at the end of the method: no callback runs and nothing is shown.
			return;
		}

	}

	public void showMessage(String description) {
		StatusDialogHelper.show(activity, description);
	}

	public interface BusinessOkCallback {
		public void deal();
	}

	public interface MessageCallback {
		public void deal(String msg);
	}

	public interface NoDataCallback {
		public void deal();
	}

	public interface FailCallback {
		public void deal();
	}

}
