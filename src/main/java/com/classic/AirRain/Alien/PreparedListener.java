/*
 * Completes a VideoView's preparation: it marks the view ready, forwards the event to the view's
 * listener, enables the controller and records the video size. Playback starts here only if the
 * surface already matches the video size. Otherwise SurfaceCallback.surfaceChanged starts it once
 * the resized surface reports that size.
 */
package com.classic.AirRain.Alien;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener
{

	final VideoView videoView;

	PreparedListener(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer)
	{
		VideoView.markReady(videoView);
		if (videoView.preparedListener != null)
		{
			videoView.preparedListener.onPrepared(videoView.mediaPlayer);
		}
		if (videoView.mediaController != null)
		{
			videoView.mediaController.setEnabled(true);
		}
		videoView.videoWidth = mediaplayer.getVideoWidth();
		videoView.videoHeight = mediaplayer.getVideoHeight();
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0)
		{
			videoView.getHolder().setFixedSize(videoView.videoWidth,
					videoView.videoHeight);
			// For a 480x320 video on an 800x480 surface, setFixedSize has just asked for a resize,
			// so this returns and leaves the pending seek and start to surfaceChanged.
			if (videoView.surfaceWidth != videoView.videoWidth ||
					videoView.surfaceHeight != videoView.videoHeight)
			{
				return;
			}
			if (videoView.seekWhenPrepared != 0)
			{
				videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
				VideoView.clearSeekWhenPrepared(videoView);
			}
			if (videoView.startWhenPrepared)
			{
				videoView.mediaPlayer.start();
				VideoView.clearStartWhenPrepared(videoView);
				if (videoView.mediaController != null)
				{
					videoView.mediaController.show();
				}
			} else
			if (!videoView.isPlaying() && (videoView.seekWhenPrepared != 0 ||
					videoView.getCurrentPosition() > 0) &&
					videoView.mediaController != null)
			{
				videoView.mediaController.show(0);
				return;
			}
		} else
		{
			// A width or height of 0, as MediaPlayer reports when there is no video track, leaves
			// no surface size to wait for, so seek and start run at once.
			if (videoView.seekWhenPrepared != 0)
			{
				videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
				VideoView.clearSeekWhenPrepared(videoView);
			}
			if (videoView.startWhenPrepared)
			{
				videoView.mediaPlayer.start();
				VideoView.clearStartWhenPrepared(videoView);
				return;
			}
		}
	}
}
