/*
 * Both public loaders go through loadImage, which shows a cached bitmap at once, or shows a
 * placeholder and starts a background task that downloads or decodes the image. sCache and
 * sPending are shared by all calls. The cache keys on the source and the size limit, and sPending
 * holds the last key requested for each ImageView, so a late result for a reused view is dropped.
 * Downloads send the saved session id as a cookie and decode through BitmapUtil with the same
 * pixel limit.
 */
package com.renrinix.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.renrinix.Renrinix;
import com.renrinix.asynctask.BaseAsyncTask;
import com.renrinix.http.HttpNetClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载和显示用的工具。
 */
public class CherryUtils {

	/**
	 * 图片加载结束时调用(在 UI 线程)；bitmap 为 null 表示加载失败。
	 */
	public interface OnImageLoadListener {
		void onImageLoaded(ImageView imageView, Bitmap bitmap);
	}

	/** 解码后的图片缓存，按 "地址#最大像素" 存，总大小为可用内存的 1/8 */
	private static final LruCache<String, Bitmap> sCache =
			new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					// Sizes are in bytes to match the byte limit; for example, a 1000x750
					// ARGB_8888 bitmap counts 3,000,000.
					return value.getByteCount();
				}
			};

	/** 每个 ImageView 最后要显示的图片，列表复用 View 时旧的结果不再显示。只在 UI 线程使用。 */
	private static final Map<ImageView, String> sPending = new WeakHashMap<ImageView, String>();

	/**
	 * 后台用 GET 取网络图片(带登录的 Cookie)，缩到最多 maxPixels 像素后显示。
	 *
	 * @param cache 是否把解码后的图片留在内存缓存中
	 * @param tasks 加入的任务列表，可为 null
	 * @param placeholderRes 加载时先显示的图片资源，-1 为不显示
	 * @param listener 可为 null
	 */
	public static void loadHttpImage(String url, ImageView iv, int maxPixels, boolean cache,
			List<AsyncTask> tasks, int placeholderRes, OnImageLoadListener listener) {
		loadImage(true, url, iv, maxPixels, cache, tasks, placeholderRes, listener);
	}

	/**
	 * 后台读取本地图片文件，缩到最多 maxPixels 像素后显示。参数同 loadHttpImage。
	 */
	public static void loadFileImage(String path, ImageView iv, int maxPixels, boolean cache,
			List<AsyncTask> tasks, int placeholderRes, OnImageLoadListener listener) {
		loadImage(false, path, iv, maxPixels, cache, tasks, placeholderRes, listener);
	}

	/**
	 * 设备编号的简短形式：最后一个 "-" 之后的部分(没有 "-" 时为整个编号)；null 得到 null。
	 */
	public static String subStringDeviceNumber(String deviceNumber) {
		if (deviceNumber == null) {
			return null;
		}
		// Example: "AB-12-345" gives "345". With no '-', lastIndexOf returns -1 and substring(0)
		// returns the whole text.
		return deviceNumber.substring(deviceNumber.lastIndexOf('-') + 1);
	}

	private static void loadImage(final boolean http, final String src, final ImageView iv, final int maxPixels,
			final boolean cache, List<AsyncTask> tasks, int placeholderRes, final OnImageLoadListener listener) {
		// The same source at a different limit is a separate entry, for example "a.jpg#40000" and
		// "a.jpg#90000".
		final String key = src + "#" + maxPixels;
		Bitmap cached = cache ? sCache.get(key) : null;
		if (cached != null) {
			// A cache hit also cancels any pending load for this view, because the later result
			// will no longer match sPending and is dropped.
			sPending.remove(iv);
			iv.setImageBitmap(cached);
			if (listener != null) {
				listener.onImageLoaded(iv, cached);
			}
			return;
		}
		if (placeholderRes != -1) {
			iv.setImageResource(placeholderRes);
		}
		// This is set before the task starts and overwrites any earlier key, so only the newest
		// request for this view is shown.
		sPending.put(iv, key);
		new BaseAsyncTask<Void, Void, Bitmap>(tasks) {
			@Override
			protected Bitmap doInBackground(Void... params) {
				if (src == null) {
					return null;
				}
				return http ? downloadBitmap(src, maxPixels) : BitmapUtil.decodeFile(src, maxPixels);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// The bitmap is cached even when the view has moved on, so the next request for
				// the same key is a hit.
				if (bitmap != null && cache) {
					sCache.put(key, bitmap);
				}
				// 这个 View 之后又要显示别的图片时，不再显示这张
				if (key.equals(sPending.get(iv))) {
					sPending.remove(iv);
					if (bitmap != null) {
						iv.setImageBitmap(bitmap);
					}
					if (listener != null) {
						// The listener receives null on failure, but only when this view is still
						// waiting for this key.
						listener.onImageLoaded(iv, bitmap);
					}
				}
			}
		}.start();
	}

	private static Bitmap downloadBitmap(String url, int maxPixels) {
		HttpGet get = null;
		try {
			get = new HttpGet(url);
			// The session id saved in the settings is sent as the JSESSIONID cookie; when no id is
			// saved, the request goes without a cookie.
			String jsessionId = Renrinix.getSetting().getString("jsessionId", null);
			if (jsessionId != null) {
				get.setHeader("Cookie", "JSESSIONID=" + jsessionId);
			}
			HttpResponse response = HttpNetClient.getHttpClient().execute(get);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check, so the entity is consumed whatever the
			// status.
			byte[] data = entity == null ? null : EntityUtils.toByteArray(entity);
			if (response.getStatusLine().getStatusCode() != 200 || data == null) {
				return null;
			}
			return BitmapUtil.decodeBytes(data, maxPixels);
		} catch (Exception | LinkageError e) {
			return null;
		} finally {
			if (get != null) {
				// The connection is released on every path, including the early null return.
				get.releaseConnection();
			}
		}
	}

}
