// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// Stateful contexts, counted on their destination.
package com.sap.conn.jco;

public class JCoContext {

    public static synchronized void begin(JCoDestination destination) {
        destination.contexts++;
    }

    public static synchronized void end(JCoDestination destination) {
        destination.contexts--;
    }
}
