/*
 * Shows a dialog with a message, a description field, OK and Cancel, and passes the typed
 * description to the subclass's onBtnOkClick. Like ConfirmDialogUI, it is built, padded by PADI
 * pixels per side and shown from within its constructor.
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinix.R;

public abstract class InputTextDialogUI extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private Button btnOk;
	private Button btnCancel;
	private EditText et_description;
	/** 每个对话框距离左右边界的padding 单位是像素*/
    private static final int PADI = 50;
	TextView tv_hitStr;// 提示信息内容

	public InputTextDialogUI(Context context,String hitStr) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.dialog_input_text_ui);
		this.setCancelable(true);
		mContext = context;
		initEventsAndViews();
		// A null or empty message leaves the layout's default text.
		if(hitStr!=null && !hitStr.isEmpty()){
			this.tv_hitStr.setText(hitStr);
		}
		// 触摸外面可关闭对话框
		this.setCanceledOnTouchOutside(true);
		Window win = getWindow();
		// The side padding is 50 pixels each: on a 720-pixel-wide screen the content is 720 - 100
		// = 620 pixels wide.
		View v = win.getDecorView();
		
		//设置左右间隔
		v.setPadding(PADI, 0, PADI, 0);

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
		et_description = (EditText) findViewById(R.id.et_description);
		
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// The text is passed exactly as typed, without trimming.
			String description = et_description.getText().toString();
			// OK closes the dialog only when onBtnOkClick returns true; Cancel always closes it.
			if (onBtnOkClick(description)) {
				dismiss();
			}
		} else if (v == btnCancel) {
			dismiss();
		}
	}

	/**
	 * 当点击确认按钮的操作 
	 * @param description 填写的描述
	 * @return 是否允许关闭
	 */
	abstract public boolean onBtnOkClick(String description);
}
