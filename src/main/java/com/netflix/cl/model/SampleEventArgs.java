/*
 * Holds one sample event's arguments (app state, histograms, stats, samples, navigation level,
 * trace status and a free-form data object) and turns them into a JSONObject built on top of the
 * parent's output. Named fields become top-level keys through ExtCLUtils helpers. The data object
 * and every additionalProperties entry are instead gathered into a nested debug object, which is
 * written as a string. A static decryptString helper XORs each char of its input with a key table
 * that is built once and then shared by every later call.
 */
package com.netflix.cl.model;

import com.netflix.cl.util.ExtCLUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleEventArgs extends Data {
    
    private NetlixAppState appState;

    private JSONObject histograms;
    
    private String statusMsg;
    
    private JSONObject stats;
    
    private Boolean cached;
    
    private JSONObject samples;
    
    private AppView navigationLevel;
    
    private NetflixTraceStatus status;
    
    private JSONObject data;

    /**
     * Each entry is copied into the debug object by toJSONObject, after data, keyed by its map
     * key.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * Stores each argument as given; data may be null, in which case toJSONObject leaves it out of
     * debug.
     */
    public SampleEventArgs(NetlixAppState appState, JSONObject histograms, String statusMsg, JSONObject stats,
            Boolean cached, JSONObject samples, AppView navigationLevel, NetflixTraceStatus status, JSONObject data) {
        this.appState = appState;
        this.histograms = histograms;
        this.statusMsg = statusMsg;
        this.stats = stats;
        this.cached = cached;
        this.samples = samples;
        this.navigationLevel = navigationLevel;
        this.status = status;
        this.data = data;
    }

    /**
     * Stays null until the first decryptString call fills it, then is reused by every later call.
     */
    public static char xorKeyTable[];

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // Each entry is derived from the previous one and its index, so the table must be filled
        // in order from the fixed start of 3; % 63 keeps every entry in 0..62, so the XOR only
        // ever changes the low six bits of a char.
        if (xorKeyTable == null) {
            xorKeyTable = new char[32767];
            char c2 = 3;
            for (int i = 0; i < 32767; i++) {
                c2 = (char) ((c2 + (c2 ^ i) + 53) % 63);
                xorKeyTable[i] = c2;
            }

        }
        // ac1 starts zero-filled, so adding to it is the same as assigning the XOR result. Because
        // XOR undoes itself, passing a string through twice returns it unchanged. The char index
        // also indexes the key table, so positions must stay below 32767.
        char ac1[] = new char[s.length()];
        char c[] = s.toCharArray();
        for (int j = 0; j < s.length(); j++) {
            ac1[j] = (char) (ac1[j] + (char) (c[j] ^ xorKeyTable[j]));
        }

        return new String(ac1);
    }

    /**
     * Returns a JSONObject representation of this Data.
     * 
     * @return The JSONObject representation of this Data.
     * @throws JSONException
     */
    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "appState", appState);
        ExtCLUtils.addJsonToJson(obj, "histograms", histograms);
        ExtCLUtils.addStringToJson(obj, "statusMsg", statusMsg);
        ExtCLUtils.addJsonToJson(obj, "stats", stats);
        ExtCLUtils.addObjectToJson(obj, "cached", cached);
        ExtCLUtils.addJsonToJson(obj, "samples", samples);
        ExtCLUtils.addObjectToJson(obj, "navigationLevel", navigationLevel);
        ExtCLUtils.addObjectToJson(obj, "status", status);
        // Debug values go into their own object rather than onto obj.
        JSONObject debugJson = new JSONObject();
        if(data != null) {
            debugJson.put("data", data);
        }
        // Extra properties are added after data, so an entry keyed "data" goes into the same debug
        // object after the data field has been set.
        Iterator<Entry<String, Object>> debugItr = additionalProperties.entrySet().iterator();
        while(debugItr.hasNext()) {
            Entry<String, Object> nextDebugProperty = debugItr.next();
            ExtCLUtils.addObjectToJson(debugJson, nextDebugProperty.getKey(), nextDebugProperty.getValue());
        }
        // Stored as the string form of debug, so readers get JSON text rather than a nested
        // object; with no data and no extras the value is "{}".
        obj.put("debug", debugJson.toString());
        return obj;
    }
}
