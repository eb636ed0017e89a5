package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.CyvaNor.R;

import java.util.Calendar;

/**
 * 日期时间选择对话框. It opens at the current time; the month reported is 1-based (1 = January).
 */
public class MyTimePickerDialog extends Dialog implements View.OnClickListener,
		NumberPicker.OnValueChangeListener {
	NumberPicker npYear, npMonth, npDay, npHour, npMinute;
	OnDateTimeSetListener listener;

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute);
	}

	public MyTimePickerDialog(Context context, int theme, int minYear, int maxYear,
			String title, OnDateTimeSetListener listener) {
		super(context, theme);
		this.listener = listener;
		setContentView(R.layout.time_layout);
		((TextView) findViewById(R.id.title)).setText(title);
		Calendar c = Calendar.getInstance();
		npYear = initPicker(R.id.year, minYear, maxYear, c.get(Calendar.YEAR));
		// Calendar months run 0 to 11, so the picker adds 1 and shows 1 to 12.
		npMonth = initPicker(R.id.month, 1, 12, c.get(Calendar.MONTH) + 1);
		// The day range starts as the current month's length, e.g. 30 in a 30-day month, until the
		// year or month changes.
		npDay = initPicker(R.id.day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		npHour = initPicker(R.id.hour, 0, 23, c.get(Calendar.HOUR_OF_DAY));
		npMinute = initPicker(R.id.mins, 0, 59, c.get(Calendar.MINUTE));
		// Only year and month listen, since only they change how many days a month has.
		npYear.setOnValueChangedListener(this);
		npMonth.setOnValueChangedListener(this);
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	NumberPicker initPicker(int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
		return picker;
	}

	/**
	 * The day can go only as far as the chosen month has days.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// The month goes back to Calendar's 0-based form; day 1 is valid in every month.
		c.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		// Example: switching to a 29-day February with 31 chosen pulls the day down to 29, as
		// NumberPicker keeps its value within the new maximum.
		npDay.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onClick(View v) {
		// Cancel only dismisses; the listener is not called.
		if (v.getId() == R.id.btnOK && listener != null) {
			listener.onDateTimeSet(npYear.getValue(), npMonth.getValue(), npDay.getValue(),
					npHour.getValue(), npMinute.getValue());
		}
		dismiss();
	}
}
