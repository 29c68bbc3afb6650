package com.br.cybevel.mentor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date conversions between the screen format (dd/MM/yyyy, Brazilian) and the stored format sent to
 * the server (yyyy-MM-dd).
 */
public class DateUtils {

    /** Format shown on screen and typed by the user. */
    private static final String SCREEN = "dd/MM/yyyy";
    /** Format kept in the local data and sent to the server. */
    private static final String DB = "yyyy-MM-dd";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Formats a date for the screen, e.g. 5 March 1990 gives "05/03/1990".
     */
    public static String formatDate(Date date) {
        return new SimpleDateFormat(SCREEN).format(date);
    }

    /**
     * Parses a date text into a Date at midnight. Accepts the stored form (yyyy-MM-dd, anything after
     * the day such as a time is ignored) and the screen form (d/M/yyyy, with or without zero
     * padding). Returns null for null or text that is neither.
     */
    public static Date formatDate(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        try {
            if (text.indexOf('/') >= 0) {
                return new SimpleDateFormat(SCREEN).parse(text);
            }
            return new SimpleDateFormat(DB).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Turns a screen date (dd/MM/yyyy or d/M/yyyy) into the stored form, e.g. "05/03/1990" gives
     * "1990-03-05".
     *
     * @throws ParseException when the text is not a screen date
     */
    public static String formatDateDb(String date) throws ParseException {
        return new SimpleDateFormat(DB).format(new SimpleDateFormat(SCREEN).parse(date));
    }

    /**
     * Turns a stored date (yyyy-MM-dd) into the screen form, e.g. "1990-03-05" gives
     * "05/03/1990". Text that is not a stored date, including null, is returned unchanged.
     */
    public static String formatDateStr(String date) {
        if (date == null) {
            return null;
        }
        try {
            return formatDate(new SimpleDateFormat(DB).parse(date.trim()));
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Whole calendar days from inicio to fim, ignoring the time of day: positive when fim is a
     * later day, 0 on the same day, negative when fim is earlier. A due date passed as inicio with
     * today as fim is therefore overdue when the result is above 0. Returns 0 when either date is
     * null.
     *
     * @throws ParseException only if a formatted day cannot be read back, which does not happen
     *                        for dates this method formats itself
     */
    public static long diferencaEntreDatas(Date inicio, Date fim) throws ParseException {
        if (inicio == null || fim == null) {
            return 0;
        }
        // Formatting and parsing back drops the time of day, so both dates are at midnight.
        SimpleDateFormat day = new SimpleDateFormat(DB);
        long start = day.parse(day.format(inicio)).getTime();
        long end = day.parse(day.format(fim)).getTime();
        // Rounding absorbs the one-hour shift of a daylight saving change between the two days.
        return Math.round((end - start) / (double) DAY_MILLIS);
    }
}
