// Stand-in for the CL library's achievement-store summary event: the player's stored records.
package com.netflix.cl.model.event.discrete.game;

import com.netflix.cl.model.game.AchievementDbRecord;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class SummarizeAchievementDB extends GameplayEvent {

    private final AchievementDbRecord[] records;

    public SummarizeAchievementDB(AchievementDbRecord[] records, String playerId) {
        super(playerId);
        addContextType("game.SummarizeAchievementDB");
        this.records = records;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "records", records);
        return obj;
    }
}
