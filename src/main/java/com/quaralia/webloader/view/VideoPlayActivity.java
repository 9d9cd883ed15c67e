package com.quaralia.webloader.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quaralia.frame.R;

/**
 * 视频播放页
 */
public class VideoPlayActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is set, so the first layout is already portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.frm_videoplay);
        // Extras missing from the intent come back as null.
        String url = getIntent().getStringExtra("url");
        String thumbUrl = getIntent().getStringExtra("thumbUrl");
        String title = getIntent().getStringExtra("title");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
    		
    	}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
    		
    	}
    }
}
