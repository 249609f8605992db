/*
 * Static helpers that build, format and parse date strings for chart labels and queries, and turn
 * byte counts into readable sizes. The day helpers rebuild each date from a fresh Calendar and
 * format it as yyyy-MM-dd. convertDateStringToString parses those yyyy-MM-dd strings back into
 * short axis labels. The parse helpers return null when the text does not match their pattern. The
 * byte helpers share round to cut float results to one decimal place.
 */
package com.jalrolix.roamingapp.chart;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChartUtils {
	/**
	 * Get the last N days, ending with today
	 * @param getnDay
	 */
	public static ArrayList<String> getrecentNDay(int getnDay) {
		ArrayList<String> arr = new ArrayList<String>();
		// Counts down from n - 1 to 1 so the list runs oldest first, for example n = 3 adds today
		// - 2 and today - 1 before today is appended; n of 1 or less yields only today.
		for (int i = getnDay - 1; i > 0; i--) {

		  Calendar calendar = Calendar.getInstance();
		  calendar.add(Calendar.DAY_OF_MONTH, -i);
		  Date previousDate = calendar.getTime();
		  arr.add(convertDateToStringNoTime(previousDate));
		}
		arr.add(ChartUtils.convertDateToStringNoTime(new Date(System.currentTimeMillis())));
		
		return arr;
	}
	
	/**
	 * Get the date N days ago and the current date
	 * @param getnDay
	 */
	public static ArrayList<String> getrecentStartEndDay(int getnDay) {
		ArrayList<String> arr = new ArrayList<String>();
		// Returns two yyyy-MM-dd HH:mm:ss strings, the same time of day N days ago followed by
		// now.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -getnDay);
		Date previousDate = calendar.getTime();
		arr.add(ChartUtils.convertDateToString(previousDate));
		
		Calendar calendar1 = Calendar.getInstance();
		Date currentDate = calendar1.getTime();
		arr.add(ChartUtils.convertDateToString(currentDate));
		
		
		return arr;
	}

	/**
	 * Get the date N days ago
	 * @param getnDay
	 */
	public static String getnDay(int getnDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -getnDay);
		Date previousDate = calendar.getTime();
		return convertDateToStringNoTime(previousDate);
	}

	/**
	 * Convert date strings to chart labels
	 * @param arrDate
	 */
	@SuppressLint("SimpleDateFormat")
	public static ArrayList<String> convertDateStringToString(
			ArrayList<String> arrDate, int day) {
		ArrayList<String> arrString = new ArrayList<String>();
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		String sDate = "";
		int index = 1;
		try {
			for (int i = 0; i < arrDate.size(); i++) {
				// A day value of 5 gives one dd/MM label per date; 30 groups dates into runs of
				// six; any other value leaves the result empty.
				if (day == 5) {
					arrString.add(new SimpleDateFormat("dd/MM").format(originalFormat.parse(arrDate.get(i))));
				} else if (day == 30) {
					Date date = originalFormat.parse(arrDate.get(i));
					String formattedDate = new SimpleDateFormat("dd/MM").format(date);
					// index counts 1 to 6 within each group: the date at index 1 becomes the start
					// and the sixth date closes the label, so 30 dates give five labels such as
					// "01/06-06/06", and a final group shorter than six gives no label.
					if (index == 6) {
						arrString.add(sDate + "-" + formattedDate);
						index = 1;
						sDate = "";
					} else {
						if (index == 1) {
							sDate += formattedDate;
						}
						index++;
					}

				}
			}
		} catch (Exception e1) {
			// A date that fails to parse ends the loop, and the labels built so far are still
			// returned.
			e1.printStackTrace();
		}

		return arrString;
	}

	/**
	 * Convert date strings to dd-MMM
	 * @param arrDate
	 */
	@SuppressLint("SimpleDateFormat")
	public static ArrayList<String> convertDateStringToString(
			ArrayList<String> arrDate) {
		ArrayList<String> arrString = new ArrayList<String>();
		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
		// MMM uses the default locale, so the month abbreviation follows the device language.
		DateFormat targetFormat = new SimpleDateFormat("dd-MMM");
		try {
			for (int i = 0; i < arrDate.size(); i++) {
				Date date = originalFormat.parse(arrDate.get(i));
				String formattedDate = targetFormat.format(date);
				arrString.add(formattedDate);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return arrString;
	}

	/**
	 * Convert Date to String
	 */
	@SuppressLint("SimpleDateFormat")
	public static String convertDateToString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Convert Date to String No Time
	 */
	@SuppressLint("SimpleDateFormat")
	public static String convertDateToStringNoTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Convert milliseconds to String No Time
	 */
	@SuppressLint("SimpleDateFormat")
	public static String convertLongToString(long date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		return sdf.format(new Date(date));
	}
	
	/**
	 * Convert String to Date
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date convertStringtoDate(String dateString) {
		// Expects day first with dashes, for example "25-12-2023"; unparseable text returns null
		// rather than throwing.
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		try {
			Date date = sdf.parse(dateString);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Convert String to Date
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date convertStringtoFullDate(String dateString) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(dateString);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Format Date as yyyyMMdd
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formateDatetoDayString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String today = sdf.format(date);
		return today;
	}
	
	/**
	 * Convert String to Date
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date convertStringtoDate1(String dateString) {
		// Parses compact yyyyMMdd text, the same shape formateDatetoDayString produces; returns
		// null on failure.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			Date date = sdf.parse(dateString);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String formateDatetoMonthString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
		String today = sdf.format(date);
		return today;
	}
	
	
	public static String formatByteUsed(long bytes) {
		String rs = "";
		// Only one unit is ever written, chosen by size, and integer division drops the remainder,
		// so 1,572,864 bytes gives "1 MB " with a trailing space; zero or negative input gives an
		// empty string.
		if(bytes > 1024 * 1024 * 1024) {
			rs += bytes / (1024 * 1024 * 1024) + " GB ";
		}
		if(bytes < 1024 * 1024 * 1024 && bytes > 1024 * 1024) {
			rs += bytes / (1024 * 1024) + " MB ";
		}
		if(bytes < 1024 * 1024 && bytes > 1024) {
			rs += bytes / 1024 + " KB ";
		}
		if(bytes < 1024 && bytes > 0) {
			rs += bytes + " B ";
		}
		
		return rs;
	}
	
	public static float formatFloatByteUsed(long bytes) {
		if(bytes == 0) return 0;
		float rs = 0;
		try {
			// Converts bytes to megabytes as a float, for example 1,572,864 bytes is 1.5, then
			// keeps one decimal.
			rs = bytes / (1024 * 1024f);
			rs = round(rs, 1);
			Log.e("chartdev", "strByte" + rs);
		} catch(Exception e) {
			rs = 0;
		}
		return rs;
	}
	
	public static float formatFloatByteGenenerUsed(float value) {
		float rs = 0;
		try {
			// DecimalFormat uses the locale decimal separator, which may be a comma, so it is
			// replaced with a dot before parseFloat; any parse failure yields 0.
			rs = Float.parseFloat(new DecimalFormat("##.##").format(value).replace(",", "."));
			rs = round(rs, 1);
		} catch(Exception e) {
			rs = 0;
		}
		return rs;
	}
	
	public static float round(float d, int decimalPlace) {
		if (decimalPlace < 0)
			throw new IllegalArgumentException();

		// Scales by 10 to the given power, rounds, and divides back, for example 2.46 with one
		// place gives round(24.6) = 25, then 2.5.
		long scale = (long) Math.pow(10, decimalPlace);
		return (float) Math.round(d * scale) / scale;
	}
	
	
}
