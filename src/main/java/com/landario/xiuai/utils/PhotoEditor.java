/*
 * Prepares pictures for upload: it scales a bitmap down to fit a box, re-encodes it as JPEG at
 * QUALITY, and turns the JPEG bytes into Base64 text.
 */
package com.landario.xiuai.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理: 缩小, 压缩, 转成上传用的Base64字符串
 */
public class PhotoEditor {
	/** JPEG压缩质量 */
	public static final int QUALITY = 80;

	/**
	 * 按比例缩小到不超过 reqWidth x reqHeight, 本来就小的原样返回
	 */
	public static Bitmap decodeSampledBitmapFromBitmap(Bitmap bitmap, int reqWidth, int reqHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width <= reqWidth && height <= reqHeight) {
			return bitmap;
		}
		// The smaller ratio keeps the aspect ratio within both limits: 4000x3000 into 1000x1000
		// gives scale 0.25 and 1000x750, and Math.max keeps each side at least one pixel.
		float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
		int w = Math.max(1, Math.round(width * scale));
		int h = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/**
	 * 按 QUALITY 压成JPEG再解出来
	 */
	public static Bitmap CompressionQuality(Bitmap bitmap) {
		byte[] data = toJpeg(bitmap);
		// The round trip returns a new bitmap carrying the JPEG loss.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * JPEG(QUALITY) 的Base64字符串, 不换行
	 */
	public static String bitmaptoString(Bitmap bitmap) {
		return Base64.encodeToString(toJpeg(bitmap), Base64.NO_WRAP);
	}

	private static byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		return out.toByteArray();
	}
}
