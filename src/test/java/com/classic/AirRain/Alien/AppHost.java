package com.classic.AirRain.Alien;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.CoreManager;

import java.awt.image.BufferedImage;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part, shared by the start and the tests: opens TruthXPlane in Robolectric (the
 * framework stand-in then starts CMIDlet and its GameCanvas), lets the game run, gives it taps and
 * keys as a person would, and reads the 384x640 J2ME screen. The app's System.exit is stopped and
 * counted in {@link #exited}. Each test class runs in a JVM of its own (surefire), since the game
 * keeps its state in statics.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public abstract class AppHost {

	protected static final int W = 384, H = 640;

	protected ActivityController<TruthXPlane> controller;
	protected TruthXPlane activity;
	protected volatile boolean exited;

	@Before
	public void open() throws Exception {
		// An hour long, so looping music never completes in a run (completions were seen to flood the looper).
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exited = true;
				throw new Exit();
			}
		});
		controller = Robolectric.buildActivity(TruthXPlane.class).setup();
		activity = controller.get();
		run(Integer.getInteger("startWait", 3000));
	}

	@After
	public void close() {
		System.setSecurityManager(null);
	}

	/** The app's System.exit, stopped so that the run can end normally. */
	protected static final class Exit extends SecurityException {
	}

	/** Lets the game and the main looper run for ms, the looper's clock keeping pace. */
	protected static void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Runs the game until the condition holds, for ms at the most; true if it held. */
	protected static boolean runUntil(BooleanSupplier condition, int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			if (condition.getAsBoolean()) {
				return true;
			}
			run(20);
		}
		return condition.getAsBoolean();
	}

	/** A tap at J2ME coordinates x, y, then a second for the game to see it. */
	protected static void tap(int x, int y) throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(100);
		touch(MotionEvent.ACTION_UP, x, y);
		run(1000);
	}

	/** A touch on the content panel at J2ME coordinates x, y. */
	protected static void touch(int action, float x, float y) {
		View panel = CoreManager.getInstance().getContentPanel();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				x * panel.getWidth() / W, y * panel.getHeight() / H, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A key by its Android name (BACK, DPAD_UP, DPAD_CENTER, 5, ...), then a second to see it. */
	protected void key(String name) throws InterruptedException {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			throw new IllegalArgumentException("unknown key: " + name);
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		run(100);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(1000);
	}

	/** The J2ME screen, read between two paints on the display's event thread. */
	protected static BufferedImage screen() throws InterruptedException {
		BufferedImage png = new BufferedImage(W, H, BufferedImage.TYPE_INT_ARGB);
		CountDownLatch read = new CountDownLatch(1);
		MIDletBridge.getMIDletAccess().getDisplayAccess().getDisplay().callSerially(() -> {
			MutableImage screen = DeviceImpl.getEmulatorContext().getDisplayComponent().getDisplayImage();
			if (screen != null) {
				int[] pixels = new int[W * H];
				screen.getRGB(pixels, 0, W, 0, 0, W, H);
				png.setRGB(0, 0, W, H, pixels, 0, W);
			}
			read.countDown();
		});
		read.await(5, TimeUnit.SECONDS);
		return png;
	}
}
