package com.classic.AirRain.Alien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.engine.sound.SoundManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * VideoSurfaceDemo plays its video through its VideoView, then finishes and the music
 * resumes; a second showing ends the same way. A video not asked to start stays paused.
 */
public class VideoTest extends AppHost {

	/** The surface of view is made (and then changed to width x height, if given). */
	private static void surface(VideoView view, int... size) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (size.length == 0) {
				callback.surfaceCreated(holder);
			} else {
				callback.surfaceChanged(holder, 0, size[0], size[1]);
			}
		}
	}

	/** Opens VideoSurfaceDemo, gives its view a surface and lets it play to its end. */
	private static ActivityController<VideoSurfaceDemo> playToTheEnd() throws InterruptedException {
		ActivityController<VideoSurfaceDemo> controller = Robolectric.buildActivity(VideoSurfaceDemo.class).setup();
		VideoSurfaceDemo video = controller.get();
		VideoView view = (VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("the video is a raw resource", "raw",
				video.getResources().getResourceTypeName(Integer.parseInt(view.uri.getLastPathSegment())));
		surface(view);
		assertTrue(runUntil(() -> view.mediaPlayer != null && view.mediaPlayer.isPlaying(), 10000));
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(view.mediaPlayer).getState());
		assertTrue("the video ends its activity", runUntil(video::isFinishing, 15000));
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(view.mediaPlayer).getState());
		return controller;
	}

	@Test
	public void videoPlaysToTheEndThenMusicResumes() throws Exception {
		// a video of one second, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		VideoView paused = new VideoView(activity);
		paused.setVideoUri(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.video));
		surface(paused);
		assertTrue(runUntil(() -> paused.isReady, 5000));
		paused.videoWidth = 192;                         // the size the player reports, then the surface takes it
		paused.videoHeight = 320;
		surface(paused, 192, 320);
		assertFalse("not asked to start", paused.mediaPlayer.isPlaying());

		SoundManager.pauseAll();
		assertFalse(SoundManager.menuPlayer != null && SoundManager.menuPlayer.isPlaying());
		playToTheEnd().pause().stop().destroy();
		assertTrue(SoundManager.menuPlayer.isPlaying());
		playToTheEnd();                                  // a second showing finishes too
	}
}
