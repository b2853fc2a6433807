// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// The connections of a destination: each open stateful context holds one pooled connection.
package com.sap.conn.jco.monitor;

public class JCoDestinationMonitor {

    private final int usedConnectionCount;

    public JCoDestinationMonitor(int usedConnectionCount) {
        this.usedConnectionCount = usedConnectionCount;
    }

    public int getUsedConnectionCount() {
        return usedConnectionCount;
    }

    public int getPooledConnectionCount() {
        return usedConnectionCount;
    }
}
