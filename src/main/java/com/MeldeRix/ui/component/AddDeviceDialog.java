package com.MeldeRix.ui.component;

import android.app.Dialog;
import android.content.Context;

/**
 * 添加设备选择对话框; the device list only keeps one to dismiss it.
 */
public class AddDeviceDialog extends Dialog {

	public AddDeviceDialog(Context context, int theme) {
		super(context, theme);
	}
}
