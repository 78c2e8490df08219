/*
 * Robolectric tests of DateUtils. A date of birth formats as month/day/year without leading zeros,
 * and it parses back only from that exact form once surrounding spaces are trimmed. Card expiry
 * parsing, the first day of next month, the start of today and a one-day step are checked against
 * the current clock.
 */
package com.nortadex.britera.framework.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void dateOfBirthIsWrittenWithoutLeadingZerosAndReadBackStrictly() {
        // GregorianCalendar months are zero-based, so Calendar.JULY is 6, and the time is local
        // midnight, which makes equality with the parsed date exact.
        Date july4 = new GregorianCalendar(2015, Calendar.JULY, 4).getTime();
        assertEquals("7/4/2015", DateUtils.formatDateOfBirth(july4));
        assertEquals(july4, DateUtils.getDateOfBirth(" 7/4/2015 ").get());
        // With lenient parsing, month 13 and day 40 would roll over into a real date. Expecting
        // absent here, and for the ISO-ordered and blank inputs, requires strict parsing.
        assertTrue(DateUtils.getDateOfBirth("13/40/2015").isAbsent());
        assertTrue(DateUtils.getDateOfBirth("2015-07-04").isAbsent());
        assertTrue(DateUtils.getDateOfBirth(" ").isAbsent());
    }

    @Test
    public void cardExpiryAndDayBoundaries() throws Exception {
        assertEquals(new GregorianCalendar(2030, Calendar.DECEMBER, 1).getTime(), DateUtils.getCreditCardExpirationDate("12/30"));
        assertEquals("12/30", DateUtils.CREDIT_CARD_EXPIRATION_DATE_FORMATTER.format(DateUtils.getCreditCardExpirationDate("12/30")));
        // An unparseable expiry does not throw; it yields some date later than now.
        Date fallback = DateUtils.getCreditCardExpirationDate("soon");
        assertTrue(fallback.after(new Date()));

        Calendar next = Calendar.getInstance();
        next.setTime(DateUtils.getNextMonthFirstDay());
        Calendar now = Calendar.getInstance();
        assertEquals(1, next.get(Calendar.DAY_OF_MONTH));
        // Modulo 12 covers December, where next month wraps to January: 11 + 1 = 12, which becomes
        // 0.
        assertEquals((now.get(Calendar.MONTH) + 1) % 12, next.get(Calendar.MONTH));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        Date start = DateUtils.beginningOfTheCurrentDay();
        // The one-hour tolerance accepts days of 23 or 25 hours at daylight-saving changes.
        assertEquals(24L * 3600 * 1000, DateUtils.plusOneDay(start).getTime() - start.getTime(), 3600 * 1000);
        assertTrue(!start.after(new Date()));
    }
}
