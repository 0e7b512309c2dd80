/*
 * Shows a date picker in an alert dialog and passes the picked date to the subclass's onSelect.
 * The constructors fill in a default title and the current time when none is given. The caller
 * still has to show the dialog.
 */
package com.renrinix.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import com.renrinix.R;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("InflateParams")
public abstract class SelectDateDialog extends AlertDialog {

	private Calendar calendar;
	private DatePicker dpDate;

	public SelectDateDialog(Context context) {
		this(context, null);
	}

	public SelectDateDialog(Context context, Date time) {
		this(context, null, time);
	}

	public SelectDateDialog(Context context, String title, Date date) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_date, null);
		setView(view);
		dpDate = (DatePicker) view.findViewById(R.id.date);

		setTitle(TextUtils.isEmpty(title)?"选择日期":title);
		// The calendar keeps the starting value's time of day, because OK overwrites only year,
		// month and day: a start at 14:30 returns the picked date at 14:30.
		Date date1 = date==null?new Date():date;

		calendar = Calendar.getInstance();
		calendar.setTime(date1);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Calendar months start at 0, the same base DatePicker uses, so the month passes through
		// unchanged.
		dpDate.init(year, month, day, null);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setButton(DialogInterface.BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calendar.set(Calendar.YEAR, dpDate.getYear());
				calendar.set(Calendar.MONTH, dpDate.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, dpDate.getDayOfMonth());
				
				onSelect(calendar.getTime());
				dismiss();
			}
		});
		// Cancel only closes the dialog, without calling onSelect.
		setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
			}
		});
	}

	public abstract void onSelect(Date date);
}
