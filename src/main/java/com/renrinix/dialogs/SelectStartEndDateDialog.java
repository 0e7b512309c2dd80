/*
 * Abstract AlertDialog that shows two DatePickers for a start and an end date, each primed from
 * the given date or from today when null. Only the OK button reads the pickers; it rebuilds both
 * dates, passes them to the subclass's onSelect, then closes. The cancel button and outside
 * touches close the dialog without calling onSelect.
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
import com.renrinix.utils.UtilsDate;

import java.util.Calendar;
import java.util.Date;

@SuppressLint("InflateParams")
public abstract class SelectStartEndDateDialog extends AlertDialog {

	private DatePicker dpStart;
	private DatePicker dpEnd;
	
	public SelectStartEndDateDialog(Context context) {
		// Both dates are null here, so both pickers start on today.
		this(context, null, null);
	}
	
	public SelectStartEndDateDialog(Context context, Date startDate,
			Date endDate) {
		this(context, null, startDate, endDate);
	}

	public SelectStartEndDateDialog(Context context, String title, Date startDate,
			Date endDate) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_start_end_date, null);
		setView(view);
		dpStart = (DatePicker) view.findViewById(R.id.dp_start);
		dpEnd = (DatePicker) view.findViewById(R.id.dp_end);
		
		// TextUtils.isEmpty treats null and "" alike, so either gives the default title.
		setTitle(TextUtils.isEmpty(title)? "选择日期范围" : title);
		if( startDate == null ) {
			startDate = new Date();
		}
		if( endDate == null ) {
			endDate = new Date();
		}
		
		// Calendar.MONTH and DatePicker both count months from zero (March is 2), so the month
		// passes through unchanged.
		Calendar c = Calendar.getInstance();
		c.setTime(startDate);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		// No change listener is set; the picked values are read only when OK is pressed.
		dpStart.init(year, month, day, null);
		
		c.setTime(endDate);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		dpEnd.init(year, month, day, null);
		
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// All three fields are set before getTime() recomputes the calendar, so an
				// intermediate day like the 31st in February is never resolved. The time of day
				// from getInstance() is carried into the value given to UtilsDate.extractDate.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, dpStart.getYear());
				c.set(Calendar.MONTH, dpStart.getMonth());
				c.set(Calendar.DAY_OF_MONTH, dpStart.getDayOfMonth());
				Date startDate = UtilsDate.extractDate(c.getTime());
				
				c.set(Calendar.YEAR, dpEnd.getYear());
				c.set(Calendar.MONTH, dpEnd.getMonth());
				c.set(Calendar.DAY_OF_MONTH, dpEnd.getDayOfMonth());
				Date endDate = UtilsDate.extractDate(c.getTime());
				
				// Neither date is checked against the other, so onSelect may receive an end
				// earlier than the start.
				onSelect(startDate, endDate);
				SelectStartEndDateDialog.this.dismiss();
			}
		});
		
		// The empty listener still creates a cancel button; the AlertDialog closes itself after
		// the click, and onSelect is not called.
		setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		
	}
	
	/**
	 * Called only from the OK button, with both dates as extracted by UtilsDate.extractDate.
	 */
	public abstract void onSelect(Date startDate, Date endDate);

}
