package net.quarolio.vdc.example;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.quarolio.vdc.ValueDateCache;
import net.quarolio.vdc.refdata.RefData;
import net.quarolio.vdc.refdata.RefDataBuilder;

import org.joda.time.DateTime;

/**
 * Prints the value dates of a currency pair at a trade time for the tenors given.
 * Arguments: ccy1 ccy2 tradeTime(ISO, e.g. 2026-12-22T10:00-05:00) tenor...
 */
public class ValueDateExample {
    public static void main(final String[] args) throws IOException {
        final String path = RefDataBuilder.FILE_PATH;
        final RefData refData = RefDataBuilder.loadRefData(path + "ccydata.csv", path + "calendar.dat", path + "ccypairs.csv");
        // Every argument from the fourth one on is a tenor; with fewer than three arguments,
        // subList throws.
        final List<String> tenors = Arrays.asList(args).subList(3, args.length);
        final ValueDateCache cache = new ValueDateCache(tenors, refData);
        // The parsed time keeps the offset that was given.
        final DateTime tradeTime = DateTime.parse(args[2]);
        for (final String tenor : tenors) {
            System.out.println(cache.valueDate(tradeTime, tenor, args[0], args[1]));
        }
    }
}
