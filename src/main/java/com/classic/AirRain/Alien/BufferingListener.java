/*
 * Copies each buffering update's percent, which MediaPlayer gives as 0 to 100, into the
 * VideoView's bufferPercentage field, and does nothing else.
 */
package com.classic.AirRain.Alien;

import android.media.MediaPlayer;

final class BufferingListener
		implements MediaPlayer.OnBufferingUpdateListener
{

	final VideoView videoView;

	BufferingListener(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final void onBufferingUpdate(MediaPlayer mediaplayer, int percent)
	{
		videoView.bufferPercentage = percent;
	}
}
