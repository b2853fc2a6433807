/*
 * Runs an SAP remote function through JCo and turns its outputs into in-memory result sets.
 * getResultSet looks up the function by name and fills import and table parameters from {name,
 * value} string pairs, with JSON arrays for tables and structures. It then executes the function
 * on the data store's connection and registers each table parameter, each export structure except
 * RETURN, and the remaining export fields as named result sets on the data store. The private
 * builders convert tables and structures recursively, attaching inner tables and structures as
 * detail result sets. The caller gets back only the set whose registered name equals the requested
 * one.
 */
package oz.sap.jco;

import com.forcs.log4oz.OZLog;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import oz.dm.meta.OZSAPDataStore;
import oz.framework.log.OZLogManager;
import oz.framework.sap.SAPJCO;
import oz.framework.sap.SAPResultSet;
import oz.util.json.JSONArray;
import oz.util.json.JSONObject;
import oz.util.json.JSONTokener;
import oz.version.OZSERVERFRAMEWORKVER;

/**
 ***********************************************
 * OZSAPJCO
 * <p/>
 * SAP JCO Client
 ***********************************************
 */
public class OZSAPJCO extends SAPJCO {
    /** logger */
    private static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SAPClientManager");

    /**
     * Overload with no table-parameter input: it passes an empty array, so the loop over table
     * inputs never runs.
     */
    public SAPResultSet getResultSet(OZSAPDataStore dataStore, String resultSetName, String functionName, String[][] importparams, String query_header, String mapname)
            throws Throwable {

        return getResultSet(dataStore, resultSetName, functionName, importparams, new String[0][0],query_header, mapname);
    }


    /**
     * Each row of importparams and table_input_params is a {name, value} pair, and rows with a
     * null or empty name are skipped. Result sets are registered as "function:field", so table
     * ITEMS of a call with Z_READ becomes "Z_READ:ITEMS". The set whose name matches resultSetName
     * is returned. Input errors are logged with the offending value and rethrown.
     */
    public SAPResultSet getResultSet(OZSAPDataStore dataStore, String resultSetName, String functionName , String[][] importparams, String[][] table_input_params, String query_header, String mapname)
            throws Throwable {
        // Timing starts before the function lookup, so the logged duration covers lookup, input
        // filling and execution together.
        long start = System.currentTimeMillis();
        OZSAPResultSet ozSAPResultSet = null;
        JCoFunction func = createFunction(dataStore, functionName);
        String strFieldName;

        JCoStructure structure;
        JCoTable table_i;

        for (int i = 0; i < importparams.length; i++) {
            if (importparams[i][0] == null || importparams[i][0].length() == 0) {
                continue;
            }

            // Every import field is scanned for each pair. The kind of the field with the matching
            // name (table, structure or scalar) decides how the value string is applied.
            JCoFieldIterator fieldIterator = func.getImportParameterList().getFieldIterator();
            while (fieldIterator.hasNextField()) {
                JCoField field = fieldIterator.nextField();
                if (field.isTable() && importparams[i][0].equals(field.getName())) {
                    try {

                        // A null or empty value leaves the import table untouched. Otherwise the
                        // value must be a JSON array of objects: each object appends one row, and
                        // its keys name the columns, set with string values.
                        if (importparams[i][1] != null && !"".equals(importparams[i][1])) {
                            table_i = func.getImportParameterList().getTable(importparams[i][0]);
                            JSONArray table_i_row_array = (JSONArray) new JSONTokener(importparams[i][1]).nextValue();
                            JSONObject json_row;
                            int table_i_row_count = table_i_row_array.length();

                            for (int t_row = 0; t_row < table_i_row_count; t_row++) {

                                // appendRow leaves the row pointer on the new row, so the setValue
                                // calls below fill that row.
                                table_i.appendRow();
                                json_row = table_i_row_array.getJSONObject(t_row);

                                for (Iterator iterator = json_row.keys(); iterator.hasNext(); ) {
                                    String key = (String) iterator.next();
                                    table_i.setValue(key, json_row.getString(key));
                                }
                            }

                            func.getImportParameterList().setValue(field.getName(), table_i);
                        }
                    } catch (Exception e) {
                        cat.error("SAP Table Type input parameter error : " + importparams[i][1], e);
                        throw e;
                    }
                } else if (field.isStructure() && importparams[i][0].equals(field.getName())) {

                    try {

                        if (importparams[i][1] != null && !"".equals(importparams[i][1])) {
                            structure = func.getImportParameterList().getStructure(importparams[i][0]);
                            // Structures take the same JSON array form, but every object writes
                            // into the one structure, so for a repeated key the last object wins:
                            // [{"A":"1"},{"A":"2"}] leaves A as "2".
                            JSONArray structure_row_array = (JSONArray) new JSONTokener(importparams[i][1]).nextValue();
                            JSONObject json_row;
                            int structure_count = structure_row_array.length();

                            for (int t_row = 0; t_row < structure_count; t_row++) {
                                json_row = structure_row_array.getJSONObject(t_row);

                                for (Iterator iterator = json_row.keys(); iterator.hasNext(); ) {
                                    String key = (String) iterator.next();
                                    structure.setValue(key, json_row.getString(key));
                                }
                            }

                            func.getImportParameterList().setValue(field.getName(), structure);
                        }

                    } catch (Exception e) {
                        cat.error("SAP Structure Type input parameter error : " + importparams[i][1], e);
                        throw e;
                    }

                } else if (importparams[i][0].equals(field.getName())) {
                    // Scalar import: the raw string is passed unchanged to the JCo field.
                    func.getImportParameterList().setValue(field.getName(), importparams[i][1]);
                }
            }
        }

        JCoTable table;
        for (int i = 0; i < table_input_params.length; i++) {
            JSONArray array;
            JSONObject json_row;
            if (table_input_params[i][0] == null || table_input_params[i][0].length() == 0) {
                continue;
            }

            try {
                // Table inputs go to the function's table parameter list, not its import list. Any
                // failure while filling them is logged with the value and rethrown.
                table = func.getTableParameterList().getTable(table_input_params[i][0]);

                // As for import tables, rows are appended. Each JSON object adds a new row
                // whatever the table already holds.
                if (table_input_params[i][1] != null && !"".equals(table_input_params[i][1])) {

                    array  = (JSONArray) new JSONTokener(table_input_params[i][1]).nextValue();
                    int length = array.length();

                    for(int row = 0; row < length; row++) {

                        table.appendRow();
                        json_row = array.getJSONObject(row);


                        for (Iterator iterator = json_row.keys(); iterator.hasNext(); ) {
                            String key = (String) iterator.next();
                            table.setValue(key, json_row.getString(key));
                        }
                    }


                }
            } catch (Exception e) {
                cat.error("SAP Table input parameter error : " + table_input_params[i][1], e);
                throw e;
            }
        }

        // Executes on the JCo destination held by the data store's connection, the same object
        // that supplied the repository in createFunction.
        func.execute(((OZSAPConnection) dataStore.getConnection()).getConnection());
        long end = System.currentTimeMillis();
        cat.debug("<" + query_header + " Set Name : " + mapname + ", " + (end - start) + "msec> Success to execute function " + functionName + ".");
        OZSAPResultSet currentResultSet;
        // Every table parameter, including ones that were only filled as input, is converted and
        // registered after execution.
        JCoParameterList tablelist = func.getTableParameterList();
        if (tablelist != null) {
            JCoFieldIterator j = tablelist.getFieldIterator();
            while (j.hasNextField()) {
                strFieldName = j.nextField().getName();
                if ((currentResultSet = makeResultSetFromTable(tablelist.getTable(strFieldName))) != null) {
                    String rName= functionName + ":" + strFieldName;
                    dataStore.registResultSet(rName, currentResultSet);
                    cat.debug("regist " + strFieldName+ " of " + functionName );

                    // Only the set whose full registered name equals resultSetName is returned.
                    // The others stay reachable through the data store.
                    if(resultSetName.equals(rName)){
                        ozSAPResultSet = currentResultSet;
                    }
                }
            }
        }

        // Export fields that are not structures are collected here, to be exposed together as one
        // single-row set named SimpleFieldSet.
        Vector vSimpleField = new Vector();
        JCoParameterList exportlist = func.getExportParameterList();
        if (exportlist != null) {
            JCoFieldIterator j = exportlist.getFieldIterator();
            JCoField field;
            while (j.hasNextField()) {
                field = j.nextField();
                if (field.isStructure()) {
                    strFieldName = field.getName();

                    // The RETURN structure, matched case-insensitively, is skipped and never
                    // registered.
                    if(strFieldName.equalsIgnoreCase("RETURN")) {
                        continue;
                    }
                    if ((currentResultSet = makeResultSetFromStructure(exportlist.getStructure(strFieldName))) != null) {
                        String rName= functionName + ":" + strFieldName;
                        dataStore.registResultSet(rName, currentResultSet);
                        cat.debug("regist " + strFieldName+ " of " + functionName );

                        if(resultSetName.equals(rName)){
                            ozSAPResultSet = currentResultSet;
                        }
                    }
                } else {
                    vSimpleField.add(field);

                }
            }
        }
        if (vSimpleField.size() > 0) {
            if ((currentResultSet = makeResultSetFromSimpleFields("SimpleFieldSet", vSimpleField)) != null) {
                String rName = functionName + ":SimpleFieldSet";
                dataStore.registResultSet(rName, currentResultSet);
                cat.debug("regist SimpleFieldSet of " + functionName );

                if(resultSetName.equals(rName)){
                    ozSAPResultSet = currentResultSet;
                }
            }
        }

        // Null when resultSetName matches none of the registered names.
        return ozSAPResultSet;
    }

    /**
     * Copies a JCo table row by row. Fields are split into plain columns, nested tables and nested
     * structures. Only plain columns go into the value matrix, and they are read as strings
     * through getData.
     */
    private OZSAPResultSet makeResultSetFromTable(JCoTable table) {
        int row;
        int col;

        JCoField curField = null;

        Vector vDetailTableName = new Vector();
        Vector vDetailStructureName = new Vector();
        Vector vColumnName = new Vector();
        Vector vColumnType = new Vector();
        Vector vDetailRS = new Vector();

        JCoFieldIterator j = table.getFieldIterator();
        while (j.hasNextField()) {
            curField = j.nextField();
            if (curField.getType() == JCoMetaData.TYPE_STRUCTURE) {
                vDetailStructureName.add(curField.getName());
            } else if (curField.getType() == JCoMetaData.TYPE_TABLE) {
                vDetailTableName.add(curField.getName());
            } else {
                vColumnName.add(curField.getName());
                vColumnType.add(new Integer(curField.getType()));
            }
        }
        // One row per table row and one column per plain field. An empty table gives a zero-row
        // set that still carries its column names and types.
        String[][] values = new String [table.getNumRows()][vColumnName.size()];

        for (row = 0; row < values.length; row++) {
            // setRow positions the table so that getData and the nested getTable/getStructure
            // calls all read this row.
            table.setRow(row);

            for (col = 0; col < vColumnName.size(); col++) {
                values[row][col] = getData(table, (String) vColumnName.elementAt(col),((Integer) vColumnType.elementAt(col)).intValue()) ;
            }

            // Nested sets go into one flat list, with each row's nested tables first and then its
            // structures. Three rows with one nested table and one nested structure add six detail
            // sets, ordered table, structure, table, structure, table, structure.
            for (col = 0; col < vDetailTableName.size(); col++) {
                vDetailRS.add(makeResultSetFromTable(table.getTable((String) vDetailTableName.elementAt(col))));
            }

            for (col = 0; col < vDetailStructureName.size(); col++) {
                vDetailRS.add(makeResultSetFromStructure(table.getStructure((String) vDetailStructureName.elementAt(col))));
            }
        }

        String[] names = new String[vColumnName.size()];
        int[] types = new int[vColumnType.size()];
        vColumnName.copyInto(names);

        for (int i = 0; i < types.length; i++) {
            types[i] = ((Integer) vColumnType.elementAt(i)).intValue();
        }

        // The set is named after the table's metadata name, not the parameter name it is
        // registered under.
        OZSAPResultSet rs = new OZSAPResultSet(table.getMetaData().getName(), values, names, types);

        for (int i = 0; i < vDetailRS.size(); i++) {
            rs.addDetailResultSet((OZSAPResultSet) vDetailRS.elementAt(i));
        }

        return rs;
    }


    /**
     * Decimal types are first read as objects: a Date object is rendered with toString, anything
     * else through getString. All other types go straight to getString.
     */
    private String getData(JCoTable table, String fieldname, int nType) {
        Object obj = null;

        switch (nType) {
            case JCoMetaData.TYPE_BCD:
            case JCoMetaData.TYPE_DECF16:
            case JCoMetaData.TYPE_DECF34:
                try {
                    obj = table.getValue(fieldname);

                    if (obj instanceof Date) {
                        return obj.toString();
                    } else {
                        return table.getString(fieldname);
                    }
                } catch (Exception e) {
                    cat.warn("BCD type An error occurred while reading data : " + e.getMessage());
                    return obj.toString();
                }

            default:
                return table.getString(fieldname);
        }
    }


    /**
     * Same field split as makeResultSetFromTable, but a structure gives exactly one row. Plain
     * columns are read with getString directly, without getData's decimal handling, and nested
     * tables are attached before nested structures.
     */
    private OZSAPResultSet makeResultSetFromStructure(JCoStructure structure) {
        int col;

        JCoField curField = null;

        Vector vDetailTableName = new Vector();
        Vector vDetailStructureName = new Vector();
        Vector vColumnName = new Vector();
        Vector vColumnType = new Vector();
        Vector vDetailRS = new Vector();

        JCoFieldIterator j = structure.getFieldIterator();
        while (j.hasNextField()) {
            curField = j.nextField();
            if (curField.getType() == JCoMetaData.TYPE_STRUCTURE) {
                vDetailStructureName.add(curField.getName());
            } else if (curField.getType() == JCoMetaData.TYPE_TABLE) {
                vDetailTableName.add(curField.getName());
            } else {
                vColumnName.add(curField.getName());
                vColumnType.add(new Integer(curField.getType()));
            }
        }
        String[][] values = new String[1][vColumnName.size()];
        for (col = 0; col < vColumnName.size(); col++) {
            values[0][col] = structure.getString((String) vColumnName.elementAt(col));
        }

        for (col = 0; col < vDetailTableName.size(); col++) {
            vDetailRS.add(makeResultSetFromTable(structure.getTable((String) vDetailTableName.elementAt(col))));
        }

        for (col = 0; col < vDetailStructureName.size(); col++) {
            vDetailRS.add(makeResultSetFromStructure(structure.getStructure((String) vDetailStructureName.elementAt(col))));
        }

        String[] names = new String[vColumnName.size()];
        int[] types = new int[vColumnType.size()];
        vColumnName.copyInto(names);

        for (int i = 0; i < types.length; i++) {
            types[i] = ((Integer) vColumnType.elementAt(i)).intValue();
        }

        OZSAPResultSet rs = new OZSAPResultSet(structure.getMetaData().getName(), values, names, types);

        for (int i = 0; i < vDetailRS.size(); i++) {
            rs.addDetailResultSet((OZSAPResultSet) vDetailRS.elementAt(i));
        }

        return rs;
    }


    /**
     * Builds a one-row set from loose fields, where column i takes field i's name, JCo type and
     * string value. Returns null when the vector is empty.
     */
    private OZSAPResultSet makeResultSetFromSimpleFields(String name, Vector vField) {
        int nColCount = vField.size();
        if (nColCount == 0) {
            return null;
        }
        JCoField field;
        String[][] values = new String[1][nColCount];
        String[] names = new String[nColCount];
        int[] types = new int[nColCount];

        for (int i = 0; i < nColCount; i++) {
            field = (JCoField) vField.elementAt(i);
            names[i] = field.getName();
            types[i] = field.getType();
            values[0][i] = field.getString();
        }
        return new OZSAPResultSet(name, values, names, types);
    }

    /**
     * Looks the template up in the connection's repository under the upper-cased name, so "z_read"
     * becomes "Z_READ". A repository without the template is a lookup failure too. Lookup
     * failures are logged and rethrown as OZSAPException.
     */
    private JCoFunction createFunction(OZSAPDataStore dataStore, String functionName) throws OZSAPException {
        try {
            // retrieve the function from repository
            JCoFunctionTemplate ft = ((OZSAPConnection) dataStore.getConnection()).getConnection().getRepository().getFunctionTemplate(functionName.toUpperCase());

            if (ft == null)
                throw new Exception("No function " + functionName.toUpperCase() + " in the repository.");

            return ft.getFunction();
        } catch (Exception e) {
            String strMsg = "Problem retrieving JCO.Function object.";
            cat.error(strMsg, e);
            throw new OZSAPException(10105002, strMsg, e);
        }
    }

}
