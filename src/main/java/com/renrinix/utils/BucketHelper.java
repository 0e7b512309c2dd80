/*
 * Queries the external image table for the file path column only, newest first. Each non-empty
 * path is wrapped in a Serializable ImageItem.
 */
package com.renrinix.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机相册(MediaStore)中的图片。
 */
public class BucketHelper {

	/**
	 * 一张图片。
	 */
	public static class ImageItem implements Serializable {

		private static final long serialVersionUID = 1L;

		/** 图片文件路径 */
		public String imagePath;

		public ImageItem(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	/**
	 * 手机上的全部图片，最新加入的在前；没有图片或读不出来时为空列表。
	 */
	public static List<ImageItem> getImageList(Context context) {
		List<ImageItem> result = new ArrayList<ImageItem>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query can return null; that case is treated as having no images.
		if (cursor == null) {
			return result;
		}
		try {
			// Throws if the DATA column is absent, and the finally block still closes the cursor.
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				String path = cursor.getString(column);
				if (path != null && !path.isEmpty()) {
					result.add(new ImageItem(path));
				}
			}
		} finally {
			cursor.close();
		}
		return result;
	}

}
