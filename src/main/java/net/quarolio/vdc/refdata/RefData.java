/*
 * Holds the loaded currencies and currency pairs that value date lookups read from, and renders a
 * day-by-day table of non-value days. Currencies enter through Ccy.addToMap, which decides their
 * key. Pairs are kept in the map given to the constructor, and putCcyPairData writes into that
 * map.
 */
package net.quarolio.vdc.refdata;

import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import net.quarolio.vdc.Ccy;
import net.quarolio.vdc.CcyPair;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class RefData {

    private static final String LS = System.getProperties().getProperty("line.separator");

    private final Map<String, Ccy> ccyData;
    private final Map<String, CcyPair> ccyPairData;
    /**
     * Prints row labels such as Mon 05 Jan 15.
     */
    private final DateTimeFormatter DTF = DateTimeFormat.forPattern("E dd MMM yy");

    public RefData(Map<String, CcyPair> ccyPairData) {
        this.ccyData = new Hashtable<>();
        this.ccyPairData = ccyPairData;
    }

    public void putCcyData(Ccy ccy) {
        ccy.addToMap(ccyData);
    }

    public void putCcyPairData(String ccyPair, CcyPair data) {
        ccyPairData.put(ccyPair, data);
    }

    public Ccy getCcyData(String ccy) {
        return ccyData.get(ccy);
    }

    public void clearCcy(String ccy) {
        ccyData.remove(ccy);
    }

    /**
     * An unknown pair id falls back to the entry stored under CcyPair.DEFAULT_CCY_PAIR, and gives
     * null if that is absent too.
     */
    public CcyPair getCcyPairData(String ccyPairId) {
        CcyPair ccyPair = ccyPairData.get(ccyPairId);
        return (ccyPair == null) ? ccyPairData.get(CcyPair.DEFAULT_CCY_PAIR) : ccyPair;
    }

    public Set<String> supportedCurrencies() {
        return ccyData.keySet();
    }

    public String toString() {
        return "RefData{" +
                "ccyData=" + ccyData +
                "ccyPairData=" + ccyPairData +
                '}';
    }

    /**
     * Needs a USD entry; rows run from the USD root for duration months, so 3 from 1 Jan 2015
     * lists 1 Jan to 31 Mar.
     */
    public String toLongString(int duration) {
        StringBuilder builder = new StringBuilder();
        for (String ccyId : supportedCurrencies()) {
            builder.append(getCcyData(ccyId));
        }

        // the USD date sets root is used as the start date
        LocalDate startDate = getCcyData("USD").getSetsRoot();
        return toLongString(startDate, startDate.plusMonths(duration), builder).toString();
    }

    private StringBuilder toLongString(LocalDate root, LocalDate endDate, StringBuilder build) {
        LocalDate day = root;
        build.append("            ");
        for (String ccyId : supportedCurrencies()) {
            build.append("\t").append(ccyId);
        }
        build.append(LS);
        while (day.compareTo(endDate) < 0) {
            build.append(DTF.print(day));
            for (String ccyId : supportedCurrencies()) {
                Ccy ccy = getCcyData(ccyId);
                // The same offset from the USD root is passed to every currency, as brokenDate
                // does with the first currency's root.
                int diff = Days.daysBetween(root, day).getDays();
                build.append("\t").append((ccy.isNonValueDate(diff)) ? "1" : "");
            }
            build.append(LS);
            day = day.plusDays(1);
        }
        return build;
    }

}
