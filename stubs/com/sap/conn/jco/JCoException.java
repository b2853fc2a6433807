// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
package com.sap.conn.jco;

public class JCoException extends Exception {

    JCoException(String message) {
        super(message);
    }
}
