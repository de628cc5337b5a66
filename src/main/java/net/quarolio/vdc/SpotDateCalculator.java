/*
 * Builds today, tomorrow and spot value dates for a pair. Both trade dates become offsets, each
 * currency advances by the chosen DayIncr, and the two results are then aligned and passed through
 * the dollar convention.
 */
package net.quarolio.vdc;

import org.joda.time.LocalDate;

class SpotDateCalculator {
    private final ValueDateCalculatorImpl vdc;

    SpotDateCalculator(final ValueDateCalculatorImpl vdc) {this.vdc = vdc;}

    int vDate(final LocalDate tDate1, final Ccy ccy1, final LocalDate tDate2, final Ccy ccy2, final Ccy usd, final DayIncr incr) {
        final int startDate1 = vdc.getRelativeDate(tDate1, ccy1.getSetsRoot());
        final int startDate2 = vdc.getRelativeDate(tDate2, ccy1.getSetsRoot());

        final int valueDate1 = incr.incr(ccy1, startDate1);
        final int valueDate2 = incr.incr(ccy2, startDate2);

        final int valueDate = vdc.alignDates(valueDate1, ccy1, valueDate2, ccy2, 1);
        return vdc.allowForDollarConvention(valueDate, ccy1, ccy2, false, Integer.MAX_VALUE, usd, 1);
    }

    interface DayIncr {
        int incr(final Ccy ccy, final int start);
    }

    final static DayIncr TOD_INCR = new DayIncr() {
        @Override
        public int incr(final Ccy ccy, final int start) {
            // Zero steps, so the trade offset comes back unchanged.
            return ccy.rollDays(start, 0, 1);
        }
    };

    final static DayIncr TOM_INCR = new DayIncr() {
        @Override
        public int incr(final Ccy ccy, final int start) {
            // One working day forward in this currency's calendar.
            return ccy.rollDays(start, 1, 1);
        }
    };

    final static DayIncr SPOT_INCR = new DayIncr() {
        @Override
        public int incr(final Ccy ccy, final int start) {
            // Uses the currency's own spotDays count.
            return ccy.getSpotForCcy(start);
        }
    };
}
