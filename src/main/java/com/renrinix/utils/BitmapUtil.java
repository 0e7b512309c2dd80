/*
 * Each decode runs in two passes. A bounds-only pass reads the size, sampleSize picks a
 * power-of-two step that brings the pixel count to at most maxPixels, and then the real decode
 * runs. resizeBitmapToTempFile builds on decodeFile, scales again by an exact ratio, and writes a
 * JPEG. decodeFile and decodeBytes have package visibility, and CherryUtils in the same package
 * calls them.
 */
package com.renrinix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renrinix.config.Config;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的读取和压缩。
 */
public class BitmapUtil {

	/** 压缩后 JPEG 的质量 */
	private static final int JPEG_QUALITY = 85;

	/**
	 * 图片的像素数(宽 × 高)，读不出来时为 0。
	 */
	public static int getImagePixels(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// In bounds-only mode this call only fills outWidth and outHeight. When the file cannot be
		// read, the sizes stay non-positive and 0 is returned.
		decodeStream(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return 0;
		}
		// The product is computed as a long and capped: 50000 x 50000 is 2.5e9, so
		// Integer.MAX_VALUE is returned instead of a wrapped int.
		return (int) Math.min(Integer.MAX_VALUE, (long) options.outWidth * options.outHeight);
	}

	/**
	 * 把图片缩小到最多 maxPixels 像素，存成 Config.TEMP_PATH 下的一个新 JPEG 文件。
	 *
	 * @throws IllegalArgumentException 图片读不出来
	 * @throws IllegalStateException 临时文件写不进去
	 */
	public static File resizeBitmapToTempFile(String path, int maxPixels) {
		Bitmap bitmap = decodeFile(path, maxPixels);
		if (bitmap == null) {
			throw new IllegalArgumentException("无法读取图片：" + path);
		}
		long pixels = (long) bitmap.getWidth() * bitmap.getHeight();
		if (pixels > maxPixels) {
			// 按比例缩到不超过 maxPixels
			double scale = Math.sqrt((double) maxPixels / pixels);
			int w = Math.max(1, (int) (bitmap.getWidth() * scale));
			int h = Math.max(1, (int) (bitmap.getHeight() * scale));
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
			// createScaledBitmap may return the source itself, and recycling it then would destroy
			// the bitmap that is still to be written.
			if (scaled != bitmap) {
				bitmap.recycle();
				bitmap = scaled;
			}
		}
		FileOutputStream fos = null;
		try {
			File dir = new File(Config.TEMP_PATH);
			// The result of mkdirs is ignored; a missing folder shows up as an IOException from
			// createTempFile.
			dir.mkdirs();
			File file = File.createTempFile("img_", ".jpg", dir);
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			fos.flush();
			return file;
		} catch (IOException e) {
			throw new IllegalStateException("无法保存图片", e);
		} finally {
			// The bitmap is recycled whether or not the write succeeded; the caller only receives
			// the file.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取图片文件，按 2 的倍数缩小到最多 maxPixels 像素；读不出来时为 null。
	 */
	static Bitmap decodeFile(String path, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeStream(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxPixels);
		options.inJustDecodeBounds = false;
		return decodeStream(path, options);
	}

	/**
	 * 从文件流解码；文件打不开时为 null。
	 */
	private static Bitmap decodeStream(String path, BitmapFactory.Options options) {
		if (path == null) {
			return null;
		}
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(path));
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取图片数据，按 2 的倍数缩小到最多 maxPixels 像素；读不出来时为 null。
	 */
	static Bitmap decodeBytes(byte[] data, int maxPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// data must not be null, since data.length is read before any check.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxPixels);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Doubles the step until the sampled size fits. Example: 4000x3000 with maxPixels 2,000,000
	 * gives 12e6 at step 1 and 3e6 at step 2, then 1000x750 = 750,000 at step 4, so 4 is returned.
	 */
	private static int sampleSize(int width, int height, int maxPixels) {
		int sample = 1;
		while ((long) (width / sample) * (height / sample) > maxPixels) {
			sample *= 2;
		}
		return sample;
	}

}
