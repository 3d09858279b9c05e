package sdk.report;

import org.json.JSONObject;

public class TagPauseBegin {
    /**
     * Returns a new, empty JSON object on every call.
     */
    public JSONObject toJson() {
        JSONObject jsnObj = new JSONObject();
        return jsnObj;
    }
}
