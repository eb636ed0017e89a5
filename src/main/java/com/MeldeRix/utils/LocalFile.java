package com.MeldeRix.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 本地文件操作
 */
public class LocalFile {
	/* 抓拍图片和录像的扩展名 */
	public static final String[] MEDIA_EXTS = { ".jpeg", ".mp4" };

	/**
	 * Makes the directory and its parents; true when it exists afterwards.
	 */
	public static boolean CreateDirectory(String path) {
		File dir = new File(path);
		// An existing directory counts as success; mkdirs fails when, for example, a file already
		// has the name.
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Every snapshot and recording under dir, its sub-folders included, newest first.
	 */
	public static List<String> GetMatchExtFiles(String dir) {
		List<File> files = new ArrayList<File>();
		addMatchFiles(new File(dir), files);
		Collections.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				// Comparing b to a puts larger modification times, the newer files, first.
				return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
			}
		});
		List<String> paths = new ArrayList<String>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		return paths;
	}

	static void addMatchFiles(File dir, List<File> files) {
		File[] list = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which is skipped, so the result
		// is then empty.
		if (list == null) {
			return;
		}
		for (File file : list) {
			if (file.isDirectory()) {
				addMatchFiles(file, files);
			} else {
				for (String ext : MEDIA_EXTS) {
					// The match ignores case, so "A.JPEG" counts, while ".jpg" does not.
					if (file.getName().toLowerCase().endsWith(ext)) {
						files.add(file);
						break;
					}
				}
			}
		}
	}

	public static boolean deleteFile(String path) {
		// false when nothing is at the path or it is a directory that is not empty.
		return new File(path).delete();
	}
}
