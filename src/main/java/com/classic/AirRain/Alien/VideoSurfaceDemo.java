/*
 * Full-screen activity that plays the app's raw video resource through a VideoView it builds in
 * onCreate.
 */
package com.classic.AirRain.Alien;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class VideoSurfaceDemo extends Activity {

	/**
	 * The latest instance. CompletionListener finishes it when playback ends.
	 */
	public static VideoSurfaceDemo instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		
		//设置全屏播放
		requestWindowFeature(Window.FEATURE_NO_TITLE);
   	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Builds an android.resource URI from the package name and the id of the raw video
		// resource.
		String uri = "android.resource://"+getPackageName()+"/"+R.raw.video;
		VideoView videoView = new VideoView(this);
		videoView.setVideoUri(Uri.parse(uri));
		// start is called before setContentView. The surface, and with it surfaceCreated and
		// openVideo, appears only after this view is attached.
		videoView.start();
		setContentView(videoView);
		
		
	}
}
