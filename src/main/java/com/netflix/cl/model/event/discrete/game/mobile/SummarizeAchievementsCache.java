/*
 * Achievement summary event that hands its records and player id to the parent and only adds the
 * context type game.mobile.SummarizeAchievementsCache. Its JSON output is the parent's unchanged,
 * and a static decryptString helper XORs chars with a lazily built key table.
 */
package com.netflix.cl.model.event.discrete.game.mobile;

import com.netflix.cl.model.event.discrete.game.SummarizeAchievementDB;
import com.netflix.cl.model.game.AchievementDbRecord;

import org.json.JSONObject;

public class SummarizeAchievementsCache extends SummarizeAchievementDB {
    
    public static char xorKeyTable[];

    public SummarizeAchievementsCache(AchievementDbRecord[] records, String playerId) {
        super(records, playerId);
        this.addContextType("game.mobile.SummarizeAchievementsCache");
    }

    /**
     * Adds no keys of its own, so the output depends entirely on the parent.
     */
    @Override
    public JSONObject toJSONObject() {
        return super.toJSONObject();
    }

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // Null until the first call; 0x7fff entries are then filled in order, each from the
        // previous one, and % 0x3f keeps them in 0..62.
        if (xorKeyTable == null) {
            xorKeyTable = new char[0x7fff];
            char c2 = 3;
            for (int i = 0; i < 0x7fff; i++) {
                c2 = (char) ((c2 + (c2 ^ i) + 89) % 0x3f);
                xorKeyTable[i] = c2;
            }

        }
        // Each output char is the input char XOR the key at its index; input positions must stay
        // below 0x7fff.
        char ac1[] = new char[s.length()];
        char c[] = s.toCharArray();
        for (int j = 0; j < s.length(); j++) {
            ac1[j] = (char) (ac1[j] + (char) (c[j] ^ xorKeyTable[j]));
        }

        return new String(ac1);
    }
}
