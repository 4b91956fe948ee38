/*
 * Turns Date, millisecond and Timestamp values into fixed text patterns and checks yyyy-MM-dd
 * strings, sharing one static SimpleDateFormat per pattern across all calls; getSystemTime alone
 * builds its own formatter.
 */
package com.torlevel.assistant.util;

import android.annotation.SuppressLint;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间处理
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtil {

	final static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	final static SimpleDateFormat sdf_yyyy_MM_dd = new SimpleDateFormat(
			"yyyy-MM-dd");

	final static SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat(
			"yyyyMMdd");

	final static SimpleDateFormat sdf_yyyyMMddHHmmss = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	/**
	 * 格式化时间（ms）
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String getFormatTime(long timestamp) {
		return getFormatTime(new Date(timestamp));
	}

	/**
	 * 格式化时间
	 * 
	 * @param date
	 *            实例
	 * @return
	 */
	public static String getFormatTime(Date date) {
		return sdf.format(date);
	}

	/**
	 * 取当前yyyyMMdd数据
	 * 
	 * @return
	 */
	public static String getNow_yyyyMMdd() {
		return sdf_yyyyMMdd.format(new Date());
	}

	public static String getNow_yyyyMMddHHmmss() {
		return sdf_yyyyMMddHHmmss.format(new Date());
	}

	/**
	 * 判断日期是否有效,包括闰年的情况
	 * 
	 * @param sDate
	 *            yyyy-MM-dd
	 * @return
	 */
	public static boolean isValidDate(String sDate) {
		// Round trip: a lenient parse rolls an impossible day such as the 30th of February over
		// into March, so formatting it back gives a different string and the result is false; text
		// after the date is dropped by parse and fails the comparison the same way.
		boolean convertSuccess = false;
		// 指定日期格式为四位年/两位月份/两位日期，注意yyyy-MM-dd区分大小写；
		if (sDate != null) {
			try {
				// 解析后再格式化，与原字符串一致才算有效日期
				Date date = sdf_yyyy_MM_dd.parse(sDate);
				return sDate.equals(sdf_yyyy_MM_dd.format(date));
			} catch (ParseException e) {
				convertSuccess = false;
				// 解析失败说明格式不对
			}
		}
		return convertSuccess;
	}

	public static String castToString(Timestamp timestamp) {
		// Timestamp extends Date, so the shared full pattern formats it; null in gives null out
		// rather than an exception.
		return timestamp == null ? null : sdf.format(timestamp);
	}

	/**
	 * 取系统时间
	 * 
	 * @return
	 */
	public static String getSystemTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		Date now = new Date(System.currentTimeMillis());
		return df.format(now);
	}

	public static String getJsonTime2Time(String jsonTime) {

		// Keeps the first 11 characters, so a yyyy-MM-dd HH:mm:ss string yields the date plus the
		// separating space; input shorter than 11 characters throws
		// StringIndexOutOfBoundsException.
		return jsonTime.substring(0, 11);

	}

}
