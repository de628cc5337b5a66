/*
 * Holds a pair id made by joining the two codes, e.g. EUR and USD give EURUSD, and a flag for the
 * dollar convention.
 */
package net.quarolio.vdc;

public class CcyPair {
    public final static String DEFAULT_CCY_PAIR = "ALLALL";
    private final String id;
    private final boolean usdConvention;

    public CcyPair(final String ccy1, final String ccy2, final boolean usdConvention) {
        this.id = ccy1 + ccy2;
        this.usdConvention = usdConvention;
    }

    public String getId() { return id; }

    public boolean isUsdConvention() { return usdConvention; }

    @Override
    public String toString() {
        return "CcyPair{" +
            "id='" + id + '\'' +
            ", usdConvention=" + usdConvention +
            '}';
    }
}
