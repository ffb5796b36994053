/*
 * Context that carries one engagement type under the context type game.EngagementState and adds it
 * to the parent's JSON as engagementType. A static decryptString helper XORs each input char with
 * a key table built lazily on first use.
 */
package com.netflix.cl.model.context.game;

import com.netflix.cl.model.Exclusive;
import com.netflix.cl.model.context.CLContext;
import com.netflix.cl.model.game.EngagementType;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EngagementState extends CLContext implements Exclusive {
    
    private EngagementType engagementType;
    
    public static char xorKeyTable[];

    /**
     * Registers the fixed context type before storing the field.
     */
    public EngagementState(EngagementType engagementType) {
        addContextType("game.EngagementState");
        this.engagementType = engagementType;
    }

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // Null until the first call; then 0x7fff entries are filled in order, each from the
        // previous entry and its index, with % 0x3f keeping every entry in 0..62.
        if (xorKeyTable == null) {
            xorKeyTable = new char[0x7fff];
            char c2 = 3;
            for (int i = 0; i < 0x7fff; i++) {
                c2 = (char) ((c2 + (c2 ^ i) + 29) % 0x3f);
                xorKeyTable[i] = c2;
            }

        }
        // Output chars start at zero, so adding the XOR result is plain assignment; the key is
        // indexed by position, so input positions must stay below 0x7fff.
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
        // The parent's fields are written first, then engagementType is added to the same object.
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "engagementType", engagementType);
        return obj;
    }
}
