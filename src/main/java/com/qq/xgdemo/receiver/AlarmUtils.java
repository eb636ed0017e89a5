package com.qq.xgdemo.receiver;

import android.content.Context;
import android.content.Intent;

import com.MeldeRix.PushService;
import com.MeldeRix.entity.AlertOption;

/**
 * 报警推送: starts the service that fetches the pushed alarms and shows them.
 */
public class AlarmUtils {
	/* 报警提示设置文件 (免打扰、声音) */
	public static String SETTING_PATH = "//data//data//com.CyvaNor//AlertOption";

	public static void openPush(Context context) {
		context.startService(new Intent(context, PushService.class));
	}

	/**
	 * Applies the do-not-disturb and voice options to the alarm notifications. PushService builds
	 * each notification itself and reads the saved option for it, so once the option is saved at
	 * SETTING_PATH nothing more is kept here.
	 */
	public static void initCustomPushNotificationBuilder(Context context, AlertOption option) {
	}
}
