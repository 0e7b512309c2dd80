/*
 * Pairs a text field with its ValidationExecutor. isTextEmpty reads the field's current text on
 * each call through ValidationUtil.isBlank, and a null field counts as empty.
 */
package com.renrinix.validation;

import android.widget.TextView;

/**
 * 一个输入框和它的校验器。
 */
public class ValidationModel {

	private TextView textView;
	private ValidationExecutor validationExecutor;

	public ValidationModel(TextView textView, ValidationExecutor validationExecutor) {
		this.textView = textView;
		this.validationExecutor = validationExecutor;
	}

	public TextView getTextView() {
		return textView;
	}

	public ValidationExecutor getValidationExecutor() {
		return validationExecutor;
	}

	/**
	 * 输入框没有文字(或只有空白)时为 true。
	 */
	public boolean isTextEmpty() {
		return textView == null || ValidationUtil.isBlank(textView.getText());
	}

}
