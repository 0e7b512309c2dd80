/*
 * Shows a confirmation dialog with a message, OK and Cancel, where the subclass supplies the OK
 * action. The constructor builds, sizes and shows the dialog, so callers need not call show().
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renrinix.R;

public abstract class ConfirmDialogUI extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private Button btnOk;
	private Button btnCancel;
	/** 每个对话框距离左右边界的padding 单位是像素*/
    private static final int PADI = 80;
	TextView tv_hitStr;// 提示信息内容
	/**提示信息*/
	String mHitStr =null;

	public ConfirmDialogUI(Context context,String hitStr) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.dialog_confirm_ui);
		this.setCancelable(true);
		mContext = context;
		initEventsAndViews();
		// With a null or empty message, the layout's own text in tv_hitStr stays, and mHitStr
		// remains null.
		if(hitStr!=null && !hitStr.isEmpty()){
			this.mHitStr = hitStr;
			this.tv_hitStr.setText(hitStr);
		}
		// 触摸外面可关闭对话框
		this.setCanceledOnTouchOutside(true);
		Window win = getWindow();
		// PADI pixels of padding on each side narrow the full-width window: on a 1080-pixel-wide
		// screen the content gets 1080 - 2*80 = 920 pixels.
		View view = win.getDecorView();
		
		//设置左右间隔
		view.setPadding(PADI, 0, PADI, 0);

		WindowManager.LayoutParams params = win.getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);

		show();
	}
	
	
	/**
	 * 给界面控件添加事件监听器
	 */
	private void initEventsAndViews() {
		btnOk = (Button) findViewById(R.id.btnok);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		tv_hitStr = (TextView) findViewById(R.id.tv_hitStr);

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Either button closes the dialog; OK runs onBtnOkClick first.
		if (v == btnOk) {
			onBtnOkClick();
		}
		
		dismiss();
	}
	
	/**点击确认按钮*/
	public abstract void onBtnOkClick();
	
}
