package com.classic.AirRain.Alien;

import android.media.MediaPlayer;

import com.engine.sound.SoundManager;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{

	final VideoView videoView;

	CompletionListener(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer)
	{
		if (videoView.mediaController != null)
		{
			videoView.mediaController.hide();
		}
		if (videoView.completionListener != null)
		{
			videoView.completionListener.onCompletion(videoView.mediaPlayer);
		}

		// Finishes the latest VideoSurfaceDemo and then notifies SoundManager. If instance is null,
		// this throws NullPointerException.
		VideoSurfaceDemo.instance.finish();
		SoundManager.resumeMusic();
	}
}
