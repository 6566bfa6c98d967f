/*
 * Subclass of JoyYiCaiLibActivity that sets a layout after the base setup and replaces the base
 * activity-result handling.
 */
package com.classic.AirRain.Alien;

import android.content.Intent;
import android.os.Bundle;

import com.classic.game.core.GameCanvas;
import com.classic.game.core.SaveData;
import com.hlsdk.free.IFreeResultListener;
import com.yc.framework.plugin.cz.CzPlugin;

public class TruthXPlane extends JoyYiCaiLibActivity implements
		IFreeResultListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate, so any SetContentViewTask that super.onCreate posted
		// replaces this layout with overlayLayout once the handler runs it.
		setContentView(R.layout.layer_v);
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			CzPlugin.resume();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	/**
	 * This override is empty and does not call super, so the base CoreState update and
	 * ChargeResult handling do not run for this activity.
	 */
	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		CzPlugin.release();
	}

	@Override
	public void onResult(int coins) {
		if (coins > 0) {
			
			GameCanvas.gold += coins;
			SaveData.save(SaveData.SCORE);
		}
	}

}
