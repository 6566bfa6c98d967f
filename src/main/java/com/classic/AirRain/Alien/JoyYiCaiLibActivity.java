/*
 * Hosts the game as an Android activity that CoreManager drives through the ActivityHost and
 * ViewHost callbacks. onCreate wires things in a fixed order: it records itself in sActivity, sets
 * up HualeFacade and the ad listener, hands itself to CoreManager, starts SessionManager and
 * ServiceManager, then creates or re-shows the content panel. This class never calls
 * setContentView itself; showView posts a SetContentViewTask on the activity's Handler, and that
 * task swaps the view inside overlayLayout. The service getters read the static sActivity, so they
 * need an onCreate to have run first. exitApp releases the framework pieces and then ends the
 * process.
 */
package com.classic.AirRain.Alien;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.classic.game.core.AdBanner;
import com.classic.game.core.AdEventLogger;
import com.classic.game.core.GameCanvas;
import com.classic.game.core.GameMenu;
import com.classic.game.core.SaveData;
import com.hlsdk.HualeFacade;
import com.hlsdk.free.IFreeResultListener;
import com.yc.framework.api.ActivityHost;
import com.yc.framework.api.ViewHost;
import com.yc.framework.core.CoreManager;
import com.yc.framework.core.CoreState;
import com.yc.framework.core.FrameworkRegistry;
import com.yc.framework.core.ServiceManager;
import com.yc.framework.core.SessionManager;
import com.yc.framework.plugin.cz.CzPlugin;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.ConnectionNotFoundException;

public class JoyYiCaiLibActivity extends Activity implements
Handler.Callback, IFreeResultListener, ActivityHost, ViewHost {
	



	/**
	 * Passes quitting to HualeFacade's onQuit unless exiting is already true; onKeyDown calls it
	 * when Back is pressed with no menu open.
	 */
	public static void quitGame() {
		if (!exiting) {
			HualeFacade.Instance().onQuit();
		}
	}

	/**
	 * 是否正在退出
	 */
	public static boolean exiting = false;

	/**
	 * Holds the latest instance created. onCreate sets it, and the service getters and view tasks
	 * use it instead of this.
	 */
	public static Activity sActivity;
	/**
	 * Single container for whichever view is current; the first showView call creates it, and
	 * every later swap reuses it.
	 */
	public FrameLayout overlayLayout;

	/**
	 * Last view placed by SetContentViewTask; getCurrentView returns it.
	 */
	View currentView;

	/**
	 * EditTexts whose soft keyboard SetContentViewTask hides before each swap; registerEditText
	 * adds each one only once.
	 */
	ArrayList editTexts = new ArrayList();

	/**
	 * Built with this activity as its Callback, so handleMessage sees each message first; showView
	 * posts its view swaps here.
	 */
	private final Handler handler = new Handler(this);

	/**
	 * Read from the saved-state bundle under the key RES_BASE during onCreate.
	 */
	public static String resBase;

	/**
	 * Public and static; each onCreate fills it with the default display's metrics.
	 */
	public static DisplayMetrics displayMetrics;

	/**
	 * 游戏核心管理器
	 */
	public CoreManager coreManager = CoreManager.getInstance();

	private static Resources appResources;

	public static Resources getAppResources() {
		return appResources;
	}

	/**
	 * Builds the black, full-size overlay only on the first call, then posts the swap so it runs
	 * later on the handler's thread, not inside this call. If two showView calls happen before the
	 * first task runs, both tasks are queued and the view from the last one stays shown.
	 */
	@Override
	public final void showView(View view) {
		if (overlayLayout == null) {
			overlayLayout = new FrameLayout(sActivity);
			overlayLayout.setBackgroundColor(Color.BLACK);
			overlayLayout.setId(0x2f44308a);
			overlayLayout
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			
		}
		getHandler().post(new SetContentViewTask(this, view));
	}

	@Override
	public final void registerEditText(EditText edit) {
		if (!editTexts.contains(edit)) {
			editTexts.add(edit);
		}
	}

	@Override
	public final void showToast(String msg, int length) {
		Toast.makeText(this, msg, length).show();
	}

	@Override
	public final boolean openUrl(String url)
			throws ConnectionNotFoundException 
	{
		if (url.startsWith("http://") || url.startsWith("https://")) 
		{
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else if (url.startsWith("tel:")) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
		} else {
			throw new ConnectionNotFoundException(url);
		}

		return true;
	}

	@Override
	public final void exitApp() {

		// Cancels the notifications with ids 254 and 255, then releases core state, the session,
		// the services and the registry in that order, before finish and System.exit end the
		// process.
		getNotificationManager().cancel(254);
		getNotificationManager().cancel(255);

		CoreState.clear();
		SessionManager.instance.release();
		ServiceManager.instance.release();
		FrameworkRegistry.shutdown();
		System.gc();
		finish();

		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	public final Activity getActivity() {
		// Prefers the most recently created instance and falls back to this only while no onCreate
		// has set sActivity.
		return sActivity != null ? sActivity : this;
	}

	@Override
	public final AudioManager getAudioManager() {
		return (AudioManager) sActivity
				.getSystemService(AUDIO_SERVICE);
	}

	@Override
	public final TelephonyManager getTelephonyManager() {
		return (TelephonyManager) sActivity
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
	}

	@Override
	public final NotificationManager getNotificationManager() {
		return (NotificationManager) sActivity
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	@Override
	public final LocationManager getLocationManager() {
		return (LocationManager) sActivity
				.getSystemService(android.content.Context.LOCATION_SERVICE);
	}

	@Override
	public final ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) sActivity
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false lets the Handler pass each message on to its own handleMessage; this
		// callback consumes none.
		return false;
	}

	@Override
	public final View getCurrentView() {
		return currentView;
	}

	@Override
	public final Handler getHandler() {
		return handler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CoreState is updated before the request code is examined, whatever the code is.
		CoreState.update();

		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled, and a null data intent skips it. A ChargeResult that
		// does not parse as an int has its stack trace printed and is not rethrown.
		switch (requestCode) {
		case 1:
			if (data == null) {
				break;
			}
			Bundle bundle = data.getExtras();
			Object chargeResult = bundle
					.get("ChargeResult");
			try {
				Integer.parseInt(chargeResult
						.toString());

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Every instance calls super.onCreate and becomes sActivity, so a recreated activity is the
		// one that all window setup below applies to.
		super.onCreate(savedInstanceState);
		sActivity = this; // 初始化一个静态activity实例，
		
		// This must come before any content is set; content arrives only later through the posted
		// SetContentViewTask, so the order holds.
		sActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// HualeFacade is created before the ad listener is handed to it, and the same
		// AdEventLogger is also kept in AdBanner.adListener.
		HualeFacade.Instance().onCreate(sActivity);

		AdBanner.adListener = new AdEventLogger();
		HualeFacade.Instance().setAdListener(AdBanner.adListener);
		
		try {
			// On a first launch savedInstanceState is null, so this call throws, the message is
			// printed, and resBase keeps its earlier value.
			resBase = savedInstanceState.getString("RES_BASE");
		} catch (Exception e) {
			System.out.print(e.getMessage());
		}

		// 获取屏幕信息
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		/**
		 * 游戏核心管理器
		 */
		coreManager.setHost(this);

		coreManager.setViewHost(this);
		coreManager.init(sActivity);

		// android堆内存设置
		VMRuntime.getRuntime().setMinimumHeapSize(12 * 1024 * 1024);
		// Together with the line above, which asks for a minimum heap of 12 * 1024 * 1024 =
		// 12,582,912 bytes, this sets the target heap utilization to 0.75.
		VMRuntime.getRuntime().setTargetHeapUtilization(0.75f);

		// Both framework listeners are added only when the registry reports itself as enabled.
		if (FrameworkRegistry.isEnabled()) {
			FrameworkRegistry.addListener(new FrameworkListener(this));
			FrameworkRegistry.addListener(new FrameworkCallback(
					this));
		}

		// SessionManager and ServiceManager start after CoreManager init and before the content
		// panel is created or shown; exitApp releases them.
		SessionManager.init(sActivity);

		ServiceManager.init(sActivity);

		// CoreManager is a singleton, so a later onCreate shows the existing content panel instead
		// of creating another.
		if (coreManager.getContentPanel() == null) {
			coreManager.createContentPanel();
		} else {
			showView(coreManager.getContentPanel());
		}

		// The window setup here applies to sActivity, which at this point is this instance.
		sActivity.getWindow().setBackgroundDrawable(null);
		sActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 全屏窗口
		sActivity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The content panel outlives this activity and is shown again by the next one.
		if (overlayLayout != null) {
			overlayLayout.removeAllViews();
		}
		// HualeFacade receives the onCreate, onStart, onPause, onStop and onDestroy events from
		// this class.
		HualeFacade.Instance().onDestroy();

		CzPlugin.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the first Back event is handled here. With GameCanvas.menuDepth at 2 it calls
		// GameMenu.handleBack, and at 0 it calls quitGame; both cases return true. Held-down
		// repeats, with a repeat count of 1 or more, and every other key go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (GameCanvas.menuDepth > 0) {
				GameMenu.handleBack();
			} else {
				quitGame();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}

	/**
	 * 应用程序内存低原通过它释放无用内存
	 */
	@Override
	public void onLowMemory() {
		// Frees memory held by other processes before the default low-memory handling runs.
		killBackgroundProcesses();
		super.onLowMemory();
	}

	@SuppressWarnings("deprecation")
	private void killBackgroundProcesses() 
	{
		List<RunningAppProcessInfo> procList = ((ActivityManager) sActivity
				.getSystemService(sActivity.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		int currentPid = android.os.Process.myPid();
		for (RunningAppProcessInfo appProcess : procList) {
			if (appProcess.pid != currentPid) {
				// Android gives less important processes higher importance values, so this kills
				// each listed process ranked below IMPORTANCE_SERVICE. The pid check means this
				// process itself is never killed.
				if (appProcess.importance >  RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					android.os.Process.killProcess(appProcess.pid);
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	// 暂停游戏
	@Override
	protected void onPause() {
		super.onPause();

		// 挂起游戏核心管理器
		coreManager.pause();

		HualeFacade.Instance().onPause();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Returning true lets the options menu be shown each time it is requested.
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResult(int coins) {
		// Only positive results add to the gold, and the total is saved under "mrwj_SCORE" after
		// each one.
		if (coins > 0) {
			
			GameCanvas.gold += coins;
			SaveData.save(SaveData.SCORE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// 恢复游戏核心管理器
		coreManager.resume();

		// Redraws the overlay on resume, but only when showView has built it at some point.
		if (overlayLayout != null) {
			overlayLayout.invalidate();
		}

		// Any exception from CzPlugin.resume is swallowed, so it cannot escape onResume.
		try {
			CzPlugin.resume();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		HualeFacade.Instance().onStart();
	}

	@Override
	protected void onStop() {

		super.onStop();
		HualeFacade.Instance().onStop();
	}
}
