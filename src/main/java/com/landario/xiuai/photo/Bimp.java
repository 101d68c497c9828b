/*
 * Static state shared by the publish screens. TestPicActivity appends to drr, PhotoActivity
 * removes the same index from bmp and drr and lowers max, and picUrls joins the uploaded urls. The
 * lists must stay aligned by index, and because they are static they outlive any single screen.
 */
package com.landario.xiuai.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.landario.xiuai.utils.TextUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 发布时选中的图片: drr 是路径, bmp 是已处理好的图片, max 是 drr 里已处理的个数
 */
public class Bimp {
	public static int max = 0;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 仍选着的图片已上传的地址, 按界面上的顺序, 格式 "a@b@"
	 */
	public static String picUrls(Map<Bitmap, String> urls) {
		StringBuilder joined = new StringBuilder();
		// Walks bmp rather than the map, so the order follows the screen and removed pictures drop
		// out. For example, two pictures with urls u1 and u2 give "u1@u2@".
		for (Bitmap b : bmp) {
			String url = urls.get(b);
			if (!TextUtil.isEmpty(url)) {
				joined.append(url).append("@");
			}
		}
		return joined.toString();
	}

	/**
	 * 读取图片文件, 缩小到长宽都不超过1000像素
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size, which is why the file is opened twice.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		int i = 0;
		// Halves until both sides fit. For example, 4000x3000 needs a shift of 2, giving 1000x750
		// and an inSampleSize of 4.
		while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
			i++;
		}
		options.inSampleSize = 1 << i;
		options.inJustDecodeBounds = false;
		in = new BufferedInputStream(new FileInputStream(path));
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// decodeStream returns null for a file that is not an image, and that null becomes an
		// IOException.
		if (bitmap == null) {
			throw new IOException("not an image: " + path);
		}
		return bitmap;
	}
}
