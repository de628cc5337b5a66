/*
 * Works out forward value and fixing dates from tenor strings such as 3M, reading the last
 * character as the period and the rest as the count. Month and year tenors move from spot by
 * calendar, keep the end-of-month rule, then roll off non-working days. Day tenors count weekdays
 * in each currency and align them, and week tenors add whole weeks. Each of these branches ends in
 * a ValueDateCalculatorImpl call, and fixing dates come from whichever currency of the pair has a
 * fixing lag.
 */
package net.quarolio.vdc;

import org.joda.time.LocalDate;

class FwdDateCalculator {
    private final ValueDateCalculatorImpl vdc;

    FwdDateCalculator(final ValueDateCalculatorImpl vdc) { this.vdc = vdc; }

    int fwdValueDate(final Ccy ccy1, final Ccy ccy2, final String tenor, final int spot, final Ccy usd) {
        // An empty tenor fails at charAt, and a bare period letter such as M fails in parseInt
        // with NumberFormatException.
        final int countChars = tenor.length() - 1;
        final char tenorPeriod = tenor.charAt(countChars);
        final int count = Integer.parseInt(tenor.substring(0, countChars));
        switch (tenorPeriod) {
            case 'D':
                return dayTenorFwdDate(spot, ccy1, ccy2, count, usd);
            case 'M':
                return fwdDate(ccy1, ccy2, spot, count, MONTH_INCR, usd);
            case 'W':
                return weekTenorFwdDate(ccy1, ccy2, spot, usd, count);
            case 'Y':
                return fwdDate(ccy1, ccy2, spot, count, YEAR_INCR, usd);
            default : throw new InvalidInstrumentException("Unrecognised tenor: " + tenor);
        }
    }

    int fwdFixingDate(final Ccy ccy1, final Ccy ccy2, final String tenor, final int valueDate, final Ccy usd) {
        final char tenorPeriod = tenor.charAt(tenor.length() - 1);
        switch (tenorPeriod) {
            // Day tenors fix on the value date itself.
            case 'D': return valueDate;
            case 'M':
            case 'W':
            case 'Y': return fixingDate(ccy1, ccy2, valueDate, usd);
            default : throw new InvalidInstrumentException("Unrecognised tenor: " + tenor);
        }
    }

    private int fixingDate(final Ccy ccy1, final Ccy ccy2, final int valueDate, final Ccy usd) { // opt to return same day if both curs freely trade
        final int ccy1Fix = ccy1.getFixingDateForCcy(valueDate);
        final int ccy2Fix = ccy2.getFixingDateForCcy(valueDate);
        if (ccy1Fix == 0 && ccy2Fix == 0) return valueDate; // neither is NDF
        // A pair with two fixing currencies is refused; with one, its fixing date is passed on
        // with move -1.
        if (ccy1Fix != 0 && ccy2Fix != 0) throw new InvalidInstrumentException(
            "Cannot trade NDF currencies against each other [" + ccy1.getId() + "/" + ccy2.getId() + "]"
        );
        final int fixDate = ccy1Fix != 0 ? ccy1Fix : ccy2Fix;
        return vdc.allowForDollarConvention(fixDate, ccy1, ccy2, false, 0, usd, -1);
    }

    int fwdDate(final Ccy ccy1, final Ccy ccy2, final int spot, final int count, final FwdIncr incr, final Ccy usd) {
        final LocalDate dateRoot = ccy1.getSetsRoot();
        final LocalDate spotDate = dateRoot.plusDays(spot);
        // End-of-month rule: when spot is the last day of its month, the result is pinned to the
        // last day of the target month, e.g. the 30th of a 30-day month plus one month gives the
        // 31st, not the 30th.
        final boolean sticky = spotDate.isEqual(spotDate.dayOfMonth().withMaximumValue());
        // Joda clamps an invalid day, so the 31st plus one month into a 30-day month gives the
        // 30th.
        LocalDate valueDate = incr.incr(spotDate, count);
        final LocalDate endOfMonth = valueDate.dayOfMonth().withMaximumValue();
        if (sticky) valueDate = endOfMonth;

        final int vDate = vdc.getRelativeDate(valueDate, dateRoot);
        final int monthEndDate = vdc.getRelativeDate(endOfMonth, dateRoot);

        return vdc.rollOffNonWorkingDay(vDate, ccy1, ccy2, true, monthEndDate, usd, 1);
    }

    int dayTenorFwdDate(final int day, final Ccy ccy1, final Ccy ccy2, final int count, final Ccy usd) {
        // Each currency skips only its own rest days here, so the two results can differ before
        // alignDates reconciles them.
        final int ccy1day = ccy1.rollWeekdays(day, count, 1);
        final int ccy2day = ccy2.rollWeekdays(day, count, 1);

        final int valueDate = vdc.alignDates(ccy1day, ccy1, ccy2day, ccy2, 1);
        return vdc.allowForDollarConvention(valueDate, ccy1, ccy2, false, Integer.MAX_VALUE, usd, 1);
    }

    private int weekTenorFwdDate(final Ccy ccy1, final Ccy ccy2, final int spot, final Ccy usd, final int count) {
        // Plain calendar arithmetic, e.g. 2W from spot offset 10 gives 24; any further adjustment
        // is left to allowForDollarConvention.
        final int valueDate = spot + (count * 7);
        return vdc.allowForDollarConvention(valueDate, ccy1, ccy2, false, Integer.MAX_VALUE, usd, 1);
    }

    /**
     * Lets fwdDate share one path for month and year tenors.
     */
    private interface FwdIncr {
        LocalDate incr(final LocalDate start, final int count);
    }

    private final static FwdIncr MONTH_INCR = new FwdIncr() {
        @Override
        public LocalDate incr(final LocalDate start, final int count) {
            return start.plusMonths(count);
        }
    };

    private final static FwdIncr YEAR_INCR = new FwdIncr() {
        @Override
        public LocalDate incr(final LocalDate start, final int count) {
            return start.plusYears(count);
        }
    };
}
