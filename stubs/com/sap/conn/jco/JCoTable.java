// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// Rows and a cursor; reading or writing a field needs a current row.
package com.sap.conn.jco;

import java.util.ArrayList;
import java.util.List;

public class JCoTable extends JCoRecord {

    private final List<Object[]> rows = new ArrayList<Object[]>();
    private int row = -1;

    JCoTable(JCoMetaData metaData) {
        super(metaData);
    }

    @Override
    Object[] row() {
        if (row < 0 || row >= rows.size()) {
            throw new JCoRuntimeException("Table " + metaData.getName() + " has no current row");
        }
        return rows.get(row);
    }

    @Override
    void copyFrom(JCoRecord other) {
        rows.clear();
        for (Object[] source : ((JCoTable) other).rows) {
            rows.add(copyRow(source));
        }
        row = rows.isEmpty() ? -1 : 0;
    }

    public int getNumRows() {
        return rows.size();
    }

    public void setRow(int row) {
        this.row = row;
    }

    /** Adds an empty row and moves to it. */
    public void appendRow() {
        rows.add(newRow());
        row = rows.size() - 1;
    }
}
