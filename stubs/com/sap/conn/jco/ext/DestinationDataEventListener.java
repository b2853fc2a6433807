// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// Handed to a provider that supports events: a destination that it reports updated or deleted is
// read again on its next use.
package com.sap.conn.jco.ext;

import com.sap.conn.jco.JCoDestinationManager;

public class DestinationDataEventListener {

    public void updated(String destinationName) {
        JCoDestinationManager.forget(destinationName);
    }

    public void deleted(String destinationName) {
        JCoDestinationManager.forget(destinationName);
    }
}
