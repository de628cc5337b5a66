/*
 * Builds bit sets that mark non-working days as day offsets from a root date, and parses and
 * prints dates in a named time zone. Each holiday becomes one bit at its day count from the root.
 * Rest days become a seven-bit weekly pattern aligned to the root's weekday.
 */
package net.quarolio.vdc.refdata;

import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.collections.primitives.IntList;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HolidaySetGenerator {

    public static final String NY_TIME = "America/New_York";

    private static final DateTimeFormatter DTF_DMY = DateTimeFormat.forPattern("d MMM yyyy");

    private static final DateTimeFormatter DTF_DMY_HMS = DateTimeFormat.forPattern("d MMM yyyy H:m:s");

    /**
     * A holiday before the root gives a negative index, which BitSet.set rejects with
     * IndexOutOfBoundsException; the computed length is only the initial size.
     */
    public static BitSet generateHolidaySet(LocalDate root, int lengthInMonths, List<LocalDate> holidays) {
        int length = lengthInDays(root, lengthInMonths);
        BitSet hols = new BitSet(length);
        for (LocalDate hol : holidays) {
            hols.set(Days.daysBetween(root, hol).getDays());
        }
        return hols;
    }

    public static BitSet generateRestdaySet(LocalDate root, IntList restDows) {
        BitSet restdays = new BitSet(7);
        int rootDow = root.getDayOfWeek();
        for (int i = 0; i < 7; i++) {
            // Joda numbers Monday 1 to Sunday 7, so modulo 7 matches CalendarReader's SUN=0; with
            // a Saturday root and rest days SAT and SUN, bits 0 and 1 are set.
            int dow = (rootDow + i) % 7;
            restdays.set(i, restDows.contains(dow));
        }
        return restdays;
    }

    private static int lengthInDays(LocalDate root, int lengthInMonths) {
        LocalDate end = root.plusMonths(lengthInMonths);
        Days days = Days.daysBetween(root, end);
        return days.getDays();
    }

    public static DateTime parseDateString(String dts, String tz) {
        StringTokenizer tok = new StringTokenizer(dts, " ");
        // Three tokens means a date only, such as 5 Jan 2015; four means a time follows, such as 5
        // Jan 2015 17:0:0.
        if (tok.countTokens() == 3) {
            return tzDtf(DTF_DMY, tz).parseDateTime(dts);
        } else if (tok.countTokens() == 4) {
            return tzDtf(DTF_DMY_HMS, tz).parseDateTime(dts);
        } else {
            throw new RuntimeException("invalid date time format");
        }
    }

    private static DateTimeFormatter tzDtf(DateTimeFormatter dtf, String tzName) {
        return dtf.withZone(DateTimeZone.forID(tzName));
    }

    public static String dateToString(LocalDate dt, String tzName) {
        return tzDtf(DTF_DMY, tzName).print(dt);
    }
}
