/*
 * Formats dates and does day arithmetic in the device's default time zone and locale. Each call
 * creates its own SimpleDateFormat or Calendar, so no state is shared between calls.
 */
package com.renrinix.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具。
 */
public class UtilsDate {

	/** 月份名称，按 Calendar.MONTH 取 */
	public static final String[] mMonths = {"一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月"};

	/**
	 * 按格式输出日期；null 得到空文字。
	 */
	public static String getString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * yyyy-MM-dd；null 得到空文字。
	 */
	public static String getDateStr(Date date) {
		return getString(date, "yyyy-MM-dd");
	}

	/**
	 * 加上(或减去)天数；null 得到 null。
	 */
	public static Date addDate(Date date, int days) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar carries over into months and years: adding 1 day to 31 January gives 1
		// February, and negative days go back.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c.getTime();
	}

	/**
	 * 去掉时分秒，只留日期(当天 0 点)；null 得到 null。
	 */
	public static Date extractDate(Date date) {
		if (date == null) {
			return null;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// HOUR_OF_DAY is used rather than HOUR, so an afternoon time also goes to midnight rather
		// than noon.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

}
