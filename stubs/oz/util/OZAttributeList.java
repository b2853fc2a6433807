// Stand-in for the report server's attribute list: ordered key/value pairs, readable and writable
// on the admin streams.
package oz.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;

public class OZAttributeList {

    private final List<String> keys = new ArrayList<String>();
    private final List<String> values = new ArrayList<String>();

    /** Replaces the value of a key already present, keeping its place; else appends the pair. */
    public void put(String key, String value) {
        int index = keys.indexOf(key);
        if (index < 0) {
            keys.add(key);
            values.add(value);
        } else {
            values.set(index, value);
        }
    }

    public String get(String key) {
        int index = keys.indexOf(key);
        return index < 0 ? null : values.get(index);
    }

    public String getKey(int index) {
        return keys.get(index);
    }

    public String getValue(int index) {
        return values.get(index);
    }

    public int length() {
        return keys.size();
    }

    public void write(OZDataOutputStream out) throws IOException {
        out.writeInt(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            out.writeUTF(keys.get(i));
            out.writeUTF(values.get(i));
        }
    }

    public void read(OZDataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            put(in.readUTF(), in.readUTF());
        }
    }
}
