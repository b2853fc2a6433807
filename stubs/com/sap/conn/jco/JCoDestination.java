// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// A destination: its name and the properties that the provider gave for it.
package com.sap.conn.jco;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

import com.sap.conn.jco.monitor.JCoDestinationMonitor;

public class JCoDestination {

    private final String name;
    private final Properties properties;
    int contexts;

    JCoDestination(String name, Properties properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getDestinationName() {
        return name;
    }

    public int getPoolCapacity() {
        return Integer.parseInt(properties.getProperty("jco.destination.pool_capacity", "0"));
    }

    public int getPeakLimit() {
        return Integer.parseInt(properties.getProperty("jco.destination.peak_limit", "0"));
    }

    public String getApplicationServerHost() {
        return properties.getProperty("jco.client.ashost");
    }

    public String getMessageServerHost() {
        return properties.getProperty("jco.client.mshost");
    }

    /** The host that the SAP system is reached on: the application server, else the message server, else the gateway. */
    private String host() {
        String host = getApplicationServerHost();
        if (host == null) {
            host = getMessageServerHost();
        }
        return host != null ? host : properties.getProperty("jco.client.gwhost");
    }

    public String getAttributes() {
        return "destination=" + name + ", host=" + host() + ", client=" + properties.getProperty("jco.client.client")
                + ", user=" + properties.getProperty("jco.client.user");
    }

    public JCoDestinationMonitor getMonitor() {
        return new JCoDestinationMonitor(contexts);
    }

    public JCoRepository getRepository() {
        return new JCoRepository();
    }

    /** The SAP system answers when the destination's host resolves on this machine. */
    public void ping() throws JCoException {
        String host = host();
        if (host == null || host.isEmpty()) {
            throw new JCoException("Destination " + name + " names no host");
        }
        try {
            InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            throw new JCoException("Destination " + name + ": host " + host + " is unknown");
        }
    }
}
