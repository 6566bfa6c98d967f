package com.classic.AirRain.Alien;

import android.app.AlertDialog;
import android.view.MotionEvent;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (not a test: surefire runs only *Test classes, this one by -Dtest=StartApp). It opens
 * TruthXPlane in Robolectric through {@link AppHost}, lets the game run, then does the steps of
 * -Dsteps, separated by ';', and writes the J2ME screen (384x640) to target/screens/NN.png at the
 * start and after each step. Steps: "tap X Y" and "drag X1 Y1 X2 Y2" in J2ME coordinates, "key
 * NAME" (back, menu, up, down, left, right, fire, 0-9, star, pound), "wait MS", "ok" / "cancel" on
 * the open dialog, "pause" / "resume" (the app goes to the background and comes back), "recreate"
 * (the activity is made anew, as on rotation). When the app calls System.exit, the start writes the
 * last screen and ends.
 */
public class StartApp extends AppHost {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		for (File old : screens.listFiles()) {
			old.delete();
		}
		snap("start");
		try {
			steps();
		} catch (Exit e) {
			snap("exit");
			System.out.println("the app exited");
		}
	}

	private void steps() throws Exception {
		for (String step : System.getProperty("steps", "").split(";")) {
			String[] w = step.trim().split("\\s+");
			switch (w[0]) {
			case "":
				continue;
			case "tap":
				touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				run(100);
				touch(MotionEvent.ACTION_UP, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				touch(MotionEvent.ACTION_DOWN, Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				for (int i = 1; i <= 10; i++) {
					run(50);
					touch(MotionEvent.ACTION_MOVE, between(w[1], w[3], i), between(w[2], w[4], i));
				}
				touch(MotionEvent.ACTION_UP, Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "key":
				key(w[1].toUpperCase().replace("FIRE", "DPAD_CENTER").replaceAll("^(UP|DOWN|LEFT|RIGHT)$", "DPAD_$1"));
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
			case "recreate":
				controller.recreate();
				activity = controller.get();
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

	private static float between(String from, String to, int i) {
		int a = Integer.parseInt(from), b = Integer.parseInt(to);
		return a + (b - a) * i / 10;
	}

	private void snap(String step) throws Exception {
		File file = new File(screens, String.format("%02d.png", shot++));
		ImageIO.write(screen(), "png", file);
		System.out.println("screen " + file + " after: " + step);
	}
}
