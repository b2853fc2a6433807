// Stand-in for the report server's JSON array, handed on to org.json.
package oz.util.json;

public class JSONArray extends org.json.JSONArray {

    JSONArray(JSONTokener tokener) {
        super(tokener);
    }

    @Override
    public JSONObject getJSONObject(int index) {
        return (JSONObject) super.getJSONObject(index);
    }
}
