// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
package com.sap.conn.jco;

public class JCoFieldIterator {

    private final JCoRecord record;
    private int next;

    JCoFieldIterator(JCoRecord record) {
        this.record = record;
    }

    public boolean hasNextField() {
        return next < record.getFieldCount();
    }

    public JCoField nextField() {
        return new JCoField(record, next++);
    }
}
