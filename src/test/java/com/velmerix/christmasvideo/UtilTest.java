/*
 * Checks Util's date arithmetic, language-dependent formatting, today-relative helpers and text
 * helpers under Robolectric. Some cases change the static Global.language, and the shared teardown
 * puts it back.
 */
package com.velmerix.christmasvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/**
	 * Global.language is static, so without this reset a case that switches to Chinese would
	 * change the expected strings of every later case.
	 */
	@After
	public void english() {
		Global.language = 0;
	}

	@Test
	public void datesConvertBothWaysAcrossLeapDaysAndYearEnds() {
		// 2024 is a leap year, so 31 January days plus 29 February days make March 1 day 61. In
		// 2023 February has 28, giving 60.
		assertEquals(61, Util.convYYYYMMDDToDayOfYear(20240301));
		assertEquals(60, Util.convYYYYMMDDToDayOfYear(20230301));
		assertEquals(20240229, Util.convDayOfYearToYYYYMMDD(2024, 60));
		// Day 366 of the 365-day 2023 is carried into the next year rather than rejected.
		assertEquals(20240101, Util.convDayOfYearToYYYYMMDD(2023, 366));
		assertEquals(32, Util.convDayOfYear(2024, 1, 2));
		Calendar christmas = Util.convYYYYMMDDToCalendar(20241225);
		// Hour and millisecond can't be negative, so a zero sum means the calendar sits exactly at
		// midnight.
		assertEquals(0, christmas.get(Calendar.HOUR_OF_DAY) + christmas.get(Calendar.MILLISECOND));
		assertEquals(20241225, Util.convCalendarToYYYYMMDD(christmas));
		// The date and the HHMM time pack into one long as date × 10000 + time.
		assertEquals(202412251830L, Util.convCalendarToYYYYMMDDHHMM(Util.convYYYYMMDDHHMMToCalendar(20241225, 1830)));
	}

	@Test
	public void datesAndTimesFormatForTheLanguage() {
		// Day 60 of 2024 is 29 February, a Thursday.
		assertEquals("Thu, 29 Feb 2024", Util.convDate(2024, 60));
		// The expected string ends with a trailing space.
		assertEquals("Wed, 25 Dec 2024 ", Util.formatDateFromYYYYMMDD(20241225));
		assertEquals("05-Jan-2025", Util.convYYYYMMDDtoddMMMyyyy(20250105));
		Global.language = 1;
		// Language 1 keeps the English weekday abbreviation but writes year, month and day in
		// Chinese form.
		assertEquals("Thu, 2024年2月29日", Util.convDate(2024, 60));

		// Times are HHMM integers shown on a 12-hour clock with zero-padded hours: 0 becomes 12am,
		// 1200 becomes 12pm and 1305 becomes 01pm.
		assertEquals("12:00am", Util.formatTime(0));
		assertEquals("09:05am", Util.formatTime(905));
		assertEquals("12:00pm", Util.formatTime(1200));
		assertEquals("01:05pm", Util.formatTime(1305));
	}

	@Test
	public void todayRelativeHelpers() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		int day = Util.convCalendarToYYYYMMDD(yesterday);
		// Yesterday is one day back, true against 0 and false against 1, so the helper tests for
		// strictly more than the given number of days.
		assertTrue(Util.bEarlierThanTodayByDays(day, 0));
		assertFalse(Util.bEarlierThanTodayByDays(day, 1));
		// Date 0 lies far in the past.
		assertTrue(Util.bEarlierThanTodayByDays(0, 1000));

		Calendar tomorrow = Util.getTomorrow();
		yesterday.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(Util.convCalendarToYYYYMMDD(yesterday), Util.convCalendarToYYYYMMDD(tomorrow));
		// Tomorrow is fixed at 00:00:20.000, which is 20000 ms past midnight.
		assertEquals(20000, tomorrow.get(Calendar.HOUR_OF_DAY) * 3600000 + tomorrow.get(Calendar.MINUTE) * 60000
				+ tomorrow.get(Calendar.SECOND) * 1000 + tomorrow.get(Calendar.MILLISECOND));
		assertEquals(Util.getToday(), Util.convDate(Util.getYear(), Util.getDayOfYear()));
		// The voice file name is N, today's YYYYMMDD and six more digits.
		assertTrue(Util.newVoiceFileName().matches("N" + Util.getTodayYYYYMMDD() + "\\d{6}"));
	}

	@Test
	public void textHelpers() {
		String text = "Tom & Jerry's\nparty";
		// Ampersand, apostrophe and newline become %26, %27 and %0D, and the space stays. Decoding
		// turns %0D back into the newline.
		assertEquals("Tom %26 Jerry%27s%0Dparty", Util.encodeSpecChar(text));
		assertEquals(text, Util.decodeSpecChar(Util.encodeSpecChar(text)));
		assertEquals(42, Util.strToInt("42"));
		assertEquals(0, Util.strToInt(null));
		// A string with any non-digit gives 0, not the leading 4.
		assertEquals(0, Util.strToInt("4x"));
		assertEquals("OK", Util.OKbuttonText());
		// selLang picks its first, second or third argument for language 0, 1 or 2.
		assertEquals("en", Util.selLang("en", "zh", "cn"));
		Global.language = 1;
		assertEquals("zh", Util.selLang("en", "zh", "cn"));
		assertEquals("確定", Util.OKbuttonText());
		Global.language = 2;
		assertEquals("cn", Util.selLang("en", "zh", "cn"));
		assertEquals("确定", Util.OKbuttonText());
	}
}
