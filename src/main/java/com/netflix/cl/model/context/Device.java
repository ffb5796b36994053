package com.netflix.cl.model.context;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Device extends CLContext implements Exclusive {
    
    private String model;
    
    public static char xorKeyTable[];

    /**
     * The model is not checked, so null is accepted and handed to ExtCLUtils unchanged when
     * serialized.
     */
    public Device(String model) {
        this.addContextType("Device");
        this.model = model;
    }

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // The table is built once, on the first call. Its additive constant differs from the other
        // classes, so the same input decodes differently here. Input longer than 32767 chars
        // throws.
        if (xorKeyTable == null) {
            xorKeyTable = new char[32767];
            char c2 = 3;
            for (int i = 0; i < 32767; i++) {
                c2 = (char) ((c2 + (c2 ^ i) + 46) % 63);
                xorKeyTable[i] = c2;
            }

        }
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
        ExtCLUtils.addStringToJson(obj, "model", model);
        return obj;
    }
}
