package com.yc.framework.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;

import com.yc.framework.api.ActivityHost;
import com.yc.framework.api.ViewHost;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Stand-in for the J2ME-on-Android framework's core manager (com.yc.framework.core.CoreManager),
 * which is not available. It runs the app's MIDlet on MicroEmulator (the javax.microedition
 * implementation): init sets up a 384x640 J2SE device, a record store in the app's files and
 * class-path resources; createContentPanel shows the display through an Android view and starts
 * the MIDlet that the activity names in its MIDlet-1 meta-data; pause and resume hide and show
 * the MIDlet's screen. The MIDlet's notifyDestroyed ends the app through the host's exitApp.
 */
public final class CoreManager {

	/** Size of the J2ME display. */
	static final int WIDTH = 384, HEIGHT = 640;

	private static CoreManager instance;

	private ActivityHost host;
	private ViewHost viewHost;
	private Activity activity;
	private NoUiDisplayComponent displayComponent;
	private ContentPanel contentPanel;
	private MIDlet midlet;

	public static CoreManager getInstance() {
		if (instance == null) {
			instance = new CoreManager();
		}
		return instance;
	}

	public void setHost(ActivityHost host) {
		this.host = host;
	}

	public void setViewHost(ViewHost viewHost) {
		this.viewHost = viewHost;
	}

	/**
	 * Sets up MicroEmulator once: the display, input and fonts of a J2SE device sized 384x640,
	 * resources from the class path and record stores under the app's files.
	 */
	public void init(Activity activity) {
		this.activity = activity;
		if (displayComponent != null) {
			return;
		}
		displayComponent = new NoUiDisplayComponent();
		EmulatorContext context = new EmulatorContext() {
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			public InputStream getResourceAsStream(String name) {
				return openResource(name);
			}

			public boolean platformRequest(String url) {
				try {
					host.openUrl(url);
				} catch (ConnectionNotFoundException e) {
					return false;
				}
				return false;
			}
		};
		Common emulator = new Common(context) {
			public void notifyDestroyed(MIDletContext midletContext) {
				host.getHandler().post(new Runnable() {
					public void run() {
						host.exitApp();
					}
				});
			}
		};
		try {
			DeviceImpl device = DeviceImpl.create(context, CoreManager.class.getClassLoader(),
					DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
			emulator.setDevice(device);
			J2SEDeviceDisplay display = (J2SEDeviceDisplay) device.getDeviceDisplay();
			display.setDisplayRectangle(new Rectangle(0, 0, WIDTH, HEIGHT));
			display.setDisplayPaintable(new Rectangle(0, 0, WIDTH, HEIGHT));
		} catch (java.io.IOException e) {
			throw new RuntimeException("MicroEmulator device", e);
		}
		final File rmsFolder = new File(activity.getFilesDir(), "rms");
		FileRecordStoreManager recordStores = new FileRecordStoreManager() {
			protected File getSuiteFolder() {
				return rmsFolder;
			}
		};
		recordStores.init(emulator);
		emulator.setRecordStoreManager(recordStores);
		MIDletBridge.setMicroEmulator(emulator);
	}

	/** Opens a resource of the MIDlet ("/bin/x.png") from the class path, or null. */
	static InputStream openResource(String name) {
		return CoreManager.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
	}

	public View getContentPanel() {
		return contentPanel;
	}

	/**
	 * Makes the view that shows the J2ME display, hands it to the view host, then creates the
	 * MIDlet named by the activity's MIDlet-1 meta-data and starts it.
	 */
	public void createContentPanel() {
		contentPanel = new ContentPanel(activity);
		displayComponent.addDisplayRepaintListener(contentPanel);
		viewHost.showView(contentPanel);
		try {
			String midletClass = activity.getPackageManager().getActivityInfo(activity.getComponentName(),
					PackageManager.GET_META_DATA).metaData.getString("MIDlet-1");
			MIDletBridge.setThreadMIDletContext(new MIDletContext());
			midlet = (MIDlet) Class.forName(midletClass).getDeclaredConstructor().newInstance();
			MIDletBridge.setCurrentMIDlet(midlet);
			MIDletBridge.getMIDletAccess(midlet).startApp();
		} catch (Exception e) {
			throw new RuntimeException("MIDlet start", e);
		}
	}

	/** The display of the running MIDlet, or null before it has one. */
	static DisplayAccess displayAccess() {
		MIDletAccess access = instance.midlet == null ? null : MIDletBridge.getMIDletAccess(instance.midlet);
		return access == null ? null : access.getDisplayAccess();
	}

	/**
	 * The app goes to the background: the current screen gets hideNotify, the MIDlet pauseApp.
	 */
	public void pause() {
		if (midlet != null) {
			notifyScreen("hideNotify");
			MIDletBridge.getMIDletAccess(midlet).pauseApp();
		}
	}

	/**
	 * The app comes back: the current screen gets showNotify.
	 */
	public void resume() {
		if (midlet != null) {
			notifyScreen("showNotify");
		}
	}

	private void notifyScreen(String method) {
		DisplayAccess display = displayAccess();
		Displayable current = display == null ? null : display.getCurrent();
		if (current != null) {
			try {
				Method notify = Displayable.class.getDeclaredMethod(method);
				notify.setAccessible(true);
				notify.invoke(current);
			} catch (Exception e) {
				throw new RuntimeException(method, e);
			}
		}
	}
}
