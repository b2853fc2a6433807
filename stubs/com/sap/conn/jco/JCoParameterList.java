// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
package com.sap.conn.jco;

public class JCoParameterList extends JCoRecord {

    JCoParameterList(JCoMetaData metaData) {
        super(metaData);
    }
}
