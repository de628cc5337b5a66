/*
 * Wraps ValueDateCalculatorImpl with a per-pair cache. The first request for a pair, or any
 * request at or after its refresh instant, computes every configured tenor at once and stores them
 * with the refresh and overnight cutoff instants. Later requests read the stored map until refresh
 * is reached, and broken-date checks skip the cache.
 */
package net.quarolio.vdc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.quarolio.vdc.refdata.RefData;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ValueDateCache implements ValueDateCalculator {
    private final List<String> tenors;
    private final ValueDateCalculatorImpl calculator;
    /**
     * Keyed by the two ids joined, so EURUSD and USDEUR are cached separately.
     */
    private final Map<String, CcyPairValueDates> valueDates = new ConcurrentHashMap<>();

    public ValueDateCache(final List<String> tenors, final RefData refData) {
        this.tenors = tenors;
        this.calculator = new ValueDateCalculatorImpl(refData);
    }

    public ValueDateCache(final List<String> tenors, final ValueDateCalculatorImpl calculator) {
        this.tenors = tenors;
        this.calculator = calculator;
    }

    @Override
    public ValueDate valueDate(final DateTime tDate, final String tenor, final String ccyId1, final String ccyId2) {
        // Tenors outside the configured list are refused before the cache is touched, so each
        // cached map has a key for every accepted tenor.
        if (tenors.contains(tenor)) {
            return retrieveValueDate(tDate, tenor, ccyId1, ccyId2);
        } else throw new InvalidInstrumentException("tenor: " + tenor + " not supported");
    }

    @Override
    public boolean brokenDate(final DateTime tDate, final LocalDate bDate, final String ccyId1, final String ccyId2) {
        return calculator.brokenDate(tDate, bDate, ccyId1, ccyId2);
    }

    public ValueDate retrieveValueDate(final DateTime tDate, final String tenor, final String ccyId1, final String ccyId2) {
        final String id = ccyId1 + ccyId2;
        CcyPairValueDates dates = valueDates.get(id);
        // The refresh check uses the caller's tDate, so requests timed before the refresh instant
        // keep reusing the stored dates.
        if (dates == null || dates.refreshNow(tDate)) {
            dates = getDates(tDate, ccyId1, ccyId2);
            valueDates.put(id, dates);
        }

        return dates.get(tenor);
    }

    public void clearValueDates() { valueDates.clear(); }

    public CcyPairValueDates getDates(final DateTime tDate, final String ccyId1, final String ccyId2) {
        final Map<String, ValueDate> dates = new HashMap<>();
        for (final String tenor : tenors) {
            final ValueDate date = calculator.valueDate(tDate, tenor, ccyId1, ccyId2);
            dates.put(tenor, date);
        }
        return new CcyPairValueDates(dates, calculator.refreshAt(tDate, ccyId1, ccyId2), calculator.nextOnCutoff(tDate, ccyId1, ccyId2));
    }
}
