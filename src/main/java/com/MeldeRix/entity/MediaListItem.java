package com.MeldeRix.entity;

import android.graphics.Bitmap;

/**
 * 本地图片或录像文件列表项
 */
public class MediaListItem {
	public Bitmap bmp;
	public String fileName;
	public String description;
	/**
	 * Tells a recording from a snapshot.
	 */
	public boolean isVideo;
	public boolean isSelected;
	public boolean isShowDelete;

	public String getFileName() {
		return fileName;
	}
}
