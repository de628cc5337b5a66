/*
 * Models one currency's settlement calendar and market timing. Dates are int day offsets from
 * setsRoot: holidays are looked up by offset, and rest days by offset modulo 7. The rolling
 * methods step offsets forward or back, past rest days alone or past holidays as well, to build
 * spot and fixing dates that the spot and forward calculators combine across two currencies. The
 * timing methods view an instant in the currency's zone and pick the standard or pre-rest-day
 * hour, depending on whether that local day precedes a rest day.
 */
package net.quarolio.vdc;

import java.util.BitSet;
import java.util.Map;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.apache.commons.collections.primitives.IntIterator;
import org.apache.commons.collections.primitives.IntList;
import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.joda.time.chrono.ISOChronology;

public class Ccy {
    /**
     * Compared by value against restDows in getTradeDate, so the order 6 then 0 is part of the
     * match, since ArrayIntList equality goes element by element.
     */
    private final static IntList WESTERN_WEEKEND = new ArrayIntList();
    static {
        WESTERN_WEEKEND.add(6);
        WESTERN_WEEKEND.add(0);
    }

    private final String id;
    private final int spotDays;
    private final LocalDate setsRoot;
    private final LocalDate setsEnd;
    /**
     * Indexed by day offset, so bit n marks the date setsRoot plus n days.
     */
    private final BitSet hols;
    /**
     * Weekly pattern indexed by offset modulo 7, so which bit means which weekday depends on the
     * weekday of setsRoot.
     */
    private final BitSet rests;
    private final IntList restDows;
    private final IntList preRestDows;
    private final LocalTime stdRollHour, preRestRollHour, stdOnCutoff, preRestOnCutoff;
    private final DateTimeZone timeZone;
    private final int fixingDays;
    private final boolean rollOffSundays;

    public Ccy(final String id, final int spotDays, final LocalDate setsRoot,
                final LocalDate setsEnd, final BitSet hols, final BitSet rests, final IntList restDows,
                final int stdRollHour, final int preRestRollHour, final int stdOnCutoff, final int preRestOnCutoff,
                final String timeZone, final int fixingDays, final boolean rollOffSundays) {
        assert setsRoot != null;
        this.id = id;
        this.spotDays = spotDays;
        this.fixingDays = fixingDays;
        this.setsRoot = setsRoot;
        this.setsEnd = setsEnd != null ? setsEnd : setsRoot;
        this.hols = hols;
        this.rests = rests;
        this.restDows = restDows;
        // Must be set before the four calculateTime calls below, because calculateTime reads this
        // field.
        this.timeZone = DateTimeZone.forID(timeZone);
        this.stdRollHour = calculateTime(stdRollHour);
        this.preRestRollHour = calculateTime(preRestRollHour);
        this.stdOnCutoff = calculateTime(stdOnCutoff);
        this.preRestOnCutoff = calculateTime(preRestOnCutoff);
        // Created empty here so that calculatePreRestDows can fill it as the last step of
        // construction.
        this.preRestDows = new ArrayIntList();
        this.rollOffSundays = rollOffSundays;

        assert this.setsRoot.compareTo(this.setsEnd) <= 0;

        calculatePreRestDows();
    }

    public void addToMap(final Map<String, Ccy> map) { map.put(id, this); }

    public String getId() { return id; }

    public LocalDate getSetsRoot() { return setsRoot; }

    /**
     * True only when both roots and both ends are equal, so an offset from either calendar names
     * the same date.
     */
    boolean dateSetCoverageMatches(final Ccy other) {
        return setsRoot.isEqual(other.setsRoot) &&
            setsEnd.isEqual(other.setsEnd);
    }

    public boolean isNonValueDate(final int day) { return isHoliday(day) || isRestday(day); }

    /**
     * Takes days steps of one working day each, in the direction of move (1 or -1); with days 0
     * the start comes back unchanged, even if it is a holiday or rest day. E.g. with rest bits 1
     * and 2 and no holidays, two steps forward from 0 give 3, then 4.
     */
    int rollDays(final int tDate, final int days, final int move) {
        int day = tDate;
        for (int i = 0; i < days; i++) day = rollWorkingDay(day, move);
        return day;
    }

    int rollWeekdays(final int tDate, final int days, final int move) { // not based on working days just rest days
        // Moves off a rest day first, so a count of zero still lands on a weekday.
        int day = avoidRestday(tDate, move);
        for (int i = 0; i < days; i++) day = rollWeekday(day, move);
        return day;
    }

    /**
     * Always moves at least one day, then keeps going past rest days; holidays are not checked.
     */
    int rollWeekday(final int startDay, final int move) {
        int day = startDay + move;
        while (isRestday(day)) day += move;
        return day;
    }

    /**
     * Like rollWeekday, but the loop stops only on a day that is neither in hols nor a rest day.
     */
    int rollWorkingDay(final int startDay, final int move) {
        int day = startDay + move;
        while (isNonValueDate(day)) day += move;
        return day;
    }

    int getSpotForCcy(final int tDate) { return rollDays(tDate, spotDays, 1); }

    /**
     * Zero is returned as a marker for a currency with no fixing lag; otherwise fixingDays working
     * days are counted back from the value date.
     */
    int getFixingDateForCcy(final int vDate) {
        return  fixingDays == 0 ? 0 : rollDays(vDate, fixingDays, -1);
    }

    /**
     * Expects a Joda day-of-week, 1 for Monday through 7 for Sunday.
     */
    boolean precedesRestday(final int dow) { return preRestDows.contains(dow); }

    private int avoidRestday(final int startDay, final int move) {
        int day = startDay;
        while (isRestday(day)) day += move;
        return day;
    }

    /**
     * The hour must be 0 to 23, or Joda rejects it.
     */
    private LocalTime calculateTime(final int hour) {
        return new LocalTime(hour, 0, 0, 0, ISOChronology.getInstance(timeZone));
    }

    private void calculatePreRestDows() {
        final IntIterator iter = restDows.iterator();
        while (iter.hasNext()) { // day before each rest day, wrapping from 1 back to 7
            final int rDow = iter.next();
            // E.g. rest days 6 and 7 give 5 and 6, and rest day 1 gives 7.
            preRestDows.add(rDow > 1 ? rDow - 1 : rDow + 6);
        }
    }

    /**
     * A negative offset makes BitSet.get throw IndexOutOfBoundsException; offsets past the last
     * set bit read as false.
     */
    private boolean isHoliday(final int day) { return hols.get(day); }

    boolean isRestday(final int day) {
        return rests.get(day % 7);
    }

    public LocalDate getTradeDate(final DateTime now) {
        // the trade date moves to the next day once the roll time has passed
        final LocalTime ccyRollTime = precedesRestday(now.withZone(timeZone).getDayOfWeek()) ? preRestRollHour : stdRollHour;
        final DateTime nowInCcyTz = now.withZone(timeZone);
        final LocalTime nowTimeInCcyTz = nowInCcyTz.toLocalTime();
        final LocalDate nowDateInCcyTz = nowInCcyTz.toLocalDate();
        final LocalDate rolledDate = nowTimeInCcyTz.compareTo(ccyRollTime) >= 0 ? nowDateInCcyTz.plusDays(1) : nowDateInCcyTz;

        return rollOffSundays &&
            WESTERN_WEEKEND.equals(restDows)  && // assume working days are Monday to Friday
            rolledDate.getDayOfWeek() == DateTimeConstants.SUNDAY ? rolledDate.plusDays(1) : rolledDate;
    }

    public DateTime getNextCheckTime(final DateTime now) {
        // next check is at the roll time of the current or following day
        final LocalTime ccyRollTime = precedesRestday(now.withZone(timeZone).getDayOfWeek()) ? preRestRollHour : stdRollHour;
        final DateTimeZone execZone = now.getZone();
        final DateTime nowInCcyTz = now.withZone(timeZone);
        final LocalTime nowTimeInCcyTz = nowInCcyTz.toLocalTime();
        final LocalDate nowDateInCcyTz = nowInCcyTz.toLocalDate();
        final LocalDate newCcyNowDate = nowTimeInCcyTz.compareTo(ccyRollTime) >= 0 ? nowDateInCcyTz.plusDays(1) : nowDateInCcyTz;

        // The hour is chosen again for the new date, so a check that falls on the day before a
        // rest day uses preRestRollHour; the result is expressed in the caller's zone.
        return newCcyNowDate.toDateTime(precedesRestday(newCcyNowDate.getDayOfWeek()) ? preRestRollHour : stdRollHour, timeZone).
            withZone(execZone);
    }

    public DateTime getOnCutoffTime(final DateTime now) {
        // Gives the cutoff on the current local date even when it has already passed;
        // CcyPairValueDates compares later times against it.
        final LocalTime onCutoff = precedesRestday(now.withZone(timeZone).getDayOfWeek()) ? preRestOnCutoff : stdOnCutoff;
        final DateTimeZone execZone = now.getZone();
        final DateTime nowInCcyTz = now.withZone(timeZone);
        final LocalDate nowDateInCcyTz = nowInCcyTz.toLocalDate();
        return nowDateInCcyTz.toDateTime(onCutoff, timeZone).
            withZone(execZone);
    }

    @Override
    public String toString() {
        return "Ccy{" +
            "ccyOne='" + id +
            ", spotDays=" + spotDays +
            ", fixingDays=" + fixingDays +
            ", setsRoot=" + setsRoot +
            ", setsEnd=" + setsEnd +
            ", rests=" + rests +
            ", hols=" + hols +
            ", stdRollHour=" + stdRollHour +
            ", preRestRollHour=" + preRestRollHour +
            ", stdOnCutoff=" + stdOnCutoff +
            ", preRestOnCutoff=" + preRestOnCutoff +
            ", timeZone=" + timeZone +
            '}';
    }
}
