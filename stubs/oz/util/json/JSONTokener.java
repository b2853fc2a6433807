// Stand-in for the report server's JSON reader, handed on to org.json: arrays and objects come
// back as this package's types.
package oz.util.json;

public class JSONTokener extends org.json.JSONTokener {

    public JSONTokener(String text) {
        super(text);
    }

    @Override
    public Object nextValue() {
        char c = nextClean();
        back();
        if (c == '[') {
            return new JSONArray(this);
        }
        if (c == '{') {
            return new JSONObject(this);
        }
        return super.nextValue();
    }
}
