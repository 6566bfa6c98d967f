/*
 * Implements CoreListener and keeps the activity that built it; onCreate registers one only when
 * FrameworkRegistry.isEnabled() returns true.
 */
package com.classic.AirRain.Alien;

import com.yc.framework.api.CoreListener;

final class FrameworkCallback implements CoreListener
{

	final JoyYiCaiLibActivity activity;

	FrameworkCallback(JoyYiCaiLibActivity activity)
	{
		this.activity = activity;
	}
}
