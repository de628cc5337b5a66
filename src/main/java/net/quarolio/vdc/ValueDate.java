/*
 * Holds a value date and a fixing date as day offsets from a root date, and turns each into a
 * LocalDate on first request, keeping it for later calls.
 */
package net.quarolio.vdc;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ValueDate {
    /**
     * Prints the abbreviated weekday, day of month, abbreviated month and four-digit year, for
     * toString.
     */
    private final DateTimeFormatter DTF = DateTimeFormat.forPattern("E d MMM yyyy");
    private final LocalDate root;
    private final String ccy1, ccy2, tenor;
    private final int vDate, fDate;
    private LocalDate valDate, fixDate;

    public String getCcy1() { return ccy1; }

    public String getCcy2() { return ccy2; }

    public String getTenor() { return tenor; }

    public LocalDate getVDate() {
        // Computed on the first call; later calls return the stored date.
        if (valDate == null) valDate = root.plusDays(vDate);
        return valDate;
    }

    public LocalDate getFDate() {
        if (fixDate == null) fixDate = root.plusDays(fDate);
        return fixDate;
    }

    public ValueDate(final LocalDate root, final String ccy1, final String ccy2, final String tenor, final int vDate, final int fDate) {
        this.root = root;
        this.ccy1 = ccy1;
        this.ccy2 = ccy2;
        this.tenor = tenor;
        this.vDate = vDate;
        this.fDate = fDate;
    }

    @Override
    public String toString() {
        return "ValueDate{" +
            "ccy1='" + ccy1 + '\'' +
            ", ccy2='" + ccy2 + '\'' +
            ", tenor='" + tenor + '\'' +
            ", Value Date=" + DTF.print(getVDate()) +
            ", Fixing Date=" + DTF.print(getFDate()) +
            '}';
    }
}
