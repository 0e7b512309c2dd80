/*
 * Static helper used by ValidationModel; trim removes only characters up to U+0020, so a
 * full-width space counts as text.
 */
package com.renrinix.validation;

/**
 * 校验的公共方法。
 */
public abstract class ValidationUtil {

	/**
	 * null、空串或只有空白时为 true。
	 */
	public static boolean isBlank(CharSequence text) {
		return text == null || text.toString().trim().isEmpty();
	}

}
