/*
 * Checks the value dates that ValueDateCache works out from the reference data loaded out of three
 * files before each test. Every trade time is built in New York in 2026 and is pushed through
 * valueDate, brokenDate or getDates. The tests check tenor arithmetic, holidays and rest days of
 * both currencies, NDF fixing dates, the roll and cutoff times, and the refusal of bad input. They
 * also check that a result is reused until the pair rolls. One test changes refData in place, and
 * its new rows only take effect after clearValueDates, so setUp rebuilds both fields for each test
 * to keep that change from reaching other tests.
 */
package net.quarolio.vdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;

import net.quarolio.vdc.refdata.HolidaySetGenerator;
import net.quarolio.vdc.refdata.RefData;
import net.quarolio.vdc.refdata.RefDataBuilder;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.apache.commons.collections.primitives.IntList;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

public class ValueDateCacheTest {
    private static final DateTimeZone NY = DateTimeZone.forID(HolidaySetGenerator.NY_TIME);
    /**
     * A Tokyo clock can already be on the next day while New York is not, so these tests can show
     * that the dates follow New York time and not the zone the DateTime carries.
     */
    private static final DateTimeZone TOKYO = DateTimeZone.forID("Asia/Tokyo");

    private RefData refData;
    private ValueDateCache cache;

    @Before
    public void setUp() throws IOException {
        final String path = RefDataBuilder.FILE_PATH;
        refData = RefDataBuilder.loadRefData(path + "ccydata.csv", path + "calendar.dat", path + "ccypairs.csv");
        // The tenor list limits what the cache will accept: asking for 3M, which is not listed,
        // throws InvalidInstrumentException.
        cache = new ValueDateCache(Arrays.asList("TOD", "TOM", "SP", "1D", "1W", "1M", "2M", "1Y"), refData);
    }

    private static DateTime ny(final int month, final int day, final int hour, final int minute) {
        return new DateTime(2026, month, day, hour, minute, NY);
    }

    private static LocalDate date(final int year, final int month, final int day) {
        return new LocalDate(year, month, day);
    }

    /**
     * Keeps only the value date for tests that do not look at the fixing date.
     */
    private LocalDate vDate(final DateTime tDate, final String tenor, final String ccy1, final String ccy2) {
        return cache.valueDate(tDate, tenor, ccy1, ccy2).getVDate();
    }

    @Test
    public void valueDateForEachTenor() {
        final DateTime tuesday = ny(12, 22, 10, 0);
        assertEquals(date(2026, 12, 22), vDate(tuesday, "TOD", "EUR", "USD"));
        assertEquals(date(2026, 12, 23), vDate(tuesday, "TOM", "EUR", "USD"));
        final ValueDate spot = cache.valueDate(tuesday, "SP", "EUR", "USD");
        assertEquals(date(2026, 12, 24), spot.getVDate());
        assertEquals(date(2026, 12, 24), spot.getFDate());
        // 1D is counted from spot, not from the trade date: Thursday's spot plus one day falls on
        // a holiday and then the weekend, so the result is Monday.
        assertEquals(date(2026, 12, 28), vDate(tuesday, "1D", "EUR", "USD")); // over Christmas and the weekend
        // 1W is spot plus seven days, Thursday to Thursday, which is a good day for both
        // currencies.
        assertEquals(date(2026, 12, 31), vDate(tuesday, "1W", "EUR", "USD"));
        final ValueDate oneMonth = cache.valueDate(tuesday, "1M", "EUR", "USD");
        // A 1M date that falls on a rest day moves forward to the next good day, because spot is
        // not at month end.
        assertEquals(date(2027, 1, 25), oneMonth.getVDate()); // 24 Jan is a Sunday
        assertEquals(date(2027, 1, 25), oneMonth.getFDate());
        assertEquals(date(2027, 12, 24), vDate(tuesday, "1Y", "EUR", "USD"));
        // Both dates print in the form "EEE dd MMM yyyy", and the tenor printed is the one asked
        // for.
        assertEquals("ValueDate{ccy1='EUR', ccy2='USD', tenor='SP', Value Date=Thu 24 Dec 2026, Fixing Date=Thu 24 Dec 2026}",
            spot.toString());
    }

    @Test
    public void spotAvoidsHolidaysAndRestDaysOfBothCurrencies() {
        // SAR rests on Friday and Saturday, USD on Saturday and Sunday
        assertEquals(date(2026, 12, 7), vDate(ny(12, 2, 10, 0), "SP", "USD", "SAR"));
        // TOM lands on Thursday, a working day for both currencies, so only spot has to skip the
        // run from Friday to Sunday.
        assertEquals(date(2026, 12, 3), vDate(ny(12, 2, 10, 0), "TOM", "USD", "SAR"));
        // 28 Dec is a GBP holiday only
        assertEquals(date(2026, 12, 29), vDate(ny(12, 23, 10, 0), "SP", "EUR", "GBP"));
        // CAD spot is one day, past its 1 Jul holiday; USD spot two days
        assertEquals(date(2026, 7, 2), vDate(ny(6, 30, 10, 0), "SP", "USD", "CAD"));
    }

    @Test
    public void usdConventionFromAllAllAndFromThePairsOwnRow() {
        final DateTime tuesday = ny(11, 24, 10, 0); // Thursday 26 Nov is a USD holiday only
        // GBPEUR has no row of its own, so it takes USD convention from the ALL,ALL row, and spot
        // also skips the USD holiday.
        assertEquals(date(2026, 11, 27), vDate(tuesday, "SP", "GBP", "EUR"));
        // EURGBP's own row turns USD convention off, so the USD holiday is still a valid spot
        // date.
        assertEquals(date(2026, 11, 26), vDate(tuesday, "SP", "EUR", "GBP"));
    }

    @Test
    public void forwardFromMonthEndSpotStaysAtMonthEnd() {
        final DateTime wednesday = ny(11, 25, 10, 0);
        // Spot falls on the last good day of November, and forwards from that spot keep to month
        // ends.
        assertEquals(date(2026, 11, 30), vDate(wednesday, "SP", "EUR", "USD"));
        assertEquals(date(2026, 12, 31), vDate(wednesday, "1M", "EUR", "USD"));
        assertEquals(date(2027, 1, 29), vDate(wednesday, "2M", "EUR", "USD")); // 31 Jan is a Sunday: back, not forward
    }

    @Test
    public void ndfFixingDateIsFixingDaysBeforeTheValueDate() {
        // In the EUR/USD cases the fixing date equals the value date, but for this NDF pair the
        // fixing date falls some good days before the value date.
        final ValueDate oneMonth = cache.valueDate(ny(11, 24, 10, 0), "1M", "USD", "KRW");
        assertEquals(date(2026, 12, 28), oneMonth.getVDate());
        assertEquals(date(2026, 12, 23), oneMonth.getFDate()); // back over the weekend and Christmas
    }

    @Test
    public void brokenDateMustBeAValueDateOfBothCurrencies() {
        final DateTime tDate = ny(11, 23, 10, 0);
        // Friday is a good day for both EUR and USD.
        assertTrue(cache.brokenDate(tDate, date(2026, 11, 27), "EUR", "USD"));
        // This is a USD holiday, so it is refused even though EUR is open.
        assertFalse(cache.brokenDate(tDate, date(2026, 11, 26), "EUR", "USD"));
        // This is the GBP-only holiday, so a date is refused if either currency is shut.
        assertFalse(cache.brokenDate(tDate, date(2026, 12, 28), "GBP", "EUR"));
        // Saturday is a rest day for both currencies.
        assertFalse(cache.brokenDate(tDate, date(2026, 11, 28), "EUR", "USD"));
    }

    @Test
    public void pairDatesAreCachedUntilTheRollTime() {
        // on a Friday USD rolls at 16:00, before its rest days; EUR at 17:00
        assertEquals(date(2026, 12, 3), vDate(ny(12, 3, 16, 30).withZone(TOKYO), "TOD", "EUR", "USD")); // Friday in Tokyo
        // Past the 17:00 Thursday roll, TOD has moved on to Friday.
        assertEquals(date(2026, 12, 4), vDate(ny(12, 3, 17, 30), "TOD", "EUR", "USD"));
        final ValueDate morning = cache.valueDate(ny(12, 4, 9, 0), "TOD", "EUR", "USD");
        assertEquals(date(2026, 12, 4), morning.getVDate());
        // The cache returns the same object right up to the 16:00 Friday roll.
        assertSame(morning, cache.valueDate(ny(12, 4, 15, 59), "TOD", "EUR", "USD"));
        // Exactly at 16:00 the pair rolls, and TOD jumps over the weekend to Monday.
        assertEquals(date(2026, 12, 7), vDate(ny(12, 4, 16, 0), "TOD", "EUR", "USD"));
    }

    @Test
    public void onCutoffIsEarlierOnTheDayBeforeARestDay() {
        // USD cutoff is 10:00 before a rest day, 12:00 otherwise; EUR's is 12:00
        final CcyPairValueDates friday = cache.getDates(ny(12, 4, 9, 0), "EUR", "USD");
        assertFalse(friday.isAfterOnCutoff(ny(12, 4, 9, 59)));
        // The cutoff is inclusive: exactly 10:00 already counts as after it.
        assertTrue(friday.isAfterOnCutoff(ny(12, 4, 10, 0)));
        final DateTime thursdayInNy = ny(12, 3, 11, 0).withZone(TOKYO); // Friday in Tokyo
        // Thursday 11:00 in New York is before the usual 12:00 cutoff; the Tokyo Friday does not
        // bring in the early one.
        assertFalse(cache.getDates(thursdayInNy, "EUR", "USD").isAfterOnCutoff(thursdayInNy));
    }

    @Test
    public void sundayIsNotADayBeforeARestDay() {
        final DateTime sunday = ny(12, 6, 9, 0);
        // Sunday is itself a rest day, but Monday is not, so the normal 12:00 cutoff applies.
        assertFalse(cache.getDates(sunday, "EUR", "USD").isAfterOnCutoff(ny(12, 6, 11, 59)));
        final ValueDate spot = cache.valueDate(sunday, "SP", "EUR", "USD");
        assertSame(spot, cache.valueDate(ny(12, 6, 16, 30), "SP", "EUR", "USD")); // the roll is at 17:00
    }

    @Test
    public void updatedReferenceDataIsUsedOnceTheCacheIsCleared() {
        final DateTime tuesday = ny(11, 24, 10, 0);
        assertEquals(date(2026, 11, 27), vDate(tuesday, "SP", "GBP", "EUR"));
        // This replaces the pair row with one that has USD convention turned off.
        refData.putCcyPairData("GBPEUR", new CcyPair("GBP", "EUR", false));
        // The old spot is still served, because the pair's dates were cached before the change.
        assertEquals(date(2026, 11, 27), vDate(tuesday, "SP", "GBP", "EUR"));
        cache.clearValueDates();
        assertEquals(date(2026, 11, 26), vDate(tuesday, "SP", "GBP", "EUR"));

        final DateTime wednesday = ny(12, 23, 10, 0);
        assertEquals(date(2026, 12, 29), vDate(wednesday, "SP", "EUR", "GBP"));
        // The GBP row is swapped for one with an empty holiday set and a Saturday and Sunday
        // weekend, the same numbering that lists SAR's Friday and Saturday as 5 and 6.
        refData.clearCcy("GBP");
        assertNull(refData.getCcyData("GBP"));
        final LocalDate root = date(2026, 1, 1);
        final IntList weekend = new ArrayIntList();
        weekend.add(6);
        weekend.add(0);
        refData.putCcyData(new Ccy("GBP", 2, root, date(2026, 12, 31), new BitSet(), HolidaySetGenerator.generateRestdaySet(root, weekend),
            weekend, 17, 17, 12, 12, HolidaySetGenerator.NY_TIME, 0, true)); // no holidays
        cache.clearValueDates();
        // Without the GBP holiday, spot from Wednesday goes straight over the weekend to Monday.
        assertEquals(date(2026, 12, 28), vDate(wednesday, "SP", "EUR", "GBP"));
    }

    @Test(expected = InvalidInstrumentException.class)
    public void tenorNotInTheCachesListIsRefused() {
        cache.valueDate(ny(12, 22, 10, 0), "3M", "EUR", "USD");
    }

    @Test(expected = InvalidInstrumentException.class)
    public void unrecognisedTenorIsRefused() {
        // The tenor is in the cache's list but cannot be understood, so it is still refused.
        new ValueDateCache(Collections.singletonList("1Q"), refData).valueDate(ny(12, 22, 10, 0), "1Q", "EUR", "USD");
    }

    @Test(expected = InvalidInstrumentException.class)
    public void twoNdfCurrenciesAreRefused() {
        // A pair is refused when both of its currencies are NDF currencies.
        cache.valueDate(ny(12, 22, 10, 0), "1M", "KRW", "BRL");
    }

    @Test(expected = RuntimeException.class)
    public void brokenDateBeforeTheCalendarStartIsRefused() {
        // The calendar starts at the beginning of 2026, so an earlier broken date cannot be looked
        // up.
        cache.brokenDate(ny(12, 22, 10, 0), date(2025, 12, 31), "EUR", "USD");
    }
}
