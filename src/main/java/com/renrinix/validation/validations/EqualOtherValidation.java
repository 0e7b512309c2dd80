/*
 * Passes when the text exactly equals the other view's current text, case included, and otherwise
 * shows a short toast with the message; a null message keeps the default.
 */
package com.renrinix.validation.validations;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinix.validation.ValidationExecutor;

public class EqualOtherValidation extends ValidationExecutor {

	private TextView other = null;
	private String msg = "输入不一致";
	
	
	public EqualOtherValidation(TextView other, String msg) {
		super();
		this.other = other;
		if(msg != null)
			this.msg = msg;
	}

	@Override
	public boolean doValidate(Context context, String text) {
		boolean result = true;

		// Null input counts as a pass.
		if (text == null)
			return result;
		
		String other_text = other.getText().toString();
		
		result = text.equals(other_text);
		if (!result) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		
		return result;
	}

}
