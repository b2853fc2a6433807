// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// Holds the one registered destination data provider.
package com.sap.conn.jco.ext;

public class Environment {

    private static DestinationDataProvider provider;

    public static synchronized void registerDestinationDataProvider(DestinationDataProvider dataProvider) {
        if (provider != null) {
            throw new IllegalStateException("A DestinationDataProvider is already registered");
        }
        provider = dataProvider;
        if (dataProvider.supportsEvents()) {
            dataProvider.setDestinationDataEventListener(new DestinationDataEventListener());
        }
    }

    public static synchronized void unregisterDestinationDataProvider(DestinationDataProvider dataProvider) {
        if (provider != dataProvider) {
            throw new IllegalStateException("This DestinationDataProvider is not registered");
        }
        provider = null;
    }

    /** The registered provider, or null; read by JCoDestinationManager. */
    public static synchronized DestinationDataProvider getDestinationDataProvider() {
        return provider;
    }
}
