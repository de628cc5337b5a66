/*
 * Collects one currency's holidays and rest-day numbers while the calendar is parsed, and tracks
 * the whole calendar years its holidays span. The range grows with each addHoliday call. It is
 * later checked against, or replaced by, a range common to all currencies.
 */
package net.quarolio.vdc.refdata;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.primitives.ArrayIntList;
import org.apache.commons.collections.primitives.IntList;
import org.joda.time.LocalDate;

class CcyDayData {
    final String ccy;
    final List<LocalDate> holData;
    final IntList restData;
    LocalDate startDate;
    LocalDate endDate;

    CcyDayData(String ccy) {
        this.ccy = ccy;
        this.restData = new ArrayIntList();
        this.holData = new ArrayList<>();
    }

    void addHoliday(LocalDate date) {
        holData.add(date);
        calculateStartAndEndDates(date);
    }

    /**
     * Widens to whole years: holidays on 10 Mar 2015 then 25 Dec 2014 give 1 Jan 2014 to 31 Dec
     * 2015, and a later 1 Jun 2015 leaves both unchanged.
     */
    private void calculateStartAndEndDates(LocalDate date) {
        if (startDate == null || date.compareTo(startDate) == -1) {
            startDate = date.dayOfYear().withMinimumValue();
        }
        if (endDate == null || date.compareTo(endDate) == 1) {
            endDate = date.dayOfYear().withMaximumValue();
        }
    }

    /**
     * A currency without holidays takes the common start; otherwise its earliest holiday year must
     * be the common one.
     */
    void validateStartDate(LocalDate standardStartDate) {
        if (startDate == null) {
            startDate = standardStartDate;
        }
        if (!startDate.equals(standardStartDate)) {
            throw new InvalidConfigurationException("Start date for Currency: " + ccy + " is not consistent");
        }
    }

    /**
     * A shorter range is extended to the common end rather than rejected.
     */
    void validateEndDate(LocalDate standardEndDate) {
        if (endDate == null || endDate.compareTo(standardEndDate) < 0) {
            endDate = standardEndDate;
        }
        if (!endDate.equals(standardEndDate)) {
            throw new InvalidConfigurationException("End date for Currency: " + ccy + " is not consistent");
        }
    }

    public String toString() {
        return "CcyDayData{" +
                "ccy='" + ccy + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", restData=" + restData +
                ", holData=" + holData +
                '}';
    }

}
