/*
 * Supplies the web-service settings: an encrypted service key, the namespace, and the endpoint URL
 * built from the platform address. It also has a parser that reads the Status of a ReturnInfo XML
 * block into a ServiceResult, a helper that wraps content in a Parent element, and builders for
 * image-loader display options.
 */
package com.quaralia.frame.support;

import android.graphics.Bitmap;

import com.quaralia.frame.core.crypto.CryptoUtil;
import com.quaralia.frame.core.xml.XmlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quaralia.mobileoa.utils.MOABaseInfo;

public class ServiceConfig {

	public static String getServiceKey() {
		String from = "exampleapp";
		// The key is encrypted anew on every call rather than cached.
		return CryptoUtil.encrypt(from, "<SERVICE_KEY_SECRET>");
	}

	public static String getNamespace() {
		return "http://tempuri.org/";
	}

	public static String getServiceUrl() {
		return MOABaseInfo.getPlatformURL() + "/WebService/OAWebService.asmx";
	}

	public static ServiceResult parseServiceResult(String xml) {
		ServiceResult sr = new ServiceResult();
		String returnInfoContent = XmlUtil.getTagContent(xml, "ReturnInfo");
		// With no ReturnInfo content, or a Status that is neither true nor false, the result keeps
		// its default code -3 and empty description.
		if (returnInfoContent.length() > 0) {
			// <ReturnInfo><Status>True</Status><Description>returndesc</Description></ReturnInfo>

			String status = XmlUtil.getTagContent(returnInfoContent, "Status");
			// Status is compared ignoring case: "True" gives code 1, and "FALSE" gives -2 with the
			// Description text.
			if (status.toLowerCase().equals("true")) { // success
				sr.resultCode = 1;
			} else if (status.toLowerCase().equals("false")) { // fail,get error
																// description
				String errDesc = XmlUtil.getTagContent(returnInfoContent, "Description");
				sr.resultCode = -2;
				sr.description = errDesc;
			}
		}

		return sr;
	}

	public static String wrapParent(String content) {
		return "<Parent>" + content + "</Parent>";
	}

	public static DisplayImageOptions buildImageOptions(int imageResOnLoading) {
		// Short form: resource id 0 for an empty URI, the loading image reused on failure, memory
		// cache on and disk cache off.
		return buildImageOptions(0, imageResOnLoading, true, false);
	}

	public static DisplayImageOptions buildImageOptions(int imageResForEmptyUri, int imageResOnLoading,
			boolean cacheInMemory, boolean cacheOnDisk) {
		// RGB_565 stores each pixel in two bytes, half the size of ARGB_8888, with no alpha
		// channel.
		return new DisplayImageOptions.Builder().showImageForEmptyUri(imageResForEmptyUri).showImageOnLoading(imageResOnLoading)
				.showImageOnFail(imageResOnLoading).cacheInMemory(cacheInMemory).cacheOnDisk(cacheOnDisk)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
