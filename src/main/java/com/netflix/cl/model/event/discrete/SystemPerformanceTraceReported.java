/*
 * Performance trace event built from a details object plus start and end times, which it passes
 * straight to its parent before adding the context type SystemPerformanceTraceReported. Its JSON
 * output is exactly the parent's.
 */
package com.netflix.cl.model.event.discrete;

import org.json.JSONObject;

public class SystemPerformanceTraceReported extends PerformanceTraceReported {
    
    public static char xorKeyTable[];

    public SystemPerformanceTraceReported(JSONObject details, Long start_time, Long end_time) {
        super(details, start_time, end_time);
        this.addContextType("SystemPerformanceTraceReported");
    }

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // Filled once, in order, from a start of 3, with % 63 keeping entries in 0..62; output
        // starts zero-filled, so each char becomes the input char XOR the key at the same index,
        // below 32767.
        if (xorKeyTable == null) {
            xorKeyTable = new char[32767];
            char c = 3;
            for (int i = 0; i < 32767; i++) {
                c = (char) ((c + (c ^ i) + 107) % 63);
                xorKeyTable[i] = c;
            }

        }
        char ac[] = new char[s.length()];
        char ac1[] = s.toCharArray();
        for (int j = 0; j < s.length(); j++) {
            ac[j] = (char) (ac[j] + (ac1[j] ^ xorKeyTable[j]));
        }

        return new String(ac);
    }

    @Override
    public JSONObject toJSONObject() {
        return super.toJSONObject();
    }
}
