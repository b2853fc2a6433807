// Stand-in for the report server's JSON object, handed on to org.json; getString gives the text
// of any value, numbers included.
package oz.util.json;

public class JSONObject extends org.json.JSONObject {

    JSONObject(JSONTokener tokener) {
        super(tokener);
    }

    @Override
    public String getString(String key) {
        return get(key).toString();
    }
}
