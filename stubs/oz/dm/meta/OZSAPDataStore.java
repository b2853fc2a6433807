// Stand-in for the report server's SAP data store: holds the manager, its SAPConnection, and the
// alias name or the explicit connection values; keeps the result sets registered on it by name.
package oz.dm.meta;

import java.util.LinkedHashMap;
import java.util.Map;

import oz.framework.sap.SAPClientManager;
import oz.framework.sap.SAPConnection;
import oz.framework.sap.SAPResultSet;

public class OZSAPDataStore extends OZDataStore {

    private final SAPClientManager manager;
    private final SAPConnection connection;
    private final String name;
    private String client, user, password, language, host, sysno, group;
    private final Map<String, SAPResultSet> resultSets = new LinkedHashMap<String, SAPResultSet>();

    /** A store for a named alias. */
    public OZSAPDataStore(SAPClientManager manager, SAPConnection connection, String name) {
        this.manager = manager;
        this.connection = connection;
        this.name = name;
    }

    /** A store with no name, for explicit connection values; group may be null. */
    public OZSAPDataStore(SAPClientManager manager, SAPConnection connection, String client, String user,
            String password, String language, String host, String sysno, String group) {
        this(manager, connection, null);
        this.client = client;
        this.user = user;
        this.password = password;
        this.language = language;
        this.host = host;
        this.sysno = sysno;
        this.group = group;
    }

    public void init() throws Exception {
        if (group == null) {
            connection.setValue(manager, false, name, host, sysno, client, user, password, language);
        } else {
            connection.setValue(manager, false, name, host, sysno, client, user, password, language, group);
        }
    }

    public void free() {
        connection.release(name);
    }

    public SAPConnection getConnection() {
        return connection;
    }

    public void registResultSet(String name, SAPResultSet resultSet) {
        resultSets.put(name, resultSet);
    }

    public Map<String, SAPResultSet> getResultSets() {
        return resultSets;
    }
}
