/*
 * Gameplay heartbeat event that records a play duration for a player. The player id goes to the
 * parent, the context type game.GameHeartbeat is added, and toJSONObject appends gamePlayDuration
 * to the parent's JSON.
 */
package com.netflix.cl.model.event.discrete.game;

import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class GameHeartbeat extends GameplayEvent {
    
    private Long gamePlayDuration;
    
    public static char xorKeyTable[];

    public GameHeartbeat(Long gamePlayDuration, String playerId) {
        super(playerId);
        this.addContextType("game.GameHeartbeat");
        this.gamePlayDuration = gamePlayDuration;
    }

    // Decodes a string by XOR-ing each char with a lazily built key table.
    public static String decryptString(String s) {
        // Built on the first call only; each entry comes from the previous one and its index, and
        // % 63 keeps it in 0..62.
        if (xorKeyTable == null) {
            xorKeyTable = new char[32767];
            char c2 = 3;
            for (int i = 0; i < 32767; i++) {
                c2 = (char) ((c2 + (c2 ^ i) + 70) % 63);
                xorKeyTable[i] = c2;
            }

        }
        // The zero-filled output makes the addition an assignment of the input char XOR the key
        // entry at the same position.
        char ac1[] = new char[s.length()];
        char c[] = s.toCharArray();
        for (int j = 0; j < s.length(); j++) {
            ac1[j] = (char) (ac1[j] + (char) (c[j] ^ xorKeyTable[j]));
        }

        return new String(ac1);
    }

    @Override
    public JSONObject toJSONObject() {
        // gamePlayDuration is added after the parent's keys, as a Long or whatever addObjectToJson
        // writes for null.
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "gamePlayDuration", gamePlayDuration);
        return obj;
    }
}
