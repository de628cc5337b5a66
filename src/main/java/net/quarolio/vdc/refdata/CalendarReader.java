/*
 * Loads a plain-text calendar of rest days and holidays into one CcyDayData per currency, then
 * reconciles their date ranges. A [RESTDAYS] or [HOLIDAYS] header switches the parsing mode. Each
 * other non-empty line is CCY=value, where rest days are colon-separated day names and holidays
 * are yyyyMMdd dates. Once all lines are in, every currency is checked against, or given, a common
 * start and end date.
 */
package net.quarolio.vdc.refdata;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.joda.time.LocalDate;

public class CalendarReader {

    /**
     * Day numbers follow the Joda day of week modulo 7, so MON is 1 and SUN is 0, the same
     * numbering HolidaySetGenerator.generateRestdaySet tests against.
     */
    private static final Map<String, Integer> DOWS = new HashMap<>();

    static {
        DOWS.put("MON", 1);
        DOWS.put("TUE", 2);
        DOWS.put("WED", 3);
        DOWS.put("THU", 4);
        DOWS.put("FRI", 5);
        DOWS.put("SAT", 6);
        DOWS.put("SUN", 0);
    }

    /**
     * Reads a calendar file containing the bank holidays and rest days for currencies required for value date
     * calculations.
     *
     * @param filename of the calendar file
     * @return a Map of currency id to the DayData of that currency
     * @throws java.io.IOException on trouble reading the file
     */
    public static Map<String, CcyDayData> readCalendarFile(String filename) throws IOException {
        Map<String, CcyDayData> data = new HashMap<>();
        FileReader reader = new FileReader(filename);
        constructCcyDayDataMap(data, reader);
        return data;
    }

    public static void constructCcyDayDataMap(Map<String, CcyDayData> data, Reader reader) throws IOException {
        BufferedReader in = new BufferedReader(reader);
        // 0 before any header, 1 under [RESTDAYS], 2 under [HOLIDAYS]; a line met in state 0 only
        // creates the currency's entry.
        int state = 0;
        String line;
        while ((line = in.readLine()) != null) {
            if (line.length() > 0) {
                if ("[RESTDAYS]".equals(line)) {
                    state = 1;
                    continue;
                } else if ("[HOLIDAYS]".equals(line)) {
                    state = 2;
                    continue;
                }

                // Splits USD=20150704 into USD and 20150704; under a header, a line with nothing
                // after the currency fails on the second nextToken.
                StringTokenizer toker = new StringTokenizer(line, "=");
                String ccy = toker.nextToken();
                CcyDayData ccyData = data.get(ccy);
                if (ccyData == null) {
                    ccyData = new CcyDayData(ccy);
                    data.put(ccy, ccyData);
                }

                if (state == 1) {
                    parseRestdayLine(ccyData, toker.nextToken());
                } else if (state == 2) {
                    LocalDate date = parseDate(toker.nextToken());
                    ccyData.addHoliday(date);
                }
            }
        }

        // Runs only after every line is read, because the common range depends on all currencies'
        // holidays.
        checkAndFinaliseStartAndEndDates(data);
        in.close();
    }

    /**
     * The common range is the earliest start and latest end among currencies that have holidays.
     * For example, USD holidays in 2014 to 2016 and GBP holidays in 2014 to 2015 give 1 Jan 2014
     * to 31 Dec 2016, and GBP's end is widened. A currency whose holidays begin in 2015 throws.
     */
    static void checkAndFinaliseStartAndEndDates(Map<String, CcyDayData> data) {
        LocalDate startDate = null;
        LocalDate endDate = null;
        for (CcyDayData ccyData : data.values()) {
            if (!ccyData.holData.isEmpty()) {
                if (startDate == null) {
                    startDate = ccyData.startDate;
                } else if (ccyData.startDate != null && startDate.compareTo(ccyData.startDate) > 0) {
                    startDate = ccyData.startDate;
                }
                if (endDate == null) {
                    endDate = ccyData.endDate;
                } else if (ccyData.endDate != null && endDate.compareTo(ccyData.endDate) < 0) {
                    endDate = ccyData.endDate;
                }
            }
        }

        for (CcyDayData ccyData : data.values()) {
            ccyData.validateStartDate(startDate);
            ccyData.validateEndDate(endDate);
        }
    }

    public static void parseRestdayLine(CcyDayData data, String days) {
        StringTokenizer splitter = new StringTokenizer(days, ":");
        while (splitter.hasMoreTokens()) {
            String tok = splitter.nextToken();
            Integer dow = DOWS.get(tok);
            data.restData.add(dow);
        }
    }

    /**
     * Reads fixed positions of yyyyMMdd, so 20151225 gives 25 Dec 2015; characters past the eighth
     * are ignored.
     */
    public static LocalDate parseDate(String date) {
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(4, 6));
        int day = Integer.parseInt(date.substring(6, 8));
        return new LocalDate(year, month, day);
    }

    public static void main(String[] args) throws IOException {
        String filename = RefDataBuilder.FILE_PATH + "calendar.dat";
        Map<String, CcyDayData> data = CalendarReader.readCalendarFile(filename);
        System.out.println("data = " + data);
    }
}
