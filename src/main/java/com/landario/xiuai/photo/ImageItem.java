/*
 * Serializable record of one image's id, thumbnail and full paths, and selection flag.
 */
package com.landario.xiuai.photo;

import java.io.Serializable;

public class ImageItem implements Serializable{
	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected;
	
	public ImageItem() {
		super();
		isSelected = false;
	}

}
