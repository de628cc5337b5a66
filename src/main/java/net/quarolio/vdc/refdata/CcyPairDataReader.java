package net.quarolio.vdc.refdata;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.quarolio.vdc.CcyPair;

/**
 * Pair settings that are not held on the currency itself.
 */
public class CcyPairDataReader {

    /**
     * Reads a simple of file containing details of currency pairs where the details are not held on the currency.
     * Details consist of
     * <ul>
     * <li>Currency ID of the left hand side currency in the pair</li>
     * <li>Currency ID of the right hand side currency in the pair</li>
     * <li>Whether this pair follows USD convention. (Default value date must be a dollar value date)</li>
     * </ul>
     *
     * @param filename name of file to read
     * @return map of Ccy pair and the pair data
     * @throws IOException - when a problem arises reading the file
     */
    static Map<String, CcyPair> readCsvCcyPairData(String filename) throws IOException {
        Map<String, CcyPair> data = new HashMap<>();
        FileReader reader = new FileReader(filename);
        constructCcyPairDataMap(data, reader);
        return data;
    }

    public static void constructCcyPairDataMap(Map<String, CcyPair> data, Reader reader) throws IOException {
        CSVReader in = new CSVReader(reader);

        String[] nextLine;
        // Each row has three columns: ccy1, ccy2 and usdConvention. Only "true", in any case, sets
        // the convention.
        while ((nextLine = in.readNext()) != null) {
            String ccy1 = nextLine[0];
            String ccy2 = nextLine[1];
            boolean usdConvention = Boolean.parseBoolean(nextLine[2]);

            CcyPair ccyPair = new CcyPair(ccy1, ccy2, usdConvention);
            // Stored under getId(). Lookups join the two ids, so the id must have that form to be
            // found. Duplicates replace earlier rows.
            data.put(ccyPair.getId(), ccyPair);
        }
        in.close();
    }
}
