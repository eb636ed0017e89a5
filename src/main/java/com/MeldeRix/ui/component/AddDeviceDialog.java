package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;

/**
 * 添加设备选择对话框; the device list's add button shows it on choose_device_add_layout.
 */
public class AddDeviceDialog extends Dialog {

	public AddDeviceDialog(Context context, int theme) {
		// No content view is set here, so the caller must set one before showing the dialog.
		super(context, theme);
	}
}
