/*
 * Turns millisecond timestamps and Date objects into display strings, always in the JVM's default
 * time zone. convertTimstampToDefaultTimeZone parses a text stamp via getDateTime and formats it
 * with getTimeString. The two auto-short methods compare a date with today to choose a relative
 * label (just now, time of day, yesterday, day before, weekday) or a dated form. The default
 * locale decides between Chinese and numeric formats. getTimeString and the auto-short methods
 * catch exceptions and fall back to an empty string.
 */
package com.selvanor.chat.http.logic.dto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import util.StringUtils;

public class TimeToolKit {
	public static void main(String[] args) {
	}
	/**
	 * Returns "" when epochTime is null. Any other string goes through StringUtils.parseLong, so
	 * the result for non-numeric text depends on that method.
	 */
	public static String convertTimstampToDefaultTimeZone(String epochTime, String formatPattern) {
		String fromDateStr = "";
		if (epochTime != null) {
			Date fromDateTime = TimeToolKit.getDateTime(epochTime);
			fromDateStr = TimeToolKit.getTimeString(fromDateTime, formatPattern);
		}
		return fromDateStr;
	}
	public static Date getDateTime(long paramLong) {
		Date date = new Date(paramLong);
		return date;
	}
	/**
	 * 把字符串形式的毫秒时间戳转成时间对象。
	 * @param paramLong
	 * @return
	 */
	public static Date getDateTime(String paramLong) {
		Date date = getDateTime(StringUtils.parseLong(paramLong));
		return date;
	}
	/**
	 * 把秒数转成分:秒格式，例如2201 转成 36:01
	 * @param paramInt
	 * @return
	 */
	public static String getMMSSFromSS(int paramInt) {
		// Negative seconds return "00:00". Minutes are neither capped at 59 nor zero-padded: 2201
		// gives 36:01, 3725 gives 62:05 and 65 gives 1:05.
		if (paramInt < 0) {
			return "00:00";
		}
		return String.format("%d", new Object[] { Integer.valueOf(paramInt / 60) }) + ":" + String.format("%02d", new Object[] { Integer.valueOf(paramInt % 60) });
	}

	/** 返回“HH:mm”格式的时间，可带时间段前缀 */
	private static String getTimeHH24Human(Date paramDate, boolean isBucutuo) {
		String ret = "";
		try {
			ret = getTimeString(paramDate, "HH:mm");
			// The segment prefix is added only when it is requested and the default language is
			// Chinese, so 09:30 becomes 上午09:30.
			if (isBucutuo) {
				if (isChineseLanguage()){
					String disanduan = getTimeSegmentStr(ret);
					ret = disanduan + ret;
				}
			}
		} catch (Exception localException) {
			System.err.println("【DEBUG-getTimeHH24Human】计算出错：" + localException.getMessage() + " 【NO】");
			ret = "";
		}
		
		return ret;
	}
	
	/** 获得时间字符串中的时间段 */
	private static String getTimeSegmentStr(String paramString) {
		String timeSegment = "";
		if ((paramString != null) && (paramString.length() >= 2)) {
			try {
				// The first two characters are the 24-hour hour from "HH:mm". For example, "14:05"
				// gives 14, which falls in the 13 < h <= 18 branch (下午). Hours 0–6 map to 凌晨, 7–12
				// to 上午, 13 to 中午 and 19–24 to 晚上. Text that does not start with two digits is
				// caught and yields an empty prefix.
				int liangji = Integer.parseInt(paramString.substring(0, 2));
				if ((liangji >= 0) && (liangji <= 6)) {
					timeSegment = "凌晨";
				} else if ((liangji > 6) && (liangji <= 12)) {
					timeSegment = "上午";
				} else if ((liangji > 12) && (liangji <= 13)) {
					timeSegment = "中午";
				} else if ((liangji > 13) && (liangji <= 18))  {
					timeSegment = "下午";
				} else if ((liangji > 18) && (liangji <= 24)) {
					timeSegment = "晚上";
				} 
			} catch (Exception localException) {
				System.err.println("【DEBUG-getTimeSegmentStr】计算出错：" + localException.getMessage() + " 【NO】");
			}
		}
		return timeSegment;
	}
	
	/**
	 * 得到指定时间对象按指定格式化模板转换的展示字符串（默认时区）。
	 * 
	 * @param paramDate
	 *            时间对象
	 * @param paramString
	 *            格式化模板
	 * @return 根据指定格式化模板转换后的时间字符串，出错时返回空字符串
	 */
	public static String getTimeString(Date paramDate, String paramString)
	{
		String str;
		try
		{
			// A new formatter is built on each call because SimpleDateFormat instances are not
			// thread-safe. An invalid pattern or a null date is caught and gives "".
			SimpleDateFormat dateFormater = new SimpleDateFormat(paramString);
			dateFormater.setTimeZone(TimeZone.getDefault());
			str = dateFormater.format(paramDate);
		}
		catch (Exception localException)
		{
			str = "";
		}
		return str;
	}

	/**
	 * 得到指定时间对象的简短展示字符串。
	 * 
	 * @param paramDate
	 *            时间对象
	 * @return 如“刚刚”、“HH:mm”、“昨天”、“6/10”等
	 */
	public static String getTimeStringAutoShort(Date paramDate)
	{
		String str = "";
		try
		{
			Calendar cd = new GregorianCalendar();
			cd.setTime(new Date());

			
			// 当前年、月、日
			int year1 = cd.get(Calendar.YEAR);
			int month1 = cd.get(Calendar.MONTH);
			int day1 = cd.get(Calendar.DATE);
			
			Calendar cd2 = new GregorianCalendar();
			cd2.setTime(paramDate);
			
			// 历史年、月、日
			int year2 = cd2.get(Calendar.YEAR);
			int month2 = cd2.get(Calendar.MONTH);
			int day2 = cd2.get(Calendar.DATE);
			
			// Same-year dates get relative labels. Dates in any other year, including later ones,
			// get "yy/M/d HH:mm".
			if (year1 == year2)
			{
				// 时间戳
				long timestamp1 = cd.getTimeInMillis();
				long timestamp2 = cd2.getTimeInMillis();
				// Yesterday and the day before are found by cloning now and stepping the whole
				// date back, so month boundaries still match: on 1 March, yesterday is 28 or 29
				// February.
				Calendar yd = (Calendar) cd.clone();
				yd.add(Calendar.DATE, -1);
				Calendar qd = (Calendar) cd.clone();
				qd.add(Calendar.DATE, -2);
				
				if ((month1 == month2) && (day1 == day2))
				{
					// A same-day time less than 60000 ms old shows 刚刚; anything else from today
					// shows HH:mm.
					long timeMinusStamp = timestamp1 + -timestamp2;
					if (timeMinusStamp < 60000L)	// 小于1分钟
						str = "刚刚";
					else if (timeMinusStamp < 3600000L)
						str = getTimeString(paramDate, "HH:mm");
					else
						str = getTimeString(paramDate, "HH:mm");
				}
				else if (year2 == yd.get(Calendar.YEAR) && month2 == yd.get(Calendar.MONTH) && day2 == yd.get(Calendar.DATE))
				{
					str = "昨天";
				}
				else if (year2 == qd.get(Calendar.YEAR) && month2 == qd.get(Calendar.MONTH) && day2 == qd.get(Calendar.DATE))
				{
					str = "前天";
				}
				else
					str = getTimeString(paramDate, "M/d");
			}
			else {
				str = getTimeString(paramDate, "yy/M/d HH:mm");
			}
			
		}
		catch (Exception localException)
		{
			System.err.println("【DEBUG-getTimeStringAutoShort】计算出错：" + localException.getMessage() + " 【NO】");
		}
		return str;
	}

	/**
	 * 得到指定时间对象格式对时间处理的展示字符串。
	 * 
	 * @param paramDate 时间对象
	 * @param isWithHM 展示的文字是否需要携带时分说明
	 * @param hasDetlSegSt2 时分说明是否带时间段（如：凌晨，上午，中午，下午，晚上）
	 * @return 
	 */
	public static String getTimeStringAutoShort2(Date paramDate, boolean isWithHM, boolean hasDetlSegSt2)
	{
		String str = "";
		try
		{
			boolean isChinese = isChineseLanguage();
			
			Calendar cd = new GregorianCalendar();
			cd.setTime(new Date());
			
			// 当前年、月、日
			int year1 = cd.get(Calendar.YEAR);
			// Months are shifted to 1–12 here, so the yesterday and day-before checks below also
			// add 1 to compare like with like.
			int month1 = cd.get(Calendar.MONTH) + 1;
			int day1 = cd.get(Calendar.DATE);
			
			Calendar cd2 = new GregorianCalendar();
			cd2.setTime(paramDate);
			
			// 历史年、月、日
			int year2 = cd2.get(Calendar.YEAR);
			int month2 = cd2.get(Calendar.MONTH) + 1;
			int day2 = cd2.get(Calendar.DATE);
			
			String hm = "";
			if (isWithHM) { 
				hm = " " + getTimeHH24Human(paramDate, hasDetlSegSt2);
			}
			if (year1 == year2)
			{
				// 时间戳
				long timestamp1 = cd.getTimeInMillis();
				long timestamp2 = cd2.getTimeInMillis();
				
				if ((month1 == month2) && (day1 == day2))	// 当天
				{
					// A date from today always gets the segment prefix via
					// getTimeHH24Human(paramDate, true), whatever isWithHM and hasDetlSegSt2 say.
					return getTimeHH24Human(paramDate, true);
				}
				else {
					GregorianCalendar yestoday = new GregorianCalendar();
					yestoday.add(GregorianCalendar.DATE, -1);
					GregorianCalendar qiantiam = new GregorianCalendar();
					qiantiam.add(GregorianCalendar.DATE, -2);

					if (month2 == yestoday.get(GregorianCalendar.MONTH) + 1
							&& day2 == yestoday.get(Calendar.DATE))
					{
						str = "昨天" + hm;
					}
					else if (month2 == qiantiam.get(GregorianCalendar.MONTH) + 1
							&& day2 == qiantiam.get(Calendar.DATE))
					{
						str = "前天" + hm;
					}
					else if ((timestamp1 - timestamp2) / 3600000L < 24 * 7) { 
						String[] weekNameStrArray = new String[] { "星期日", "星期一", "星期二","星期三", "星期四",
								"星期五", "星期六" };
						// DAY_OF_WEEK 从星期日（值为1）开始，所以减1作为索引
						str = weekNameStrArray[cd2.get(Calendar.DAY_OF_WEEK) - 1] + hm;
					}
					else {
						// Older same-year dates show "M月d日" when the language is Chinese and "M/d"
						// otherwise, followed by the optional time suffix.
						str = (isChineseLanguage() ? getTimeString(paramDate, "M月d日") : getTimeString(paramDate, "M/d")) + hm;
					}
					
				}
			}
			else {
				String format = isChinese ? "yy年M月d日" : "yy/M/d";
				str = getTimeString(paramDate, format) + hm;
			}

		}
		catch (Exception localException)
		{
			System.err.println("【DEBUG-getTimeStringAutoShort】计算出错：" + localException.getMessage() + " 【NO】");
		}
		return str;
	}

	/** 当前语言是否中文 */
	private static boolean isChineseLanguage() {

		boolean isChinese = true;
		
		try {
			Locale currLanguage = Locale.getDefault();
			String langStr = currLanguage.getLanguage();
			// Only the language code is compared, so zh_CN, zh_TW and plain zh all count as
			// Chinese. An exception leaves the initial value of true.
			if (!langStr.equals(new Locale("zh").getLanguage())) {
				isChinese = false;
			}
		} catch (Exception localException) {
			System.err.println("【DEBUG-isChineseLanguage】" + localException.getMessage());
		}
		
		return isChinese;
	}
}
