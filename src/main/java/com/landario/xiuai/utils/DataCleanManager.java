/*
 * Empties the app's internal cache, its files folder and, when external storage is mounted, its
 * external cache, keeping the folders themselves.
 */
package com.landario.xiuai.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除缓存: 删除应用各个目录里的文件
 */
public class DataCleanManager {

	/** 清除内部缓存 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除 /data/data/包名/files */
	public static void cleanFiles(Context context) {
		deleteFilesByDirectory(context.getFilesDir());
	}

	/** 清除外部缓存 /sdcard/Android/data/包名/cache */
	public static void cleanExternalCache(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	// 删除目录下的文件和子目录, 目录本身保留
	private static void deleteFilesByDirectory(File directory) {
		// getExternalCacheDir can return null, which this check covers.
		if (directory == null || !directory.isDirectory()) {
			return;
		}
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			if (item.isDirectory()) {
				// Subfolders are emptied first because File.delete fails on a non-empty directory;
				// failed deletes are ignored.
				deleteFilesByDirectory(item);
			}
			item.delete();
		}
	}
}
