package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.CyvaNor.R;

/**
 * 云台步长选择对话框: shows the steps 1 to max and reports the chosen one minus 1.
 */
public class PtzPickerDialog extends Dialog implements View.OnClickListener {
	NumberPicker npPtz;
	OnPTZSetListener listener;

	public interface OnPTZSetListener {
		void onPTZSet(int ptz);
	}

	public PtzPickerDialog(Context context, int theme, String title, int value,
			OnPTZSetListener listener, int max) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.ptz_choose_layout);
		((TextView) findViewById(R.id.title)).setText(title);
		npPtz = (NumberPicker) findViewById(R.id.ptz);
		npPtz.setMinValue(1);
		npPtz.setMaxValue(max);
		// value uses the 1-based steps the picker shows, not the 0-based one reported back.
		npPtz.setValue(value);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	public void setPtz(int value) {
		npPtz.setValue(value);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnOK && listener != null) {
			// Steps are shown from 1 but reported from 0: showing 3 reports 2.
			listener.onPTZSet(npPtz.getValue() - 1);
		}
		dismiss();
	}
}
