/*
 * Groups image items under one bucket name with a count.
 */
package com.landario.xiuai.photo;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
