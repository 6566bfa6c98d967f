package com.classic.AirRain.Alien;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Plays one video on its surface. The player is opened once both the uri and the surface exist;
 * the listeners beside this class take it from prepared to playing, follow the video's size and
 * end VideoSurfaceDemo on completion.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	String tag = "VideoView";

	Context context;

	Uri uri;

	MediaPlayer mediaPlayer;

	SurfaceHolder surfaceHolder;

	MediaController mediaController;

	MediaControl mediaControl;

	MediaPlayer.OnCompletionListener completionListener;

	MediaPlayer.OnErrorListener errorListener;

	MediaPlayer.OnPreparedListener preparedListener;

	int bufferPercentage;

	int videoWidth, videoHeight;

	int surfaceWidth, surfaceHeight;

	/** Position to seek to once prepared, in ms; 0 for none. */
	int seekWhenPrepared;

	/** start() came before the player was prepared. */
	boolean startWhenPrepared;

	/** The player is prepared. */
	boolean isReady;

	public VideoView(Context context) {
		super(context);
		this.context = context;
		getHolder().addCallback(new SurfaceCallback(this));
	}

	public void setVideoUri(Uri uri) {
		this.uri = uri;
		seekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Opens the player on the uri and the surface, once both exist; playback follows from the
	 * prepared listener.
	 */
	void openVideo() {
		if (uri == null || surfaceHolder == null) {
			return;
		}
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(new PreparedListener(this));
		mediaPlayer.setOnVideoSizeChangedListener(new VideoSizeListener(this));
		mediaPlayer.setOnCompletionListener(new CompletionListener(this));
		mediaPlayer.setOnErrorListener(new ErrorListener(this));
		mediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
		mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener(this));
		isReady = false;
		bufferPercentage = 0;
		try {
			mediaPlayer.setDataSource(context, uri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.w(tag, "Unable to open content: " + uri, e);
		}
	}

	@Override
	public void start() {
		if (mediaPlayer != null && isReady) {
			mediaPlayer.start();
			startWhenPrepared = false;
		} else {
			startWhenPrepared = true;
		}
	}

	@Override
	public void pause() {
		if (mediaPlayer != null && isReady && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		startWhenPrepared = false;
	}

	@Override
	public int getDuration() {
		return mediaPlayer != null && isReady ? mediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		return mediaPlayer != null && isReady ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public void seekTo(int msec) {
		if (mediaPlayer != null && isReady) {
			mediaPlayer.seekTo(msec);
		} else {
			seekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer != null && isReady && mediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return mediaPlayer != null ? bufferPercentage : 0;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
	}

	// Accessors the listeners call.

	static void markReady(VideoView view) {
		view.isReady = true;
	}

	static void clearSeekWhenPrepared(VideoView view) {
		view.seekWhenPrepared = 0;
	}

	static void clearStartWhenPrepared(VideoView view) {
		view.startWhenPrepared = false;
	}

	static void clearMediaPlayer(VideoView view) {
		view.mediaPlayer = null;
	}
}
