// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// Keeps one destination per name, read from the registered provider, until the provider reports
// that name updated or deleted.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

public class JCoDestinationManager {

    private static final Map<String, JCoDestination> destinations = new HashMap<String, JCoDestination>();

    public static synchronized JCoDestination getDestination(String name) throws JCoException {
        DestinationDataProvider provider = Environment.getDestinationDataProvider();
        if (provider == null) {
            throw new JCoException("No destination data provider is registered");
        }
        JCoDestination destination = destinations.get(name);
        if (destination == null) {
            Properties properties = provider.getDestinationProperties(name);
            if (properties == null) {
                throw new JCoException("Destination " + name + " does not exist");
            }
            destination = new JCoDestination(name, properties);
            destinations.put(name, destination);
        }
        return destination;
    }

    /** Forgets the destination of that name; called by the provider's event listener. */
    public static synchronized void forget(String name) {
        destinations.remove(name);
    }
}
