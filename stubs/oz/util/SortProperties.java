// Stand-in for the report server's sorted properties: java.util.Properties file syntax, with the
// keys listed in sorted order.
package oz.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

public class SortProperties {

    private final Properties properties = new Properties();

    public void load(InputStream in) throws IOException {
        properties.load(in);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    public Vector propertyNames() {
        return new Vector<String>(new TreeSet<String>(properties.stringPropertyNames()));
    }
}
