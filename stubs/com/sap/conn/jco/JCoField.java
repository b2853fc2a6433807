// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// One field of a record, read at the record's current row.
package com.sap.conn.jco;

public class JCoField {

    private final JCoRecord record;
    private final int index;

    JCoField(JCoRecord record, int index) {
        this.record = record;
        this.index = index;
    }

    public String getName() {
        return record.metaData.getName(index);
    }

    public int getType() {
        return record.metaData.getType(index);
    }

    public String getTypeAsString() {
        return record.metaData.getTypeAsString(index);
    }

    public boolean isTable() {
        return getType() == JCoMetaData.TYPE_TABLE;
    }

    public boolean isStructure() {
        return getType() == JCoMetaData.TYPE_STRUCTURE;
    }

    public String getString() {
        return record.getString(index);
    }

    public JCoTable getTable() {
        return (JCoTable) record.row()[index];
    }

    public JCoStructure getStructure() {
        return (JCoStructure) record.row()[index];
    }
}
