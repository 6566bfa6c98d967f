package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.engine.sound.SoundManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** Job 21: VideoSurfaceDemo plays through its VideoView, then finishes and the music resumes. */
public class Job21VideoTest extends AppHost {

	@Test
	public void videoPlaysToTheEndThenMusicResumes() throws Exception {
		SoundManager.pauseAll();
		assertFalse(SoundManager.menuPlayer != null && SoundManager.menuPlayer.isPlaying());
		// a video of one second, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		VideoSurfaceDemo video = Robolectric.buildActivity(VideoSurfaceDemo.class).setup().get();
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		assertTrue(runUntil(() -> view.mediaPlayer != null && view.mediaPlayer.isPlaying(), 10000));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.mediaPlayer).getState());
		assertTrue(runUntil(video::isFinishing, 15000));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(view.mediaPlayer).getState());
		assertTrue(SoundManager.menuPlayer.isPlaying());
	}
}
