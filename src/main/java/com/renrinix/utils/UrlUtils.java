/*
 * Builds the image address on Config.SERVER_URL. Each parameter passes through
 * DataConvert.toString and URL encoding, which is why null values are left out.
 */
package com.renrinix.utils;

import com.renrinix.config.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 服务器地址的拼装。
 */
public class UrlUtils {

	/**
	 * 取图片的地址：有 imageId 时按图片 id 取，否则按 category + dataId + function 取。
	 * 值为 null 的参数不拼进地址。
	 */
	public static String createGetImageUrl(Object imageId, String category, Object dataId, String function) {
		StringBuilder sb = new StringBuilder(Config.SERVER_URL).append("image/getImage.action");
		if (imageId != null) {
			appendParam(sb, "imageId", imageId);
		} else {
			appendParam(sb, "category", category);
			appendParam(sb, "dataId", dataId);
			appendParam(sb, "function", function);
		}
		return sb.toString();
	}

	private static void appendParam(StringBuilder sb, String name, Object value) {
		String text = DataConvert.toString(value);
		if (text == null) {
			return;
		}
		// The first parameter gets '?' and later ones get '&', which also respects a '?' already
		// present in SERVER_URL. Example: category "a b" with dataId 7 gives
		// ...?category=a+b&dataId=7.
		sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(name).append('=');
		try {
			sb.append(URLEncoder.encode(text, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch does not occur.
			throw new IllegalStateException(e);
		}
	}

}
