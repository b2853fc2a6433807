// Stand-in for the report server's base of SAP result sets: a name, detail sets, and the reading
// methods through which the host reads any set.
package oz.framework.sap;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class SAPResultSet {

    private String name;
    private final List<SAPResultSet> detailResultSets = new ArrayList<SAPResultSet>();

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addDetailResultSet(SAPResultSet detail) {
        detailResultSets.add(detail);
    }

    public List<SAPResultSet> getDetailResultSets() {
        return detailResultSets;
    }

    public abstract boolean next();

    public abstract boolean first();

    public abstract String getString(int columnIndex);

    public abstract String getString(String columnLabel);

    public abstract java.sql.Date getDate(String columnLabel) throws SQLException;

    public abstract java.sql.Timestamp getTimestamp(String columnLabel) throws SQLException;

    public abstract ResultSetMetaData getMetaData();

    public abstract boolean wasNull();

    public abstract void close();
}
