/*
 * Computes a pair's value date for a tenor and answers a yes-or-no check on a given date.
 */
package net.quarolio.vdc;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public interface ValueDateCalculator {
    ValueDate valueDate(final DateTime tDate, final String tenor, final String ccyId1, final String ccyId2);

    boolean brokenDate(final DateTime tDate, final LocalDate bDate, final String ccyId1, final String ccyId2);
}
