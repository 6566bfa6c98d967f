/*
 * Handles a player error for a VideoView: it logs the what and extra codes under the view's tag,
 * hides the view's controller if it has one, and offers the error to the view's own error
 * listener. It always returns true, so MediaPlayer treats the error as handled and does not go on
 * to call the completion listener.
 */
package com.classic.AirRain.Alien;

import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener
{

	final VideoView videoView;

	ErrorListener(VideoView videoview)
	{
		videoView = videoview;
	}

	@Override
	public final boolean onError(MediaPlayer mediaplayer, int what, int extra)
	{
		Log.d(videoView.tag, "Error: " + what + "," + extra);
		if (videoView.mediaController != null)
		{
			videoView.mediaController.hide();
		}
		if ((videoView.errorListener == null || !videoView.errorListener
				.onError(videoView.mediaPlayer, what, extra)) &&
				videoView.getWindowToken() != null)
		{
			videoView.context.getResources();
		}
		return true;
	}
}
