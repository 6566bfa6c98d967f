/*
 * Keeps a VideoView's recorded video size in step with the player, and fixes the surface holder to
 * that size when both dimensions are known.
 */
package com.classic.AirRain.Alien;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener
{

	final VideoView videoView;

	VideoSizeListener(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final void onVideoSizeChanged(MediaPlayer mediaplayer, int width,
			int height)
	{
		videoView.videoWidth = mediaplayer.getVideoWidth();
		videoView.videoHeight = mediaplayer.getVideoHeight();
		// A 0 in either value, for example 640x0, leaves the holder's size as it was.
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0)
		{
			videoView.getHolder().setFixedSize(videoView.videoWidth,
					videoView.videoHeight);
		}
	}
}
