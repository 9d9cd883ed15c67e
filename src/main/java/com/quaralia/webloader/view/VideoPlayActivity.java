/*
 * Shows a video page locked to portrait. The title and an optional thumbnail come from intent
 * extras, and the video starts as soon as a URL is present. The thumbnail is hidden once the
 * player has prepared the stream.
 */
package com.quaralia.webloader.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.frame.R;

/**
 * 视频播放页
 */
public class VideoPlayActivity extends AppCompatActivity{
    /**
     * Names of the intent extras that onCreate reads for the video address, the thumbnail address
     * and the title.
     */
    public static final String VIDEOURLKEY = "url";
    public static final String THUMBURLKEY = "thumbUrl";
    public static final String TITLEKEY = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the layout, so the screen is built only in portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.frm_videoplay);
        // Extras missing from the intent come back as null; "videoUrl" is the name the login screen's video uses.
        String url = getIntent().getStringExtra("url");
        if (url == null)
            url = getIntent().getStringExtra("videoUrl");
        String thumbUrl = getIntent().getStringExtra("thumbUrl");
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tvVideoTitle)).setText(title);
        final ImageView ivThumb = (ImageView) findViewById(R.id.ivVideoThumb);
        // An empty or absent thumbnail address leaves the image view as the layout defines it.
        if (!TextUtils.isEmpty(thumbUrl))
            ImageLoader.getInstance().displayImage(thumbUrl, ivThumb);
        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        // Preparation finishes before playback begins, so the thumbnail covers the video area
        // until the player is ready.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ivThumb.setVisibility(View.GONE);
            }
        });
        // Without a URL nothing is played and the thumbnail stays visible.
        if (!TextUtils.isEmpty(url)) {
            videoView.setVideoURI(Uri.parse(url));
            videoView.start();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    		
    	}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
    		
    	}
    }
}
