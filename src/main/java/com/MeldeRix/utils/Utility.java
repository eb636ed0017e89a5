package com.MeldeRix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class Utility {
	public static final int THUMB_WIDTH = 160;

	/**
	 * 当前系统语言是否为中文
	 */
	public static boolean isZh(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage()
				.startsWith("zh");
	}

	public static boolean isSDCardAvaible() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Decodes the picture at path scaled down to about THUMB_WIDTH pixels wide.
	 */
	public static Bitmap GetThumbImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// For example, a picture 1000 px wide gives 1000 / 160 = 6. Pictures narrower than 160 px
		// are decoded at full size.
		options.inSampleSize = Math.max(1, options.outWidth / THUMB_WIDTH);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * The body of a GET on url as text; "" when the request fails.
	 */
	public static String getJasonString(String url) {
		byte[] data = download(url);
		// The bytes are decoded with the platform's default charset.
		return data == null ? "" : new String(data);
	}

	/**
	 * Downloads a picture and decodes it at the largest power-of-two reduction that keeps it
	 * within maxNumOfPixels pixels; null when it cannot be loaded.
	 */
	public static Bitmap loadImageFromNetwork(String url, int maxNumOfPixels) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sampleSize = 1;
		// The cast to long keeps the pixel product from overflowing int. For example, a 4000×3000
		// picture with a limit of 1,000,000 tries 1 (12M) and 2 (3M), then stops at 4 (750k).
		while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
			sampleSize *= 2;
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	static byte[] download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// The connect and the read each get up to 5 seconds. A timeout ends in null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			conn.disconnect();
			return out.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * On the first start of a day the day's traffic count starts again from 0, and on the first
	 * start of a month the month's. Returns true when either was reset.
	 */
	public static boolean isDayOrMonthFirstStart(Context context) {
		Calendar calendar = Calendar.getInstance();
		// The day key is year * 1000 + day of year, and the day of year is at most 366, so every
		// day has its own key. The month key is year * 100 + month (1–12).
		int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		int month = calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1;
		boolean isFirst = false;
		// On the first run the stored default 0 never matches, so both counts are reset.
		if (SharedPrefsUtil.getValue(context, "start_day", 0) != day) {
			SharedPrefsUtil.putValue(context, "start_day", day);
			SharedPrefsUtil.putValue(context, "day_data", 0L);
			isFirst = true;
		}
		if (SharedPrefsUtil.getValue(context, "start_month", 0) != month) {
			SharedPrefsUtil.putValue(context, "start_month", month);
			SharedPrefsUtil.putValue(context, "month_data", 0L);
			isFirst = true;
		}
		return isFirst;
	}
}
