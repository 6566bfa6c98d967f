/*
 * Handles a player's seek-complete callback by doing nothing; it keeps a VideoView reference but
 * never reads it.
 */
package com.classic.AirRain.Alien;

import android.media.MediaPlayer;

final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener
{

	final VideoView videoView;

	SeekCompleteListener(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final void onSeekComplete(MediaPlayer mediaplayer)
	{
	}
}
