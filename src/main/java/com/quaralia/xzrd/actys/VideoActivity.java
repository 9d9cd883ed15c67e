package com.quaralia.xzrd.actys;

import com.quaralia.webloader.view.VideoPlayActivity;

/**
 * 视频页：登录页的视频（extra videoUrl），即webloader的视频播放页
 */
public class VideoActivity extends VideoPlayActivity {
}
