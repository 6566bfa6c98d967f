package com.yc.framework.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import org.microemu.DisplayAccess;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;

/**
 * Part of the CoreManager stand-in: the Android view that shows the J2ME display. Each frame the
 * MIDlet paints is copied here and drawn scaled to the view; touches go to the MIDlet's display
 * as pointer events in 384x640 coordinates, and keys as J2ME key codes.
 */
final class ContentPanel extends View implements DisplayRepaintListener {

	private final int[] pixels = new int[CoreManager.WIDTH * CoreManager.HEIGHT];
	private final Bitmap frame = Bitmap.createBitmap(CoreManager.WIDTH, CoreManager.HEIGHT, Bitmap.Config.ARGB_8888);
	private final Rect source = new Rect(0, 0, CoreManager.WIDTH, CoreManager.HEIGHT);
	private final Rect target = new Rect();
	/** One invalidate waits on the main thread at a time, however fast the MIDlet paints. */
	private final AtomicBoolean invalidatePending = new AtomicBoolean();
	private final Runnable invalidator = () -> {
		invalidatePending.set(false);
		invalidate();
	};

	ContentPanel(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** Called by MicroEmulator after each paint of the display. */
	public void repaintInvoked(MutableImage image) {
		image.getRGB(pixels, 0, CoreManager.WIDTH, 0, 0, CoreManager.WIDTH, CoreManager.HEIGHT);
		synchronized (frame) {
			frame.setPixels(pixels, 0, CoreManager.WIDTH, 0, 0, CoreManager.WIDTH, CoreManager.HEIGHT);
		}
		if (invalidatePending.compareAndSet(false, true)) {
			post(invalidator);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		target.set(0, 0, getWidth(), getHeight());
		synchronized (frame) {
			canvas.drawBitmap(frame, source, target, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DisplayAccess display = CoreManager.displayAccess();
		if (display == null || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		int x = (int) (event.getX() * CoreManager.WIDTH / getWidth());
		int y = (int) (event.getY() * CoreManager.HEIGHT / getHeight());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			display.pointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			display.pointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
			display.pointerReleased(x, y);
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int code = j2meKeyCode(keyCode);
		DisplayAccess display = CoreManager.displayAccess();
		if (code == 0 || display == null) {
			return super.onKeyDown(keyCode, event);
		}
		display.keyPressed(code);
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int code = j2meKeyCode(keyCode);
		DisplayAccess display = CoreManager.displayAccess();
		if (code == 0 || display == null) {
			return super.onKeyUp(keyCode, event);
		}
		display.keyReleased(code);
		return true;
	}

	/**
	 * J2ME key code of an Android key: digits, * and # as in MIDP, the d-pad and soft keys as
	 * the emulated device's (-1 up, -2 down, -3 left, -4 right, -5 select, -6/-7 soft keys);
	 * 0 for keys the MIDlet does not get (back stays with the activity).
	 */
	private static int j2meKeyCode(int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return javax.microedition.lcdui.Canvas.KEY_NUM0 + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
			return javax.microedition.lcdui.Canvas.KEY_STAR;
		case KeyEvent.KEYCODE_POUND:
			return javax.microedition.lcdui.Canvas.KEY_POUND;
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_MENU:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		}
		return 0;
	}
}
