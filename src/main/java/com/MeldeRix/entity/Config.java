package com.MeldeRix.entity;

import android.os.Environment;
import android.text.TextUtils;

/**
 * 每个用户的缩略图、图片和录像目录. Each path ends with "/".
 */
public class Config {
	public static final String APP_DIR = "IPCamera";
	/**
	 * Empty until InitUserDir runs.
	 */
	public static String ThumbDir = "";
	public static String UserImageDir = "";
	public static String UserVideoDir = "";

	/**
	 * Sets the folders of one user of one server under root; an empty root means the app folder on
	 * external storage. The folders themselves are made when something is saved in them.
	 */
	public static void InitUserDir(String server, String userName, String root) {
		if (TextUtils.isEmpty(root)) {
			root = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/" + APP_DIR;
		}
		// Example: root "/r", server "s" and user "u" give "/r/s/u/", so ThumbDir is
		// "/r/s/u/thumb/".
		String userDir = root + "/" + server + "/" + userName + "/";
		ThumbDir = userDir + "thumb/";
		UserImageDir = userDir + "image/";
		UserVideoDir = userDir + "video/";
	}
}
