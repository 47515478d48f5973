/*
 * Holds the status and per-phase timings of one HttpClient exchange, filled in field by field as
 * execute runs, and renders them as JSON or a single text line. All times come from
 * System.currentTimeMillis: startTimeMillis and endTimeMillis are absolute instants, while the
 * other time fields are durations in milliseconds.
 */
package http;

import format.StringBuilderUtils;

import org.json.JSONObject;

import app.parcel.StringTable;

public final class Metrics {
    public long connectTimeMillis;
    public long downloadTimeMillis;
    public long endTimeMillis;
    public int responseCode;
    public long startTimeMillis;
    public long totalTimeMillis;

    public long readTimeMillis;
    public String responseMessage;
    public long headersTimeMillis;
    public long writeTimeMillis;
    public int attempts;

    /**
     * Keys come from StringTable in a fixed order, and the second key always holds 0. A null
     * responseMessage removes that key instead of storing null, and any exception is printed and
     * the object built so far is returned.
     */
    public final JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put(StringTable.lookup(1143625082), startTimeMillis);
            jSONObject.put(StringTable.lookup(1065949951), 0L);
            jSONObject.put(StringTable.lookup(982012569), responseCode);
            jSONObject.put(StringTable.lookup(1485867085), responseMessage);
            jSONObject.put(StringTable.lookup(1239901692), connectTimeMillis);
            jSONObject.put(StringTable.lookup(1009287639), headersTimeMillis);
            jSONObject.put(StringTable.lookup(1516358637), writeTimeMillis);
            jSONObject.put(StringTable.lookup(2122702073), readTimeMillis);
            jSONObject.put(StringTable.lookup(428303527), downloadTimeMillis);
            jSONObject.put(StringTable.lookup(509218000), endTimeMillis);
            jSONObject.put(StringTable.lookup(1925231074), attempts);
            jSONObject.put(StringTable.lookup(1414946975), totalTimeMillis);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return jSONObject;
    }

    @Override
    public final String toString() {
        // Appends each field after a fixed label in the same order as toJson, minus the constant 0
        // entry; a null responseMessage prints as "null", and the final value and suffix are added
        // by StringBuilderUtils.
        StringBuilder stringbuilder = new StringBuilder(StringTable.lookup(190252206))
                .append(startTimeMillis).append(StringTable.lookup(1618374459)).append(responseCode)
                .append(StringTable.lookup(855838558)).append(responseMessage).append(StringTable.lookup(1883982700)).
                append(connectTimeMillis).append(StringTable.lookup(141769251)).append(headersTimeMillis).
                append(StringTable.lookup(1227710418)).append(writeTimeMillis).append(StringTable.lookup(913280936))
                .append(readTimeMillis).append(StringTable.lookup(1857653532)).
                append(downloadTimeMillis).append(StringTable.lookup(1846748095)).
                append(endTimeMillis).append(StringTable.lookup(2005489519)).
                append(attempts).append(StringTable.lookup(1370886697));
        return StringBuilderUtils.appendAndToString(stringbuilder, totalTimeMillis, StringTable.lookup(2010073151));
    }

}
