package com.selnera;

import android.content.Context;

import com.galbenia.vangogh.bridge.crypto;

import org.json.JSONArray;
import org.json.JSONObject;

import app.parcel.StringTable;

/**
 * Holds the fields read from a probe response or from a stored copy, plus the status of the last
 * parse.
 */
public class ProbeReport {

    public String token;
    public String sessionId;
    public JSONArray rules = new JSONArray();
    public JSONArray rulesCopy = new JSONArray();
    public String config;
    public String extra;

    public Throwable error = null;
    /**
     * 0 means success. Other values set here: 10 for no response, 3 for no body, 4 for a missing
     * data object, or a code taken from the response or its body.
     */
    public int status = 0;

    public ProbeReport(){
        String defaultValue = StringTable.get(1932300441);
        token = defaultValue;
        sessionId = defaultValue;
        config = defaultValue;
        extra = defaultValue;
    }

    /**
     * Parsing also writes several preference entries. The outer catch swallows any exception and
     * leaves status at its last assigned value, which is 0 if the body fails to parse after a
     * successful response.
     */
    public ProbeReport(Context context, DisplayContextFactory response) {
        String defaultValue = StringTable.get(588787356);
        token = defaultValue;
        sessionId = defaultValue;
        config = defaultValue;
        extra = defaultValue;
        try {
            if (response == null) {
                status = 10;
                return;
            }

            status = response.status;
            error = response.error;
            // A nonzero transport code stops parsing after copying the error, so every field keeps
            // its default.
            if(status != 0){
                return;
            }

            byte[] data = null;
            try{
                // The body is decrypted only when this header exists, has at least one value, and
                // its first value differs from the given string. Any exception in the check or in
                // decryption falls back to the raw body.
                if(response.headers.containsKey(StringTable.get(74041534))
                        && !response.headers.get(StringTable.get(74041534)).isEmpty()
                        && !response.headers.get(StringTable.get(74041534)).get(0).equals(StringTable.get(1937077661))){
                    data = crypto.decryptV(response.body);
                } else {
                    data = response.body;
                }
            } catch (Throwable t){
                data = response.body;
            }
            if(data == null){
                status = 3;
                return;
            }

            // new String(byte[]) decodes with the platform default charset.
            JSONObject content = new JSONObject(new String(data));

            // A nonzero code in the body overrides status and returns before any field or
            // preference is written.
            if(content.has(crypto.convert(StringTable.get(999364513)))
                    && content.getInt(crypto.convert(StringTable.get(999364513))) != 0){
                status = content.getInt(crypto.convert(StringTable.get(999364513)));
                return;
            }

            if(!content.has(crypto.convert(StringTable.get(702347963)))){
                status = 4;
                return;
            }

            JSONObject data_json = content.getJSONObject(crypto.convert(StringTable.get(702347963)));
            if(data_json == null){
                return;
            }

            // Fields are read before the storage steps, so they stay set even when a later step
            // returns early.
            readFields((data_json));

            storeExpiry(data_json, context);

            // Stays at one day when the key is absent or its value does not parse as a float.
            float ttl = 1.0f;
            if (content.has(crypto.convert(StringTable.get(924107745)))) {
                try {
                    ttl = Float.parseFloat(content.getString(crypto.convert(StringTable.get(924107745))));
                } catch (Throwable t) {
                }
            }
            // ttl is in days; the interval is clamped to 10 minutes .. 10 days
            long interval = Math.min(Math.max((long)(ttl*86400000F), 600000L), 864000000L);
            // The stored value is an absolute time in milliseconds. For example, ttl 1.0 gives
            // 86,400,000 ms. 0.001 gives 86,400, which is raised to 600,000. 30 gives
            // 2,592,000,000, which is cut to 864,000,000. NaN casts to 0 and becomes the minimum.
            long expire = System.currentTimeMillis() + interval;
            PreferenceStore.putLong(context, StringTable.get(230652388), expire);

            // When the key is present it replaces the stored list. When it is absent the stored
            // list is removed, so no earlier list survives. A failure while removing returns and
            // skips every later store and extra.
            if(content.has(crypto.convert(StringTable.get(868534657)))){
                try{
                    PreferenceStore.putString(context, StringTable.get(939680204), content.getJSONArray(crypto.convert(StringTable.get(868534657))).toString());
                } catch (Throwable t){}
            } else{
                try{
                    if(PreferenceStore.contains(context, StringTable.get(939680204))){
                        PreferenceStore.remove(context, StringTable.get(939680204));
                    }
                } catch (Throwable t){
                    return;
                }
            }

            // Same present-replaces, absent-removes rule as the list above.
            if(content.has(crypto.convert(StringTable.get(1362440585)))){
                try{
                    PreferenceStore.putString(context, StringTable.get(1421453992), content.getJSONArray(crypto.convert(StringTable.get(1362440585))).toString());
                } catch (Throwable t){}
            } else{
                try{
                    if(PreferenceStore.contains(context, StringTable.get(1421453992))){
                        PreferenceStore.remove(context, StringTable.get(1421453992));
                    }
                } catch (Throwable t){
                    return;
                }
            }

            storeArrays(content, context);

            storeFlag(content, context);

            // If reading fails, the failure is logged and extra keeps its default.
            if(content.has(StringTable.get(246400281))){
                try{
                    extra = content.getString(StringTable.get(246400281));
                } catch (Throwable t){
                    Logger.log(t);
                }
            }

        } catch (Throwable t) {
        }
    }

    /**
     * Stores an absolute expiry in epoch seconds, unlike the millisecond value the constructor
     * writes.
     */
    private void storeExpiry(JSONObject data_json, Context context){
        try{
            long expire = 0;
            if(data_json != null){
                expire = data_json.optLong(crypto.convert(StringTable.get(788604052)), 0);
            }

            // Values are in seconds
            if(expire > 0) {
                // Shortened by three hours, but never below one day. 604,800 becomes 594,000, and
                // 7,200 becomes 86,400.
                expire = Math.max(expire - 10800L, 86400L);
            } else{
                // A missing, zero or negative value gives ten years: 3,650 days × 86,400 s.
                expire = 315360000L;
            }

            long expireTime = System.currentTimeMillis() / 1000 + expire;
            PreferenceStore.putLong(context, StringTable.get(860586342),  expireTime);
        } catch (Throwable t){
            Logger.log(t);
        }
    }

    /**
     * Mirrors three lists. An array is stored as JSON text, and an absent or non-array value
     * removes the stored entry. An exception stops the remaining lists.
     */
    private void storeArrays(JSONObject content, Context context) {
        if (content == null || context == null) {
            return;
        }

        try {
            JSONArray values;

            values = content.optJSONArray(crypto.convert(StringTable.get(396198259)));
            if (values != null) {
                PreferenceStore.putString(context, StringTable.get(2116353198), values.toString());
            } else if(PreferenceStore.contains(context, StringTable.get(2116353198))){
                PreferenceStore.remove(context, StringTable.get(2116353198));
            }

            values = content.optJSONArray(crypto.convert(StringTable.get(1066992158)));
            if (values != null) {
                PreferenceStore.putString(context, StringTable.get(2140848162), values.toString());
            } else if(PreferenceStore.contains(context, StringTable.get(2140848162))){
                PreferenceStore.remove(context, StringTable.get(2140848162));
            }

            values = content.optJSONArray(crypto.convert(StringTable.get(1272629145)));
            if (values != null) {
                PreferenceStore.putString(context, StringTable.get(895555100), values.toString());
            } else if(PreferenceStore.contains(context, StringTable.get(895555100))){
                PreferenceStore.remove(context, StringTable.get(895555100));
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    private void storeFlag(JSONObject content, Context context){
        if (content == null || context == null) {
            return;
        }

        try{
            // Defaults to true when the key is absent or not boolean-like.
            if(content.optBoolean(crypto.convert(StringTable.get(1265073973)), true)) {
                PreferenceStore.putBoolean(context, StringTable.get(1360553043), true);
            } else {
                PreferenceStore.putBoolean(context, StringTable.get(1360553043), false);
            }
        } catch (Throwable t){
            Logger.log(t);
        }
    }

    /**
     * Restores fields from the encrypted preference that saveToPreferences writes. A missing or
     * empty entry leaves the defaults.
     */
    public ProbeReport(Context context, String name) {
        String defaultValue = StringTable.get(1775343549);
        token = defaultValue;
        sessionId = defaultValue;
        config = defaultValue;
        extra = defaultValue;
        try {
            String json = PreferenceStore.getEncrypted(context, name);
            if (StringUtils.isNotEmpty(json)) {
                readFields(new JSONObject(json));
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
    }

    /**
     * Only keys that are present overwrite fields, and rules is replaced only when its key exists.
     * rulesCopy is always a new array holding the same elements. An exception part way through
     * leaves the earlier fields updated.
     */
    private void readFields(JSONObject json){
        try{
            if (json != null) {

                if (json.has(crypto.convert(StringTable.get(855322239)))) {
                    token = json.getString(crypto.convert(StringTable.get(855322239)));
                }
                if (json.has(crypto.convert(StringTable.get(1168527562)))) {
                    sessionId = json.getString(crypto.convert(StringTable.get(1168527562)));
                }
                if (json.has(crypto.convert(StringTable.get(920345509)))) {
                    config = json.getString(crypto.convert(StringTable.get(920345509)));
                }
                if (json.has(crypto.convert(StringTable.get(1718626299)))) {
                    rules = json.getJSONArray(crypto.convert(StringTable.get(1718626299)));
                }
                rulesCopy = new JSONArray();
                if(rules != null && rules.length() != 0){
                    for(int i = 0; i < rules.length(); i++){
                        rulesCopy.put(rules.get(i));
                    }
                }
            }
        } catch (Throwable t) {
        }
    }


    /**
     * Holds the token only. saveToFile writes this form, so loadFromFile can restore nothing but
     * the token.
     */
    private String toTokenJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(crypto.convert(StringTable.get(1637403327)), token);
            return json.toString();
        } catch (Throwable t) {
            return StringTable.get(1515943916);
        }
    }

    private String toSessionJson() {
        try {
            JSONObject json = new JSONObject();
            json.put(crypto.convert(StringTable.get(764502047)), token);
            json.put(crypto.convert(StringTable.get(588785064)), sessionId);
            json.put(crypto.convert(StringTable.get(1171833470)), config);
            // The rules key is left out when rules is empty.
            if (rules != null && rules.length() != 0) {
                json.put(crypto.convert(StringTable.get(1485214638)), rules);
            }
            return json.toString();
        } catch (Throwable t) {
            return StringTable.get(1871899151);
        }
    }

    public void saveToFile(Context context, String name) {
        try {
            String encode = toTokenJson();
            // Nothing is written when serialization gives an empty string.
            if (!StringUtils.isEmpty(encode)) {
                EncryptedFileStore.saveEncrypted(context, name, encode);
            }
        } catch (Throwable t){
            Logger.log(t);
        }
    }

    public void saveToPreferences(Context context, String name){
        try{
            String encode = toSessionJson();
            if (!StringUtils.isEmpty(encode)) {
                PreferenceStore.putEncrypted(context, name, encode);
            }
        } catch (Throwable t){
            Logger.log(t);
        }
    }

    /**
     * Starts from the no-argument defaults. A missing or unreadable file returns a report with
     * those defaults.
     */
    public static ProbeReport loadFromFile(Context context, String name) {
        ProbeReport report = new ProbeReport();
        try {
            String json = EncryptedFileStore.loadDecrypted(context, name);
            if (StringUtils.isNotEmpty(json)) {
                report.readFields(new JSONObject(json));
            }
        } catch (Throwable t) {
            Logger.log(t);
        }
        return report;
    }

}
