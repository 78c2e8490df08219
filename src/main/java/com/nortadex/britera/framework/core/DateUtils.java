package com.nortadex.britera.framework.core;

import com.nortadex.britera.framework.core.func.Optional;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Date helpers for forms: birth and due dates shown as month/day/year ("7/4/2015"), and credit
 * card expiry dates as "MM/yy" ("07/25"). All use the device time zone.
 */
public final class DateUtils {

    /**
     * Not thread-safe, like every SimpleDateFormat; it is used from the main thread.
     */
    public static final DateFormat CREDIT_CARD_EXPIRATION_DATE_FORMATTER = strict(new SimpleDateFormat("MM/yy", Locale.US));

    private static final String DATE_OF_BIRTH_PATTERN = "M/d/yyyy";

    private DateUtils() {
        throw new AssertionError("No instances.");
    }

    public static Date nowTime() {
        return new Date();
    }

    public static Date plusOneDay(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Midnight at the start of today.
     */
    public static Date beginningOfTheCurrentDay() {
        final Calendar calendar = Calendar.getInstance();
        startOfDay(calendar);
        return calendar.getTime();
    }

    /**
     * Midnight at the start of the first day of next month.
     */
    public static Date getNextMonthFirstDay() {
        final Calendar calendar = Calendar.getInstance();
        startOfDay(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Month/day/year without leading zeros, e.g. "7/4/2015".
     */
    public static String formatDateOfBirth(final Date date) {
        return new SimpleDateFormat(DATE_OF_BIRTH_PATTERN, Locale.US).format(date);
    }

    /**
     * Parses text written by formatDateOfBirth. Blank or unparseable text gives absent.
     */
    public static Optional<Date> getDateOfBirth(final String text) {
        if (StringUtils.isBlank(text)) {
            return Optional.absent();
        }
        final SimpleDateFormat format = new SimpleDateFormat(DATE_OF_BIRTH_PATTERN, Locale.US);
        format.setLenient(false);
        try {
            return Optional.fromNullable(format.parse(text.trim()));
        } catch (final ParseException e) {
            return Optional.absent();
        }
    }

    /**
     * The first day of the month written as "MM/yy". Text that does not parse gives the day after
     * now, the same date the callers use for an empty field.
     */
    public static Date getCreditCardExpirationDate(final String text) {
        try {
            return CREDIT_CARD_EXPIRATION_DATE_FORMATTER.parse(text);
        } catch (final ParseException e) {
            return plusOneDay(nowTime());
        }
    }

    /**
     * Not lenient, so text such as "13/30" does not roll over into another month.
     */
    private static DateFormat strict(final DateFormat format) {
        format.setLenient(false);
        return format;
    }

    private static void startOfDay(final Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
