/*
 * Shows a multi-select list with one checkbox per option string, where the given selection starts
 * checked and highlighted. The option text serves as the identity: the listener adds or removes a
 * checkbox's text in the private selected list as it is toggled. OK reports the selected options
 * in options order. The constructor builds and shows the dialog. OK calls onBtnOkClick without
 * dismissing; only Cancel dismisses here.
 */
package com.renrinix.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import com.renrinix.R;
import com.renrinix.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 可多选的列表对话窗
 * 
 */
public abstract class MuttleSelectedDialogUI extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private List<String> selected;
	private List<String> options;

	private Button btnOk;
	private Button btnCancel;
	private LinearLayout flOptions;

	public MuttleSelectedDialogUI(Context context, List<String> options,
			List<String> selectedItemList) {
		super(context, R.style.Theme_Light_FullScreenDialogAct);
		setContentView(R.layout.dialog_muttle_selected_ui);

		this.setCancelable(false);

		mContext = context;
		this.options = options;
		// The selection is copied, so toggling never changes the caller's list; the options list
		// is kept as given.
		this.selected = selectedItemList != null ? new ArrayList<String>(selectedItemList) : null;

		// Null lists become empty, so a null options list yields a dialog with no checkboxes.
		if (this.options == null) {
			this.options = new ArrayList<String>();
		}

		if (this.selected == null) {
			this.selected = new ArrayList<String>();
		}

		initEventsAndViews();

		// 触摸外面可关闭对话框
		this.setCanceledOnTouchOutside(true);
		Window win = getWindow();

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
		flOptions = (LinearLayout) findViewById(R.id.Linear_options);
		btnOk = (Button) findViewById(R.id.btnok);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		addOptions();
		addSelectItems();
	}

	private void addSelectItems() {
		for (int i = 0; i < selected.size(); i++) {
			String text = selected.get(i);
			if (!selected.contains(text)) {
				selected.add(text);
			}
		}

	}

	private void addOptions() {
		for (int i = 0; i < options.size(); i++) {

			CheckBox cb = (CheckBox) View.inflate(getContext(),
					R.layout.view_option_item2, null);
			String text = options.get(i);
			cb.setText(text);

			LinearLayout.LayoutParams lp =  new LinearLayout.LayoutParams(MarginLayoutParams.MATCH_PARENT,
					MarginLayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			// Margins are 4 density-independent units converted with Config.screenDensity: density
			// 2.0 gives 8 pixels, and while screenDensity is still 0 the margins are 0.
			int margin = (int) (4 * Config.screenDensity);
			lp.topMargin = margin;
			lp.rightMargin = margin;
			lp.leftMargin = margin;
			lp.bottomMargin = margin;
			
			cb.setLayoutParams(lp);
			// Preset checks happen before the listener is attached below, so they do not pass
			// through checkedChangeListener.
			if (selected.contains(text)) {
				cb.setChecked(true);
				cb.setTextColor(Color.WHITE);
				cb.setBackgroundResource(R.color.main_color);			
			}

			flOptions.addView(cb);
			cb.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	/**
	 * Keeps selected in step with the checkboxes and swaps the highlight: checked gets white text
	 * on main_color, unchecked gets black text on white. The contains checks keep each text in
	 * selected at most once.
	 */
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			String text = buttonView.getText().toString();
			if (isChecked) {
				if (!selected.contains(text)) {
					selected.add(text);					
				}
				buttonView.setTextColor(Color.WHITE);
				buttonView.setBackgroundResource(R.color.main_color);
			} else {
				buttonView.setTextColor(Color.BLACK);
				buttonView.setBackgroundResource(R.color.white);
				if (selected.contains(text)) {
					selected.remove(text);
				}
			}
		}
	};

	/**
	 * 点击确认按钮的操作 
	 * @param selected
	 */
	public abstract void onBtnOkClick(List<String> selected);

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			// Builds the result by walking options, so the order follows options and any
			// preselected text that is not an option is left out. Example: options A, B, C with C
			// preselected and A then checked gives A, C.
			List<String> reStrs = new ArrayList<String>();
			for(String so : options){
				if(selected.contains(so)){
					reStrs.add(so);
				}
			}
			
			onBtnOkClick(reStrs);
		} else if (v == btnCancel) {
			dismiss();
		}
	}
}
