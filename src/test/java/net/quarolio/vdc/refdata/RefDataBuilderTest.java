/*
 * Checks how RefDataBuilder and its readers turn the currency, calendar and pair files into
 * RefData, and the two text views of that data. The text views are the holiday grid from
 * toLongString and the calendar that CalendarReader.main prints. The tests also cover
 * HolidaySetGenerator's date string parsing and formatting, and the refusal of currency data with
 * no ALL row or a calendar whose currencies start in different years.
 */
package net.quarolio.vdc.refdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Test;

public class RefDataBuilderTest {
    private static final String PATH = RefDataBuilder.FILE_PATH;
    private static final String NY = HolidaySetGenerator.NY_TIME;

    private static RefData load() throws IOException {
        return RefDataBuilder.loadRefData(PATH + "ccydata.csv", PATH + "calendar.dat", PATH + "ccypairs.csv");
    }

    @Test
    public void loadsCurrenciesAndPairsFromTheThreeFiles() throws IOException {
        final RefData refData = load();
        // Exactly seven currencies are supported, including the NDF ones.
        assertEquals(new HashSet<>(Arrays.asList("USD", "EUR", "GBP", "CAD", "SAR", "KRW", "BRL")), refData.supportedCurrencies());
        assertEquals(new LocalDate(2026, 1, 1), refData.getCcyData("SAR").getSetsRoot());
        assertFalse(refData.getCcyPairData("EURGBP").isUsdConvention());
        assertTrue(refData.getCcyPairData("GBPEUR").isUsdConvention()); // the ALL,ALL row
        final DateTime friday = new DateTime(2026, 12, 4, 9, 0, DateTimeZone.forID(NY));
        // GBP has no cutoff row of its own, so its on-cutoff is the ALL row's 12:00, even on a
        // Friday.
        assertEquals(friday.withHourOfDay(12), refData.getCcyData("GBP").getOnCutoffTime(friday)); // the ALL row
    }

    @Test
    public void holidayGridMarksNonValueDates() throws IOException {
        // The grid is a header row followed by one tab-separated row per calendar day, with "1"
        // marking a day that is not a value date.
        final String[] lines = load().toLongString(12).split(System.getProperty("line.separator"));
        final List<String> header = Arrays.asList(lines[0].split("\t"));
        // 2026 has 365 days, plus one header line.
        assertEquals(1 + 365, lines.length);
        // Row 1 + 329 is the 330th day of the year; the limit of -1 keeps trailing empty fields,
        // so every column index still lines up with the header.
        final String[] thanksgiving = lines[1 + 329].split("\t", -1);
        assertEquals("Thu 26 Nov 26", thanksgiving[0]);
        assertEquals("1", thanksgiving[header.indexOf("USD")]);
        assertEquals("1", thanksgiving[header.indexOf("KRW")]); // takes USD holidays as its own
        assertEquals("", thanksgiving[header.indexOf("EUR")]);
        final String[] friday = lines[1 + 337].split("\t", -1);
        assertEquals("Fri 04 Dec 26", friday[0]);
        // Friday is a SAR rest day but a normal day for USD.
        assertEquals("1", friday[header.indexOf("SAR")]);
        assertEquals("", friday[header.indexOf("USD")]);
    }

    @Test
    public void calendarReaderMainPrintsTheCalendar() throws IOException {
        final PrintStream out = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured by swapping System.out, and the finally block restores it even if
        // main throws.
        System.setOut(new PrintStream(printed));
        try {
            CalendarReader.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("ccy='SAR', startDate=2026-01-01, endDate=2026-12-31, restData=[5, 6], holData=[2026-09-23]"));
    }

    @Test
    public void parsesAndPrintsDateStrings() {
        final DateTimeZone ny = DateTimeZone.forID(NY);
        // Seconds written as a single unpadded digit still parse.
        assertEquals(new DateTime(2026, 12, 4, 9, 30, 5, ny), HolidaySetGenerator.parseDateString("4 Dec 2026 9:30:5", NY));
        // A date with no time parses to midnight in the given zone.
        assertEquals(new DateTime(2026, 12, 4, 0, 0, ny), HolidaySetGenerator.parseDateString("4 Dec 2026", NY));
        // The day is written without a leading zero.
        assertEquals("4 Dec 2026", HolidaySetGenerator.dateToString(new LocalDate(2026, 12, 4), NY));
    }

    @Test(expected = RuntimeException.class)
    public void dateStringInAnotherFormatIsRefused() {
        HolidaySetGenerator.parseDateString("2026-12-04", NY);
    }

    @Test
    public void currencyDataWithoutAllIsRefused() throws IOException {
        final Map<String, CcyBasicData> ccyData = new HashMap<>();
        // The data holds only a USD row, so generateRefData has no ALL row to fall back on.
        CcyDataReader.constructCcyBasicDataMap(ccyData, new StringReader("USD,2,America/New_York,17,16,12,10,0,false\n"));
        try {
            RefDataBuilder.generateRefData(CalendarReader.readCalendarFile(PATH + "calendar.dat"), ccyData,
                CcyPairDataReader.readCsvCcyPairData(PATH + "ccypairs.csv"));
            fail();
        } catch (RuntimeException e) {
            assertEquals("No 'ALL' default ccy in csv data file", e.getMessage());
        }
    }

    @Test(expected = InvalidConfigurationException.class)
    public void calendarWhoseCurrenciesStartInDifferentYearsIsRefused() throws IOException {
        // USD's calendar starts in 2026 and EUR's in 2027, and the reader refuses this.
        CalendarReader.constructCcyDayDataMap(new HashMap<String, CcyDayData>(), new StringReader("[HOLIDAYS]\nUSD=20260101\nEUR=20270101\n"));
    }
}
