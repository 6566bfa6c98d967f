/*
 * Follows the VideoView's drawing surface through its life: creation stores the holder and opens
 * the video, a size change may start deferred playback, and destruction releases the player. The
 * holder, the sizes and the player are fields on VideoView that PreparedListener also reads and
 * writes.
 */
package com.classic.AirRain.Alien;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback
{

	final VideoView videoView;

	SurfaceCallback(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
	{
		// Records the new surface size. Playback starts here only when the player is ready, start
		// was asked for and the size equals the video's, the case PreparedListener defers.
		videoView.surfaceWidth = width;
		videoView.surfaceHeight = height;
		if (videoView.mediaPlayer != null && videoView.isReady && videoView.startWhenPrepared &&
				videoView.videoWidth == width && videoView.videoHeight == height)
		{
			if (videoView.seekWhenPrepared != 0)
			{
				videoView.mediaPlayer.seekTo(videoView.seekWhenPrepared);
				VideoView.clearSeekWhenPrepared(videoView);
			}
			videoView.mediaPlayer.start();
			VideoView.clearStartWhenPrepared(videoView);
			if (videoView.mediaController != null)
			{
				videoView.mediaController.show();
				return;
			}
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder surfaceholder)
	{
		// The holder is stored before openVideo is called, so the open step sees the new surface.
		videoView.surfaceHolder = surfaceholder;
		videoView.openVideo();
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder surfaceholder)
	{
		videoView.surfaceHolder = null;
		if (videoView.mediaController != null)
		{
			videoView.mediaController.hide();
		}
		// When the surface goes away the player is reset, released and cleared from the view; a
		// later surfaceCreated calls openVideo again.
		if (videoView.mediaPlayer != null)
		{
			videoView.mediaPlayer.reset();
			videoView.mediaPlayer.release();
			VideoView.clearMediaPlayer(videoView);
		}
	}
}
