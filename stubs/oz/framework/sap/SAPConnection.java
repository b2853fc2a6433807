// Stand-in for the report server's base of SAP connections: what the data store calls.
package oz.framework.sap;

public abstract class SAPConnection {

    public abstract void setValue(SAPClientManager sapclientmanager, boolean isUseOoe, String name, String host,
            String sysno, String client, String user, String password, String lang) throws Exception;

    public abstract void setValue(SAPClientManager sapclientmanager, boolean isUseOoe, String name, String host,
            String sysno, String client, String user, String password, String lang, String group) throws Exception;

    public abstract void release(String name);
}
