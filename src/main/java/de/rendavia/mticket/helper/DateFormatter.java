package de.rendavia.mticket.helper;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * The format may mix String.format date conversions (%td, %tm, %tY) with SimpleDateFormat
     * letters (HH:mm:ss): the conversions are filled in first, then the letters.
     */
    public static String getReadableDateTime(Date date, String format, Locale locale) {
        String pattern = String.format(locale, format, Collections.nCopies(8, date).toArray());
        return new SimpleDateFormat(pattern, locale).format(date);
    }
}
