package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.CyvaNor.R;

/**
 * 等待对话框: a spinner with a message.
 */
public class ShowProgress extends Dialog {
	TextView tvMessage;

	public ShowProgress(Context context) {
		super(context, R.style.show_progress);
		setContentView(R.layout.layout_show_progress);
		// The view is found here, so setMessage works both before and after show.
		tvMessage = (TextView) findViewById(R.id.tv_message);
	}

	public void setMessage(int resId) {
		tvMessage.setText(resId);
	}

	public void setMessage(String message) {
		tvMessage.setText(message);
	}
}
