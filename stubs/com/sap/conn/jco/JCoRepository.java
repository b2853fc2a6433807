// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
package com.sap.conn.jco;

public class JCoRepository {

    /** The SAP system's module of that name, or null. */
    public JCoFunctionTemplate getFunctionTemplate(String name) {
        return SapSystem.getFunctionTemplate(name);
    }
}
