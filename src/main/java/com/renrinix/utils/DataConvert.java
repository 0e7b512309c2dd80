/*
 * toString serialises collections, maps and arrays with fastjson and writes a BigDecimal without
 * an exponent. The number methods take a Number directly and parse anything else through
 * toDecimal, so fractional text is cut: "12.9" gives 12 from toLong and toInteger.
 */
package com.renrinix.utils;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

/**
 * 数据类型转换。null 转成 null；不能转换的文字也得到 null。
 */
public class DataConvert {

	/**
	 * 集合、数组和 Map 转成 JSON 文字，其他对象用它们的文字形式。
	 */
	public static String toString(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof String) {
			return (String) o;
		}
		if (o instanceof Collection || o instanceof Map || o.getClass().isArray()) {
			return JSON.toJSONString(o);
		}
		if (o instanceof BigDecimal) {
			// toPlainString avoids scientific notation: new BigDecimal("1E+3") is written as 1000.
			return ((BigDecimal) o).toPlainString();
		}
		return o.toString();
	}

	public static Long toLong(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		BigDecimal d = toDecimal(o);
		// longValue keeps only the low 64 bits, so text beyond the long range does not give null.
		return d == null ? null : d.longValue();
	}

	public static Integer toInteger(Object o) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		BigDecimal d = toDecimal(o);
		return d == null ? null : d.intValue();
	}

	public static Double toDouble(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		BigDecimal d = toDecimal(o);
		return d == null ? null : d.doubleValue();
	}

	/**
	 * 文字(去掉前后空白)按十进制数解析，不是数时为 null。
	 */
	private static BigDecimal toDecimal(Object o) {
		if (o == null) {
			return null;
		}
		try {
			// trim lets " 42 " parse, while an empty string or "abc" throws and becomes null.
			return new BigDecimal(o.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

}
