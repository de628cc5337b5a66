/*
 * Builds a RefData with one Ccy for each calendar entry, merging calendar, currency and
 * currency-pair data. Each currency takes its settings from its own currency record, or from the
 * "ALL" record if it has none. It also gets rest-day and holiday bit sets. Currencies flagged to
 * treat dollar holidays as their own also get USD's holidays.
 */
package net.quarolio.vdc.refdata;

import java.io.IOException;
import java.util.BitSet;
import java.util.Map;

import net.quarolio.vdc.Ccy;
import net.quarolio.vdc.CcyPair;

import org.joda.time.Months;

public class RefDataBuilder {
    private final static String DEFAULT_CCY = "ALL";

    private static final String S = System.getProperties().getProperty("file.separator");
    private static final String ROOT_PATH = System.getProperties().getProperty("user.dir");
    /**
     * Resolved against the JVM working directory, so the path depends on where the process was
     * started.
     */
    public static final String FILE_PATH = ROOT_PATH + S + "src" + S + "test" + S + "data" + S;

    public static RefData loadRefData(String csvFilename, String calFilename, String ccyPairFilename) throws IOException {
        Map<String,CcyDayData> allCalData = CalendarReader.readCalendarFile(calFilename);
        Map<String,CcyBasicData> allCcyData = CcyDataReader.readCsvCcyData(csvFilename);
        Map<String,CcyPair> allCcyPairData = CcyPairDataReader.readCsvCcyPairData(ccyPairFilename);

        return generateRefData(allCalData, allCcyData, allCcyPairData);
    }

    public static RefData generateRefData(Map<String,CcyDayData> allCalData, Map<String,CcyBasicData> allCcyData,
                                          Map<String,CcyPair> allCcyPairData) {
        CcyBasicData defaultCcyBasicData = allCcyData.get(DEFAULT_CCY);
        // The default pair key is the default code twice, so "ALLALL".
        CcyPair defaultCcyPair = allCcyPairData.get(DEFAULT_CCY+DEFAULT_CCY);

        if (defaultCcyBasicData == null) throw new RuntimeException("No 'ALL' default ccy in csv data file");
        if (defaultCcyPair == null) throw new RuntimeException("No 'ALL' default ccy pair in csv data file");

        // RefData receives the whole pair map, including the default pair.
        final RefData refData = new RefData(allCcyPairData);

        // Only currencies with a calendar entry become Ccy objects; currency records without a
        // calendar entry are skipped.
        for (String ccy : allCalData.keySet()) {
            CcyDayData dayData = allCalData.get(ccy);
            CcyBasicData ccyBasicData = allCcyData.get(ccy);
            if (ccyBasicData == null) ccyBasicData = defaultCcyBasicData;
            final BitSet restDays = HolidaySetGenerator.generateRestdaySet(dayData.startDate, dayData.restData);
            final BitSet holidays = generateHolidayBitSet(dayData);

            if (ccyBasicData.treatDollarHolidaysAsOwn) {
                CcyDayData usdDayData = allCalData.get("USD");
                // The OR changes this currency's holiday set in place, which is why
                // generateHolidayBitSet returns a new set each call.
                holidays.or(generateHolidayBitSet(usdDayData));
            }

            Ccy ccyData = new Ccy(ccy, ccyBasicData.spotDays, dayData.startDate, dayData.endDate, holidays, restDays, dayData.restData,
                    ccyBasicData.stdDayRoll, ccyBasicData.preRestDayRoll, ccyBasicData.stdOnCutoff, ccyBasicData.preRestDayOnCutoff, ccyBasicData.tz,
                    ccyBasicData.fixingDays, true);

            refData.putCcyData(ccyData);
        }

        return refData;
    }

    private static BitSet generateHolidayBitSet(CcyDayData dayData) {
        if (dayData.holData.isEmpty()) {
            // a fresh set each time, since callers may modify the result
            return new BitSet();
        }
        else {
            // Counts whole months only, so a span from 15 January to 10 March gives 1.
            int durationInMonths = Months.monthsBetween(dayData.startDate, dayData.endDate).getMonths();

            return HolidaySetGenerator.generateHolidaySet(dayData.startDate, durationInMonths, dayData.holData);
        }
    }
}
