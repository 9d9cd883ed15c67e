package com.quaralia.webloader.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quaralia.webloader.view.EJSFragment;
import com.quaralia.webloader.view.VideoPlayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 播放视频
 */
final class PlayVideoRunnable implements Runnable {


    final String url;
    final Callback callback;
    final EJSFragment webLoader;
    final String title;
    final String thumb;


    PlayVideoRunnable(String url, Callback callback, EJSFragment webLoader, String title, String thumb) {
        this.url = url;
        this.callback = callback;
        this.webLoader = webLoader;
        this.title = title;
        this.thumb = thumb;
    }


    public void run() {

        if (TextUtils.isEmpty(url)) {
            callback.apply(JSBridge.getFailJSONObject("播放地址不能为空"));
        } else {
            // 编码
            String encodeUrl = null;
            try {
                encodeUrl = URLEncoder.encode(url, "utf-8").replaceAll("\\+", "%20");
                encodeUrl = encodeUrl.replaceAll("%3A", ":").replaceAll("%2F", "/");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Class playerClass = null;
            try {
                // A reflection check for whether the player library is present; the class itself
                // is not used here.
                playerClass = Class.forName("fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (playerClass != null) {
                Intent intent = new Intent(webLoader.getActivity(), VideoPlayActivity.class);
                intent.putExtra("url", encodeUrl);
                intent.putExtra("title", title);
                intent.putExtra("thumbUrl", thumb);
                webLoader.getActivity().startActivity(intent);
            } else {
                Uri videoUri = Uri.parse(encodeUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Setting data and type together keeps both, so the system can offer apps that
                // play video.
                intent.setDataAndType(videoUri, "video/*");
                webLoader.getActivity().startActivity(intent);
            }
            callback.apply(JSBridge.getSuccessJSONObject());
        }
    }
}
