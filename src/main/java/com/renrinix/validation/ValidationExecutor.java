/*
 * Base for checkers that take a context and text and return pass or fail.
 */
package com.renrinix.validation;

import android.content.Context;

public abstract class ValidationExecutor extends ValidationUtil {

	public abstract boolean doValidate(Context context, String text);
}
