// Stand-in for the CL library's summary of a series of samples (minimum, maximum, sum of squares
// when kept, count, sum).
package com.netflix.cl.model;

import com.netflix.cl.util.ExtCLUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryStatistics extends Data {

    private final Double min;
    private final Double max;
    private final Double sumOfSquares;
    private final Long count;
    private final Double sum;

    public SummaryStatistics(Double min, Double max, Double sumOfSquares, Long count, Double sum) {
        this.min = min;
        this.max = max;
        this.sumOfSquares = sumOfSquares;
        this.count = count;
        this.sum = sum;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject obj = super.toJSONObject();
        ExtCLUtils.addObjectToJson(obj, "min", min);
        ExtCLUtils.addObjectToJson(obj, "max", max);
        ExtCLUtils.addObjectToJson(obj, "sumOfSquares", sumOfSquares);
        ExtCLUtils.addObjectToJson(obj, "count", count);
        ExtCLUtils.addObjectToJson(obj, "sum", sum);
        return obj;
    }
}
