/*
 * Small device and file helpers. They read the Android id and the app version name, render text as
 * a QR bitmap with ZXing, and load or save AlertOption by Java serialization. showIfNotify
 * combines a device's push flag with the saved options, reading AlarmUtils.SETTING_PATH on each
 * call.
 */
package com.MeldeRix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;

import com.MeldeRix.entity.AlertOption;
import com.Player.Source.TAlarmSetInfor;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qq.xgdemo.receiver.AlarmUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class Utils {
	public static final int QR_SIZE = 400;

	/**
	 * The phone's id sent to the servers with each login.
	 */
	public static String getImsi(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Returns "" when the package manager cannot find this app's own package.
			return "";
		}
	}

	/**
	 * 生成二维码图片, black on white; null when the text cannot be encoded.
	 */
	public static Bitmap createImage(String text) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			// UTF-8 is requested so that non-ASCII text encodes correctly.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Fills the pixels row by row at index y * width + x, which is the layout
					// setPixels expects with stride width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the alarm options saved at path; defaults when there is no file yet.
	 */
	public static AlertOption readAlertOption(String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			try {
				// The stream is closed in finally whether the read succeeds or throws.
				return (AlertOption) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing, unreadable or wrong-typed file gives a fresh AlertOption, with no
			// logging.
			return new AlertOption();
		}
	}

	public static boolean writeAlertOption(AlertOption option, String path) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(option);
			out.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * True when the device pushes its alarms and this phone is not in do-not-disturb mode.
	 */
	public static boolean showIfNotify(Context context, TAlarmSetInfor info) {
		// ckwurao equal to 1 suppresses the notification even when bIfSetAlarm is 1.
		return info.bIfSetAlarm == 1
				&& readAlertOption(AlarmUtils.SETTING_PATH).ckwurao != 1;
	}
}
