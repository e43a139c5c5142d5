/*
 * Stand-in for the device gallery (image picker): one picture the device holds, as the picker
 * screens hand it back. Written from the app's calls: a Serializable bean whose path is the file.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public String path;
	public long size;
	public int width;
	public int height;
	public String mimeType;
	public long addTime;

	public ImageItem() {
	}

	public ImageItem(String path) {
		this.path = path;
	}

	/** Two items are the same picture when their paths are equal. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof ImageItem))
			return false;
		ImageItem other = (ImageItem) o;
		return path == null ? other.path == null : path.equals(other.path);
	}

	@Override
	public int hashCode() {
		return path == null ? 0 : path.hashCode();
	}
}
