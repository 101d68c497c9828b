/*
 * Writes chosen bitmaps as JPEG files into a formats/ folder and later removes that folder.
 * getPath falls back from the app's external files dir, to its internal files dir, to the shared
 * external storage root when there is no app instance.
 */
package com.landario.xiuai.photo;

import android.graphics.Bitmap;
import android.os.Environment;

import com.landario.xiuai.XAApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 发布图片的临时文件: 存在应用外部文件目录的 formats/ 下
 */
public class FileUtils {

	private static String getPath() {
		File dir = null;
		if (XAApp.mApp != null) {
			dir = XAApp.mApp.getExternalFilesDir(null);
			if (dir == null) {
				dir = XAApp.mApp.getFilesDir();
			}
		}
		if (dir == null) {
			dir = Environment.getExternalStorageDirectory();
		}
		return dir.getPath() + "/formats/";
	}

	public static void saveBitmap(Bitmap bm, String picName) {
		File dir = new File(getPath());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The ".JPEG" suffix is added here, so picName should not include an extension. Reusing a
		// name overwrites the earlier file.
		File f = new File(dir, picName + ".JPEG");
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write errors are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}

	// 删除 formats/ 目录和其中的文件
	public static void deleteDir() {
		File dir = new File(getPath());
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// Deletes files one level deep. The final dir.delete succeeds only once the folder
				// is empty.
				file.delete();
			}
		}
		dir.delete();
	}
}
