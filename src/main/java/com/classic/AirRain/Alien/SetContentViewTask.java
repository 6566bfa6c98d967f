/*
 * Runs on the activity's Handler to swap the view being shown. It hides the soft keyboard for
 * every registered EditText, replaces overlayLayout's children with the one new view, makes
 * overlayLayout the content view, and gives the new view focus. CoreState.update is called both
 * before and after setContentView.
 */
package com.classic.AirRain.Alien;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.yc.framework.core.CoreState;

import java.util.Iterator;

final class SetContentViewTask implements Runnable
{

	final JoyYiCaiLibActivity activity;

	@Override
	public final void run()
	{
		InputMethodManager manager = (InputMethodManager) JoyYiCaiLibActivity.
				sActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		Iterator iterator = activity.editTexts.iterator();
		do
		{
			if (!iterator.hasNext())
			{
				break;
			}
			EditText edittext = (EditText) iterator.next();
			manager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
		}
		while (true);

		// Removing every child first leaves the new view as the only child, and lets a view
		// already in the overlay be added again without still having a parent.
		activity.overlayLayout.removeAllViews();

		activity.overlayLayout.addView(view);
		activity.currentView = view;

		CoreState.update();
		JoyYiCaiLibActivity.sActivity.setContentView(activity.overlayLayout);


		CoreState.update();
		view.requestFocus();
	}

	private final View view;

	SetContentViewTask(JoyYiCaiLibActivity activity, View view)
	{
		this.activity = activity;
		this.view = view;
	}
}
