package net.quarolio.vdc.refdata;

import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Each row needs nine columns: ccy, spotDays, tz, stdDayRoll, preRestDayRoll, stdOnCutoff,
 * preRestDayOnCutoff, fixingDays, treatDollarHolidaysAsOwn.
 */
public class CcyDataReader {
    /**
     * Reads a CSV file containing the basic data of currencies required for value date calculations.
     *
     * @param filename of the currency data file
     * @return a Map of currency id to the basic data of that currency
     * @throws IOException on trouble reading the file
     */
    static Map<String , CcyBasicData> readCsvCcyData(String filename) throws IOException {
        Map<String, CcyBasicData> data = new HashMap<>();
        FileReader fileReader = new FileReader(filename);
        constructCcyBasicDataMap(data, fileReader);
        return data;
    }

    public static void constructCcyBasicDataMap(Map<String, CcyBasicData> data, Reader reader) throws IOException {
        CSVReader in = new CSVReader(reader);

        String[] nextLine;
        // No header is skipped, so a header row throws NumberFormatException. Fewer than nine
        // fields throw ArrayIndexOutOfBoundsException.
        while ((nextLine = in.readNext()) != null) {
            String ccy = nextLine[0];
            int spotDays = Integer.parseInt(nextLine[1]);
            String tz = nextLine[2];
            int stdDayRoll = Integer.parseInt(nextLine[3]);
            int preRestDayRoll = Integer.parseInt(nextLine[4]);
            int stdOnCutoff = Integer.parseInt(nextLine[5]);
            int preRestDayOnCutoff = Integer.parseInt(nextLine[6]);
            int fixingDays = Integer.parseInt(nextLine[7]);
            // Any text but "true", in any case, gives false.
            boolean treatDollarHolidaysAsOwn = Boolean.parseBoolean(nextLine[8]);

            CcyBasicData ccyBasicData = new CcyBasicData(ccy, spotDays, tz, stdDayRoll, preRestDayRoll, stdOnCutoff, preRestDayOnCutoff, fixingDays, treatDollarHolidaysAsOwn);
            // A later row for the same currency replaces the earlier one.
            data.put(ccy, ccyBasicData);
        }
        in.close();
    }
}
