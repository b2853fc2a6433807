// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
package com.sap.conn.jco;

public class JCoStructure extends JCoRecord {

    JCoStructure(JCoMetaData metaData) {
        super(metaData);
    }
}
