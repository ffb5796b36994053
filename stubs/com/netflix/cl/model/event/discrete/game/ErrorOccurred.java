// Stand-in for the CL library's error during game play.
package com.netflix.cl.model.event.discrete.game;

import com.netflix.cl.model.ErrorDetails;
import com.netflix.cl.model.game.ErrorType;
import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONObject;

public class ErrorOccurred extends GameplayEvent {

    private final String errorSource;
    private final ErrorType errorType;
    private final ErrorDetails errorDetails;

    public ErrorOccurred(String errorSource, ErrorType errorType, ErrorDetails errorDetails, String gameSessionId) {
        super(gameSessionId);
        addContextType("game.ErrorOccurred");
        this.errorSource = errorSource;
        this.errorType = errorType;
        this.errorDetails = errorDetails;
    }

    @Override
    public JSONObject toJSONObject() {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addStringToJson(obj, "errorSource", errorSource);
        ExtCLUtils.addObjectToJson(obj, "errorType", errorType);
        ExtCLUtils.addObjectToJson(obj, "errorDetails", errorDetails);
        return obj;
    }
}
