// Stand-in for the report server's data module: maps a name to a data store.
package oz.dm.meta;

import java.util.HashMap;
import java.util.Map;

public class OZDataModule {

    private final Map<String, OZDataStore> dataStores = new HashMap<String, OZDataStore>();

    public void addDataStore(String name, OZDataStore dataStore) {
        dataStores.put(name, dataStore);
    }

    public OZDataStore getDataStore(String name) {
        return dataStores.get(name);
    }
}
