package com.yc.framework.api;

import android.view.View;
import android.widget.EditText;

/**
 * Stand-in for the J2ME-on-Android framework's view host interface (com.yc.framework.api), which
 * is not available. The framework hands the view that shows the MIDlet's display to showView.
 */
public interface ViewHost {

	void showView(View view);

	View getCurrentView();

	void registerEditText(EditText edit);
}
