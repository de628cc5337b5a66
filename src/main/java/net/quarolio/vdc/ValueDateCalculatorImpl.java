package net.quarolio.vdc;

import net.quarolio.vdc.refdata.RefData;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Calculates value and fixing dates for a currency pair. Dates are handled as day offsets from the
 * first currency's sets root, as produced by getRelativeDate.
 */
public class ValueDateCalculatorImpl implements ValueDateCalculator {

    private final RefData refData;
    private final SpotDateCalculator sdc;
    private final FwdDateCalculator fdc;


    ValueDateCalculatorImpl(RefData refData) {
        this.refData = refData;
        // Both calculators get this instance back; refData is assigned before they are built.
        sdc = new SpotDateCalculator(this);
        fdc = new FwdDateCalculator(this);
    }

    public void setCcyData(Ccy ccy) {
        refData.putCcyData(ccy);
    }

    public void setCcyPairData(String code, CcyPair data) {
        refData.putCcyPairData(code, data);
    }

    /**
     * Given the Trade date and tenor value date and fixing date are calculated.
     *
     * @param tDate  date time of trade
     * @param tenor  one of TOD, TOM, SP, or FWD period tenor string
     * @param ccyId1 fixed currency, the underlying ccy in spot terms
     * @return value date representing the value date and fixing date. Each having an underlying working date
     */
    @Override
    public ValueDate valueDate(DateTime tDate, String tenor, String ccyId1, String ccyId2) {
        // The pair key is the two ids joined in the given order. Unknown pairs fall back to the
        // default pair.
        CcyPair ccyPair = refData.getCcyPairData(ccyId1 + ccyId2);
        Ccy ccy1 = refData.getCcyData(ccyId1);
        Ccy ccy2 = refData.getCcyData(ccyId2);
        // Non-null only when neither leg is USD and the pair follows USD convention. USD non-value
        // dates then also block a date.
        Ccy usd = usdCcyForUsdConvention(ccyId1, ccyId2, ccyPair);
        // Assertions only run with -ea. Without them a missing currency fails at getTradeDate with
        // a NullPointerException.
        assert ccy1 != null && ccy2 != null;
        assert ccy1.dateSetCoverageMatches(ccy2);
        LocalDate tDate1 = ccy1.getTradeDate(tDate);
        LocalDate tDate2 = ccy2.getTradeDate(tDate);
        return calculateValueDate(tDate1, ccy1, tDate2, ccy2, tenor, usd);
    }

    private ValueDate calculateValueDate(LocalDate tDate1, Ccy ccy1, LocalDate tDate2, Ccy ccy2, String tenor, Ccy usd) {
        // Spot is needed for every tenor: it is the fixing date for TOD, TOM and SP, and forwards
        // start from it.
        int spot = sdc.vDate(tDate1, ccy1, tDate2, ccy2, usd, SpotDateCalculator.SPOT_INCR);
        int fixingDate;
        int valueDate;
        if ("TOD".equals(tenor)) {
            valueDate = sdc.vDate(tDate1, ccy1, tDate2, ccy2, usd, SpotDateCalculator.TOD_INCR);
            fixingDate = spot;
        } else if ("TOM".equals(tenor)) {
            valueDate = sdc.vDate(tDate1, ccy1, tDate2, ccy2, usd, SpotDateCalculator.TOM_INCR);
            fixingDate = spot;
        } else if ("SP".equals(tenor)) {
            valueDate = spot;
            fixingDate = spot;
        } else {
            valueDate = fdc.fwdValueDate(ccy1, ccy2, tenor, spot, usd);
            // The fixing date is derived from the forward value date, so that date must be
            // computed first.
            fixingDate = fdc.fwdFixingDate(ccy1, ccy2, tenor, valueDate, usd);
        }

        return new ValueDate(ccy1.getSetsRoot(), ccy1.getId(), ccy2.getId(), tenor, valueDate, fixingDate);
    }

    /**
     * @return true if the broken date is a value date for both currencies.
     */
    @Override
    public boolean brokenDate(DateTime tDate, LocalDate bDate, String ccyId1, String ccyId2) {
        Ccy ccy1 = refData.getCcyData(ccyId1);
        Ccy ccy2 = refData.getCcyData(ccyId2);
        assert ccy1.dateSetCoverageMatches(ccy2);
        // The offset is taken from ccy1's root for both currencies. A date before the root throws,
        // and USD holidays are not checked here.
        int brokenDate = getRelativeDate(bDate, ccy1.getSetsRoot());
        return !ccy1.isNonValueDate(brokenDate) && !ccy2.isNonValueDate(brokenDate);
    }

    /**
     * Determines the earliest of the next check times of both currencies.
     *
     * @param ccyId1 fixed currency, the underlying ccy in spot terms
     * @return trade date time of the next time at the source data should be polled
     */
    public DateTime refreshAt(DateTime tDate, String ccyId1, String ccyId2) {
        Ccy ccy1 = refData.getCcyData(ccyId1);
        Ccy ccy2 = refData.getCcyData(ccyId2);
        assert ccy1.dateSetCoverageMatches(ccy2);
        DateTime ccy1Refresh = ccy1.getNextCheckTime(tDate);
        DateTime ccy2Refresh = ccy2.getNextCheckTime(tDate);
        // On equal times ccy2's value is returned, which is the same instant.
        return (ccy1Refresh.compareTo(ccy2Refresh) < 0) ? ccy1Refresh : ccy2Refresh;
    }

    /**
     * @param tDate  date time of trade
     * @param ccyId1 fixed currency, the underlying ccy in spot terms
     * @return data time of next time when the next on cutoff is expected
     */
    public DateTime nextOnCutoff(DateTime tDate, String ccyId1, String ccyId2) {
        Ccy ccy1 = refData.getCcyData(ccyId1);
        Ccy ccy2 = refData.getCcyData(ccyId2);
        assert ccy1.dateSetCoverageMatches(ccy2);
        DateTime ccy1Cutoff = ccy1.getOnCutoffTime(tDate);
        DateTime ccy2Cutoff = ccy2.getOnCutoffTime(tDate);
        return (ccy1Cutoff.compareTo(ccy2Cutoff) < 0) ? ccy1Cutoff : ccy2Cutoff;
    }

    private Ccy usdCcyForUsdConvention(String ccyId1, String ccyId2, CcyPair ccyPair) {
        // The match on "USD" is case-sensitive.
        if (!"USD".equals(ccyId1) && !"USD".equals(ccyId2) && ccyPair.isUsdConvention()) {
            return refData.getCcyData("USD");
        }
        return null;
    }


    /**
     * Constrains the date base to a value date
     *
     * @param unalignedDate to be constrained to a valid value date at the very least
     * @return the relative date constrained to the criteria of this base date
     */
    int rollOffNonWorkingDay(int unalignedDate, Ccy ccy1, Ccy ccy2, boolean stickyMonthEnd, int monthEndDate, Ccy usd, int initialMove) {
        int move = initialMove;
        int day = unalignedDate;
        while (ccy1.isNonValueDate(day) || ccy2.isNonValueDate(day) ||
                (usd != null && usd.isNonValueDate(day))) {
            if (stickyMonthEnd && day >= monthEndDate) {
                move = -1;
            }

            day += move;
        }
        return day;
    }

    /**
     * Rolls whichever date is behind by its own currency's working days until both are equal, and
     * returns that common day. Example: 5 and 7 roll date 1 from 5 onward.
     */
    int alignDates(int unalignedDate1, Ccy ccy1, int unalignedDate2, Ccy ccy2, int move) {
        int spot1 = unalignedDate1;
        int spot2 = unalignedDate2;

        int diff = unalignedDate1 - unalignedDate2;
        while (diff != 0) {
            if (diff < 0) {
                // spot date 1 is behind, it needs to be rolled up to align with date 2
                spot1 = ccy1.rollWorkingDay(spot1, move);
            } else if (diff > 0) {
                // spot date 2 is behind, it needs to be rolled up to align with date 1
                spot2 = ccy2.rollWorkingDay(spot2, move);
            }
            diff = spot1 - spot2;
        }
        return spot1;
    }

    int allowForDollarConvention(int valueDate, Ccy ccy1, Ccy ccy2, boolean stickyMonthEnd, int monthEndDate, Ccy usd, int move) {
        return rollOffNonWorkingDay(valueDate, ccy1, ccy2, stickyMonthEnd, monthEndDate, usd, move);
    }

    /**
     * Days from root to tDate. A date before the root throws; dates past the calendar end are not
     * checked here.
     */
    int getRelativeDate(LocalDate tDate, LocalDate root) {
        int diff = Days.daysBetween(root, tDate).getDays();
        if (diff < 0) {
            throw new RuntimeException("Date is outside holiday range");
        }
        return diff;
    }

}
