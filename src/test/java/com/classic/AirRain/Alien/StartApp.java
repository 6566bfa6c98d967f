package com.classic.AirRain.Alien;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.yc.framework.core.CoreManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;
import org.microemu.device.MutableImage;
import org.microemu.device.impl.DeviceImpl;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start (not a test: surefire runs only *Test classes, this one by -Dtest=StartApp). It opens
 * TruthXPlane in Robolectric, lets the game run, then does the steps of -Dsteps, separated by
 * ';', and writes the J2ME screen (384x640) to target/screens/NN.png at the start and after each
 * step. Steps: "tap X Y" and "drag X1 Y1 X2 Y2" in J2ME coordinates, "key NAME" (back, menu, up,
 * down, left, right, fire, 0-9, star, pound), "wait MS", "ok" / "cancel" on the open dialog,
 * "pause" / "resume" (the app goes to the background and comes back). When the app calls
 * System.exit, the start writes the last screen and ends.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w384dp-h640dp-mdpi")
public class StartApp {

	private static final int W = 384, H = 640;

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		screens.mkdirs();
		for (File old : screens.listFiles()) {
			old.delete();
		}
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			steps();
		} catch (Exit e) {
			snap("exit");
			System.out.println("the app exited");
		} finally {
			System.setSecurityManager(null);
		}
	}

	/** The app's System.exit, stopped so that the start can end normally. */
	private static final class Exit extends SecurityException {
	}

	private void steps() throws Exception {
		ActivityController<TruthXPlane> controller = Robolectric.buildActivity(TruthXPlane.class).setup();
		TruthXPlane activity = controller.get();
		run(Integer.getInteger("startWait", 3000));
		snap("start");
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			switch (w[0]) {
			case "":
				continue;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
				run(100);
				touch(MotionEvent.ACTION_UP, w[1], w[2]);
				break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
				for (int i = 1; i <= 10; i++) {
					run(50);
					touch(MotionEvent.ACTION_MOVE, between(w[1], w[3], i), between(w[2], w[4], i));
				}
				touch(MotionEvent.ACTION_UP, w[3], w[4]);
				break;
			case "key":
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase()
						.replace("FIRE", "DPAD_CENTER").replaceAll("^(UP|DOWN|LEFT|RIGHT)$", "DPAD_$1"));
				if (code == KeyEvent.KEYCODE_UNKNOWN) {
					throw new IllegalArgumentException("unknown key: " + step);
				}
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
				run(100);
				activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
				break;
			case "wait":
				run(Integer.parseInt(w[1]));
				break;
			case "pause":
				controller.pause().stop();
				break;
			case "resume":
				controller.restart().resume();
				break;
			case "ok":
			case "cancel":
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
				dialog.getButton(w[0].equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE)
						.performClick();
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			run(1000);
			snap(step.trim());
		}
	}

	/** Lets the game and the main looper run for ms, the looper's clock keeping pace. */
	private static void run(int ms) throws InterruptedException {
		for (int t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private static String between(String from, String to, int i) {
		int a = Integer.parseInt(from), b = Integer.parseInt(to);
		return String.valueOf(a + (b - a) * i / 10);
	}

	/** A touch on the content panel at J2ME coordinates x, y. */
	private static void touch(int action, String x, String y) {
		View panel = CoreManager.getInstance().getContentPanel();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				Integer.parseInt(x) * panel.getWidth() / (float) W, Integer.parseInt(y) * panel.getHeight() / (float) H, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Writes the J2ME screen, read between two paints on the display's event thread. */
	private void snap(String step) throws Exception {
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
		File file = new File(screens, String.format("%02d.png", shot++));
		ImageIO.write(png, "png", file);
		System.out.println("screen " + file + " after: " + step);
	}
}
