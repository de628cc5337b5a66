/*
 * Holds one pair's dates by tenor, plus the instant they go stale and the overnight cutoff; both
 * checks are inclusive, so a time equal to either already counts as reached.
 */
package net.quarolio.vdc;

import java.util.Map;

import org.joda.time.DateTime;

public class CcyPairValueDates {
    private final Map<String, ValueDate> dates;
    private final DateTime refresh;
    private final DateTime onCutoff;

    boolean refreshNow(final DateTime now) {
        return now.compareTo(refresh) >= 0;
    }

    public CcyPairValueDates(final Map<String, ValueDate> dates, final DateTime refresh, final DateTime onCutoff) {
        this.dates = dates;
        this.refresh = refresh;
        this.onCutoff = onCutoff;
    }

    public ValueDate get(final String tenor) { return dates.get(tenor); }

    public boolean isAfterOnCutoff(final DateTime now) { return now.compareTo(onCutoff) >= 0; }
}
