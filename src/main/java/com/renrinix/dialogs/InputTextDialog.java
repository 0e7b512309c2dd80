/*
 * Shows a bottom-anchored, full-width text input dialog with OK and Cancel, and the subclass's
 * onInputOk decides what OK does with the text. The constructor fills and focuses the field and
 * wires the listeners, but it does not call show(). Focusing the field asks for the soft keyboard.
 * A layout listener on the container closes the dialog when a layout callback comes more than 100
 * ms after the first recorded one. setTextLines and setInputMaxLength return the dialog, so they
 * can be chained after construction.
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.renrinix.R;
import com.renrinix.views.MyLinearLayout;

/**
 * 输入文本
 * 
 *
 */
public abstract class InputTextDialog extends Dialog implements android.view.View.OnClickListener {

	private MyLinearLayout container;
	private Button btnOk;
	private Button btnCancel;
	private EditText edText;

	public InputTextDialog(Context context, String text,String hint) {
		// Without an explicit input type, the field takes free text over several lines.
		this(context, text, hint, InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
	}
	
	public InputTextDialog(Context context, String text,String hint, int inputType) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.dialog_input_text);

		container = (MyLinearLayout) findViewById(R.id.container);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		edText = (EditText) findViewById(R.id.et_text);
		
		edText.setInputType(inputType);
		edText.setText(text);
		edText.setHint(hint);
		// Puts the cursor after the preset text.
		edText.setSelection(edText.getText().length());
		
		edText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		edText.requestFocus();

		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		setCancelable(true);

		// 触摸外面可关闭对话框
		setCanceledOnTouchOutside(true);

		Window win = getWindow();
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.input_text_dialog_anim_style);
		WindowManager.LayoutParams params = win.getAttributes();
		params.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		win.setAttributes(params);

		// 检测键盘的方法
		// 将布局的大小发生变化的时候 会回调
		container.setOnLayoutListener(new MyLinearLayout.OnLayoutListener() {

			@Override
			public void onLayout(boolean changed, int l, int t, int r, int b) {
				// 记录第一次回调 的时间
				if (lastLayoutTime == -1) {
					lastLayoutTime = System.currentTimeMillis();
				} else {
					// 第二次回调
					long currentTime = System.currentTimeMillis();
					// Callbacks within 100 ms of the first are ignored and do not move
					// lastLayoutTime. The first callback later than that dismisses the dialog and
					// resets the timer. Example: callbacks at 0, 60 and 250 ms record at 0, ignore
					// 60 and dismiss at 250.
					if (currentTime - lastLayoutTime > 100) {
						dismiss();
						lastLayoutTime = -1;
					}
				}
			}
		});

	}

	/**
	 * -1 marks that no layout callback has been recorded yet.
	 */
	private long lastLayoutTime = -1;

	@Override
	public void onClick(View v) {
		if (v == btnOk) {			
			// The dialog closes only if onInputOk returns true, so the subclass can keep it open
			// on input it rejects.
			if(onInputOk(edText.getText().toString(),v)){
				dismiss();
			}
		} else if (v == btnCancel) {
			dismiss();
		}
	}
	
	
	public InputTextDialog setTextLines(int lines){
		edText.setLines(lines);
		return this;
	}
	
	/**
	 * 设置输入文字的最大长度，默认无限制
	 * @param maxLength
	 */
	public InputTextDialog setInputMaxLength(int maxLength){
		// Replaces any existing input filters with a single length filter.
		edText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		return this;
	}
	
	/**
	 * 点击确定之后的操作
	 * 
	 * @param inputStr
	 * @param v 触发事件的按钮
	 * @return 是否允许关闭对话窗
	 */
	protected abstract boolean onInputOk(String inputStr,View v);

}
