/*
 * Serializable record of one picture's location, size, type and server ids, compared by its path
 * alone.
 */
package ru.truba.touchgallery.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long imageId;

	private String dateModify;

	private int rotateDegree;

	public String mName;
	public String mUrl;
	public long mSize;
	public int isGifType;
	public int fromServer;
	public String mContentType;
	public boolean isSecFile  = false;
	public String idOnServer;
	public String idOnXtServer;
	public String msgId;
	public boolean isOriginal;
	
	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	/**
	 * The image path is the public mUrl field, so these accessors and direct field access read and
	 * write the same value.
	 */
	public String getImagePath() {
		return mUrl;
	}

	public void setImagePath(String imagePath) {
		this.mUrl = imagePath;
	}

	public int getRotateDegree() {
		return rotateDegree;
	}

	public void setRotateDegree(int rotateDegree) {
		this.rotateDegree = rotateDegree;
	}

	public String getDateModify() {
		return dateModify;
	}

	public void setDateModify(String dataModify) {
		this.dateModify = dataModify;
	}
	
	@Override
	public boolean equals(Object obj) {//图片路径相同即判定为相同对象
		if (obj instanceof ImageInfo) {
			ImageInfo compare = (ImageInfo) obj;
			String target = compare.getImagePath();
			// A null path on either side gives false, so an instance without a path is not equal
			// even to itself; paths "a" and "a" are equal whatever the other fields hold.
			if(target!=null && mUrl!= null){
				return target.equals(mUrl);
			}
		}
		return false;
	}
}
