/*
 * Static helpers, mostly for converting dates and times between Calendar, the device clock and
 * packed integers of the form year*10000 + month*100 + day, with hour*100 + minute used for times.
 * Most methods start from Calendar.getInstance(), so results follow the device's default time zone
 * and locale. The methods that pick display text read the shared Global.language: 0 selects the
 * first (English) choice, 1 the second, and any other value the third. Packed dates move between
 * methods; for example, bEarlierThanTodayByDays unpacks its input with convYYYYMMDDToCalendar and
 * compares the result with getTodayYYYYMMDD.
 */
package com.velmerix.christmasvideo;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Util {
	public static final String TAG = "Util";
	
	public static String getToday() {
		Calendar ca1 = Calendar.getInstance();
		int year = ca1.get(Calendar.YEAR);
		
		int doy = ca1.get(Calendar.DAY_OF_YEAR);
		// Formats today's date through convDate, so the output pattern follows Global.language.
		return convDate(year, doy);
		}
		
		public static int getTodayYYYYMMDD() {
		Calendar ca1 = Calendar.getInstance();
		int year = ca1.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so 1 is added to give 1 to 12; month 3, day 7 packs as the
		// year followed by 0307.
		int month = ca1.get(Calendar.MONTH)+1;
		int day = ca1.get(Calendar.DAY_OF_MONTH);
		
			int YYYYMMDD = (year)*10000 + (month)*100 + day;

			return YYYYMMDD;
			}
			
			
		public static int getCurTimeHHMM() {
			Calendar ca1 = Calendar.getInstance();
			int hour = ca1.get(Calendar.HOUR_OF_DAY);
			int minute = ca1.get(Calendar.MINUTE);
			// Packs the 24-hour clock into one int, so 9:05 gives 905 and 23:59 gives 2359.
			return hour*100 + minute;
		}
		
		public static String getCurTime() {
		
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String s = sdf.format(new Date());
			return s;
		}
		

		
		public static int getMonth() {
			int month = Calendar.getInstance().get(Calendar.MONTH) +1;
			return month;
		}
		
		public static int getYear() {
			int year = Calendar.getInstance().get(Calendar.YEAR);
			return year;
		}
		
		public static int getHour() {
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			return hour;
		}
		public static int getDayOfYear() {
			int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
			return dayOfYear;
		}
		
		public static int getDayOfMonth() {
			int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			return dayOfMonth;
		}
		
		/**
		 * The day of year is resolved against the given year, so day 60 packs as ...0229 in a leap
		 * year and ...0301 otherwise.
		 */
		public static int convDayOfYearToYYYYMMDD(int inYear, int dayOfYear) {
			Calendar ca1 = Calendar.getInstance();
			ca1.set(Calendar.YEAR, inYear);
			ca1.set(Calendar.DAY_OF_YEAR, dayOfYear);
			int year = ca1.get(Calendar.YEAR);
			
			int month = ca1.get(Calendar.MONTH)+1;
			int day = ca1.get(Calendar.DAY_OF_MONTH);
			
			int YYYYMMDD = (year)*10000 + (month)*100 + day;

			return YYYYMMDD;
		}
		
		public static int convCalendarToYYYYMMDD(Calendar ca1) {
			int year = ca1.get(Calendar.YEAR);
			
			int month = ca1.get(Calendar.MONTH)+1;
			int day = ca1.get(Calendar.DAY_OF_MONTH);
			
			int YYYYMMDD = (year)*10000 + (month)*100 + day;

			return YYYYMMDD;
		}
		
		/**
		 * Takes the day from the last two digits, the month from the middle two and the year from
		 * the rest, then lets Calendar compute the day of year. Under Calendar's default lenient
		 * mode an out-of-range day rolls over, so day 32 of month 1 reports day-of-year 32.
		 */
		public static int convYYYYMMDDToDayOfYear (int yyyymmdd) {
			int day = yyyymmdd % 100;
			int month = (yyyymmdd / 100) % 100 - 1; // months Jan is 0			
			int year = yyyymmdd / 10000;
			Calendar ca1 = Calendar.getInstance();
		ca1.set(Calendar.YEAR, year);
		ca1.set(Calendar.MONTH, month); 
		ca1.set(Calendar.DAY_OF_MONTH, day);

			
			int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
			
				return dayOfYear;
		}
		
		public static Calendar convYYYYMMDDToCalendar(int yyyymmdd) {
			int day = yyyymmdd % 100;
			int month = (yyyymmdd / 100) % 100 - 1; // months Jan is 0			
			int year = yyyymmdd / 10000;
			
		Calendar ca1 = Calendar.getInstance();
					    // Clearing first zeroes hour, minute, second and millisecond, so the
					    // result is the start of that day, and two calls for the same date compare
					    // equal.
					    ca1.clear();
		ca1.set(year, month, day); 


			return ca1;

		}  
		
		public static Calendar convYYYYMMDDHHMMToCalendar(int yyyymmdd, int hhmm) {
			int day = yyyymmdd % 100;
			int month = (yyyymmdd / 100) % 100 - 1; // months Jan is 0			
			int year = yyyymmdd / 10000;
			int hh = hhmm / 100;
			int mm = hhmm % 100;
		Calendar ca1 = Calendar.getInstance();
				ca1.clear();
		ca1.set(year, month, day, hh, mm); 


			return ca1;

		}  
		
		/**
		 * Returns a long because the year times 10^8 is beyond the int range, which is why the
		 * first two products carry the L suffix; 14:30 on any day ends in ...1430.
		 */
		public static long convCalendarToYYYYMMDDHHMM(Calendar ca) {
			int year = ca.get(Calendar.YEAR);
			
			int month = ca.get(Calendar.MONTH)+1;
			int day = ca.get(Calendar.DAY_OF_MONTH);
			int hh = ca.get(Calendar.HOUR_OF_DAY);
			int mm = ca.get(Calendar.MINUTE);
			
			long YYYYMMDDHHMM = (year)*100000000L + (month)*1000000L + day*10000 + hh*100 + mm ;

			return YYYYMMDDHHMM;

		}  
		
		
		public static int convDayOfYear(int year, int day, int month) {
		Calendar ca1 = Calendar.getInstance();
		ca1.set(year, month-1, day);
		int dayOfYear = ca1.get(Calendar.DAY_OF_YEAR);
				return dayOfYear;
		}
		
				
		public static String convDate(int inYear, int dayOfYear) {
		Calendar ca1 = Calendar.getInstance();
		ca1.set(Calendar.YEAR, inYear);
		ca1.set(Calendar.DAY_OF_YEAR, dayOfYear);
		
		DateFormat dateFormat;
			// Language 0 uses a day-month-year pattern; every other value uses a year-month-day
			// pattern that has CJK unit markers after each part.
			if (Global.language == 0)
		dateFormat = new SimpleDateFormat("EEE, d MMM yyyy");
		else
		dateFormat = new SimpleDateFormat("EEE, yyyy年M月d日");
		
		
		int day = ca1.get(Calendar.DAY_OF_MONTH);
				int month = ca1.get(Calendar.MONTH);
				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month, so 1900 is subtracted and the month is passed through unchanged.
				int year = ca1.get(Calendar.YEAR)-1900;
				
		Date date = new Date(year, month, day);
		return dateFormat.format(date);
		}
	
		public static String formatDateFromYYYYMMDD(int yyyymmdd) {
		DateFormat dateFormat;		
		dateFormat = new SimpleDateFormat("EEE, d MMM yyyy ");
		
		int day = yyyymmdd % 100;
			int month = (yyyymmdd / 100) % 100 - 1; // months Jan is 0			
			// Uses the same unpacking as convYYYYMMDDToCalendar, with the year-minus-1900 rule of
			// the Date constructor; this pattern ignores Global.language.
			int year = yyyymmdd / 10000 - 1900;
				
		Date date = new Date(year, month, day);
		return dateFormat.format(date);
		}
		

		
		public static String convYYYYMMDDtoddMMMyyyy(int yyyymmdd) {
		DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

			int day = yyyymmdd % 100;
			int month = (yyyymmdd / 100) % 100 - 1; // months Jan is 0			
			int year = yyyymmdd / 10000 - 1900;
				
		Date date = new Date(year, month, day);
		return dateFormat.format(date);
		}
		
		/**
		 * Turns packed 24-hour hhmm into 12-hour text: 1305 becomes hour 1 with pm, is padded
		 * through the "0000" prefix and cut to its last four digits, "0105", and gives "01:05pm";
		 * 0 gives "12:00am" and 1200 gives "12:00pm".
		 */
		public static String formatTime(int time) {
			int hh = time / 100;
			int mm = time % 100;
			String ampm;
			if (hh > 11) {
				ampm = "pm";
				hh = hh - 12;
			} else
				ampm = "am";
			
			if (hh == 0) hh = 12;
			
			String sTime = "0000"+String.valueOf(hh*100 + mm);
			sTime = sTime.substring(sTime.length() - 4);
			return sTime.substring(0,2)+":"+sTime.substring(2,4)+ampm;
		}
		
		public static Calendar getTomorrow() {
			
			Calendar calTomorrow = Calendar.getInstance();
			
			calTomorrow.add(Calendar.DAY_OF_MONTH, 1);
			int year = calTomorrow.get(Calendar.YEAR);
			int month = calTomorrow.get(Calendar.MONTH);
			int day = calTomorrow.get(Calendar.DAY_OF_MONTH);
			Calendar cal = Calendar.getInstance();
			cal.clear();
						// The add() call handles month and year rollover, and clear() then set()
						// fix the time at 00:00:20 with zero milliseconds.
						cal.set(year, month, day, 0,0,20);
			return cal;
		}
		
		
		public static Calendar getTimeAfterInSecs(int secs) {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.SECOND,secs);
			return cal;
		}

		/**
		 * Returns true when the packed date plus the given days still falls before today, and also
		 * when yyyymmdd is 0 or negative. With days 5, a date whose plus-5 result equals today
		 * gives false, and one a day earlier gives true.
		 */
		public static boolean bEarlierThanTodayByDays(int yyyymmdd, int days) {
			boolean bEarlyThanToday = true;
			if (yyyymmdd > 0) {
				int today = getTodayYYYYMMDD();
				Calendar ca1 = convYYYYMMDDToCalendar(yyyymmdd);
				ca1.add(Calendar.DAY_OF_MONTH,(days));
				int year = ca1.get(Calendar.YEAR);
					
					int month = ca1.get(Calendar.MONTH)+1;
					int day = ca1.get(Calendar.DAY_OF_MONTH);
					
					int YYYYMMDD = (year)*10000 + (month)*100 + day;

				if (YYYYMMDD >= today)  
					{bEarlyThanToday = false;
					}
			  } // yyyymmdd > 0
			  return bEarlyThanToday;
		}
		

	  
	  public static boolean bDefaultEng() {
		  String lang = Locale.getDefault().getDisplayLanguage();
		  // With no argument, getDisplayLanguage names the language in the default locale, so an
		  // English default yields "English" and most other locales yield a name without that
		  // word.
		  if (! lang.toLowerCase().contains("english") ) 	return false;
		  return true;
	  }

/**
 * Generate new voice file name
 */
public static String newVoiceFileName() {
		Calendar ca1 = Calendar.getInstance();
		int year = ca1.get(Calendar.YEAR);
		
		int month = ca1.get(Calendar.MONTH)+1;
		int day = ca1.get(Calendar.DAY_OF_MONTH);

		
		int hh = ca1.get(Calendar.HOUR_OF_DAY);
		int mm = ca1.get(Calendar.MINUTE);
		int ss = ca1.get(Calendar.SECOND);
		int YYYYMMDD = (year)*10000 + (month)*100 + day;
		// Adding 1000000 and then dropping the leading digit zero-pads the time to six digits:
		// 9:05:03 gives 1090503 and then "090503". Two calls within the same second therefore
		// return the same name.
		int Phhmmss = 1000000 + hh*10000 + mm*100 + ss;
		String shhmmss = String.valueOf(Phhmmss);
		shhmmss = shhmmss.substring(1);
		String out = "N"+YYYYMMDD + shhmmss;
		Log.v(TAG, "newVoiceFileName "+out);
		return out;
	}
	
	/**
	 * Returns sEng for language 0, sChn for language 1 and sSch for any other value, reusing the
	 * parameter as the result.
	 */
	public static String selLang(String sEng, String sChn, String sSch) {
			if (Global.language != 0)
				if (Global.language == 1) sEng = sChn;
				else sEng = sSch;
			return sEng;
		  }
		  
		  
	public static String OKbuttonText() {
			return
			Global.language == 0 ? "OK" : Global.language == 1 ? "確定" : "确定";
		  }
	
		public static String cancelButtonText() {
			return	Global.language == 0 ? "Cancel" : Global.language == 1 ? "取消" : "取消";
		  }
		  
		/**
		 * Returns 0 for null, empty or unparseable text, so "12a" gives 0 while "-5" gives -5.
		 */
		public static int strToInt(String text) {
			int out = 0;
			if (text != null && text.length() > 0) {
				try {
					out = Integer.parseInt(text);
				} catch (Exception e) {out = 0;}
			}
			return out;
		}
		//    convert \n to %0D, & to %26 and ' to %27
	public static String encodeSpecChar(String in) {
			String out="";
			// replaceAll takes a regular expression, and "\\n" is the regex escape for a line
			// feed.
			out= in.replaceAll("\\n", "%0D");
			out= out.replaceAll("&", "%26");
			out= out.replaceAll("'", "%27");
			return out;
		}
		
		public static String decodeSpecChar(String in) {
			String out="";
			out= in.replaceAll("%0D", "\n");
			out= out.replaceAll("%26", "&");
			out= out.replaceAll("%27", "'");
			return out;
		}
		
		public static void playNotifySound(Context context) {
			 // Any failure is swallowed, including getRingtone returning null, so in that case the
			 // call plays nothing and reports nothing.
			 try {
		            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone r = RingtoneManager.getRingtone(context, notification);
		            r.play();
		        } catch (Exception e) {
		        }
		 } // playNotifySound
}
