// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
package com.sap.conn.jco;

public class JCoRuntimeException extends RuntimeException {

    JCoRuntimeException(String message) {
        super(message);
    }
}
