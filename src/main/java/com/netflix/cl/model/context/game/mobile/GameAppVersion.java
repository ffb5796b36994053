/*
 * Context that records an app version and a build version under the context type
 * game.mobile.GameAppVersion and writes both as strings onto the parent's JSON. A static
 * decryptString helper XORs each input char with a lazily built key table.
 */
package com.netflix.cl.model.context.game.mobile;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAppVersion extends CLContext implements Exclusive {
    
    private String appVersion;
    private String buildVersion;
    
    public static char xorKeyTable[];

    /**
     * Either version may be any string; the constructor stores both unchanged after registering
     * the context type.
     */
    public GameAppVersion(String appVersion, String buildVersion) {
        addContextType("game.mobile.GameAppVersion");
        this.appVersion = appVersion;
        this.buildVersion = buildVersion;
    }

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // Filled once, in order, since each entry depends on the one before it; % 0x3f limits
        // entries to 0..62, so only the low six bits of each char change.
        if (xorKeyTable == null) {
            xorKeyTable = new char[0x7fff];
            char c2 = 3;
            for (int i = 0; i < 0x7fff; i++) {
                c2 = (char) ((c2 + (c2 ^ i) + 13) % 0x3f);
                xorKeyTable[i] = c2;
            }

        }
        // Each output char is the input char XOR the key entry at the same index; applying this
        // twice restores the input, and positions must stay below 0x7fff.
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
        // appVersion and buildVersion are added after the parent's keys, on the same object.
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "appVersion", appVersion);
        ExtCLUtils.addStringToJson(obj, "buildVersion", buildVersion);
        return obj;
    }
}
