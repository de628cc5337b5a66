/*
 * Holds one currency's settings from one row of the currency CSV, in column order: spot days, time
 * zone id, standard and pre-rest-day roll, standard and pre-rest-day overnight cutoff, fixing
 * days, and whether dollar holidays count as its own.
 */
package net.quarolio.vdc.refdata;

class CcyBasicData {
    private final String ccy;
    final int spotDays;
    final String tz;
    final int stdDayRoll;
    final int preRestDayRoll;
    final int stdOnCutoff;
    final int preRestDayOnCutoff;
    final int fixingDays;
    /**
     * Parsed with Boolean.parseBoolean, so any text other than true, ignoring case, gives false.
     */
    final boolean treatDollarHolidaysAsOwn;

    CcyBasicData(String ccy, int spotDays, String tz, int stdDayRoll, int preRestDayRoll, int stdOnCutoff, int preRestDayOnCutoff, int fixingDays, boolean treatDollarHolidaysAsOwn) {
        this.ccy = ccy;
        this.spotDays = spotDays;
        this.tz = tz;
        this.stdDayRoll = stdDayRoll;
        this.preRestDayRoll = preRestDayRoll;
        this.stdOnCutoff = stdOnCutoff;
        this.preRestDayOnCutoff = preRestDayOnCutoff;
        this.fixingDays = fixingDays;
        this.treatDollarHolidaysAsOwn = treatDollarHolidaysAsOwn;
    }

    public String toString() {
        return "CcyBasicData{" +
                "ccy='" + ccy + '\'' +
                ", spotDays=" + spotDays +
                ", tz='" + tz + '\'' +
                ", stdDayRoll=" + stdDayRoll +
                ", preRestDayRoll=" + preRestDayRoll +
                ", treatDollarHolidaysAsOwn=" + treatDollarHolidaysAsOwn +
                '}';
    }
}
