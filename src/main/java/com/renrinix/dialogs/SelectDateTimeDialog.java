/*
 * Shows a date picker and a 24-hour time picker in an alert dialog and passes the chosen moment to
 * onSelect. The negative button is either Clear, which calls onClear, or Cancel, depending on
 * canClear. The two shorter constructors pass true, so they get Clear. The caller has to show the
 * dialog.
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
import android.widget.TimePicker;

import com.renrinix.R;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("InflateParams")
public abstract class SelectDateTimeDialog extends AlertDialog {

	private boolean canClear = true;
	private Calendar calendar;
	private DatePicker dpDate;
	private TimePicker tpTime;
	
	public SelectDateTimeDialog(Context context) {
		this(context, null);
	}

	public SelectDateTimeDialog(Context context, Date time) {
		this(context, null, time, true);
	}

	public SelectDateTimeDialog(Context context, String title, Date time, boolean canClear) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_date_time, null);
		setView(view);
		dpDate = (DatePicker) view.findViewById(R.id.date);
		tpTime = (TimePicker) view.findViewById(R.id.time);

		this.canClear = canClear;

		setTitle(TextUtils.isEmpty(title)?"选择日期时间":title);
		// Without a starting time, the pickers open at the current date and time.
		Date date = time==null?new Date():time;

		calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		dpDate.init(year, month, day, null);
		
		// In 24-hour mode the 0-23 value from HOUR_OF_DAY maps directly onto the picker.
		tpTime.setIs24HourView(true);
		tpTime.setCurrentHour(hour);
		tpTime.setCurrentMinute(minute);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setButton(DialogInterface.BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				calendar.set(Calendar.YEAR, dpDate.getYear());
				calendar.set(Calendar.MONTH, dpDate.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, dpDate.getDayOfMonth());
				calendar.set(Calendar.HOUR_OF_DAY, tpTime.getCurrentHour());
				calendar.set(Calendar.MINUTE, tpTime.getCurrentMinute());
				// Seconds and milliseconds are zeroed so the result falls on a whole minute: a
				// pick of 9:05 returns 9:05:00.000 on the chosen day.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				
				onSelect(calendar.getTime());
				dismiss();
			}
		});
		if (canClear) {
			setButton(DialogInterface.BUTTON_NEGATIVE, "清除", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This handler only calls onClear; it does not call dismiss() itself.
					onClear();
				}
			});
		}else {
			setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismiss();
				}
			});
		}
	}

	public abstract void onSelect(Date date);
	public abstract void onClear();
}
