/*
 * Shows a progress dialog with an optional message for long operations, drawn without dimming the
 * screen behind it.
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.R;

/**
 * 显示耗时操作的时候的一个对话框
 * 
 *
 */
public class LoadingDialog extends Dialog {

	private ImageView ivAnimImage;
	private TextView tvMsg;

	/**
	 * The constructor does not show the dialog; the caller calls show().
	 */
	public LoadingDialog(Context context) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.dialog_loading);
		
		tvMsg = (TextView) findViewById(R.id.tv_loading_dialog_text);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.dimAmount = 0.0f;// 取消全局遮罩
		window.setAttributes(wl);

		// The back key can cancel it, but a touch outside cannot.
		this.setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String msg) {
		// Null or empty hides the text view; a later non-empty call shows it again.
		if(!TextUtils.isEmpty(msg)){
			tvMsg.setText(msg);
			tvMsg.setVisibility(View.VISIBLE);
		}else{
			tvMsg.setVisibility(View.GONE);
		}
	}

}
