/*
 * Reads SAP function metadata through JCo for report design. Each public method resolves an SAP
 * data store from the data module, initialises it to get its destination, builds a function from
 * the repository, reads parameter metadata or runs a search, and frees the store in a finally
 * block. Parameter and table fields are reported as name-to-type pairs in OZAttributeList, and
 * table or structure columns as OZBasicDataField arrays whose types are mapped from JCo types to
 * java.sql.Types codes. A data store that is not an OZSAPDataStore is rejected before init is
 * called.
 */
package oz.sap.jco;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoFunctionTemplate;
import com.sap.conn.jco.JCoMetaData;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import oz.dm.meta.OZBasicDataField;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZDataStore;
import oz.dm.meta.OZSAPDataStore;
import oz.framework.sap.SAPDataFactory;
import oz.util.OZAttributeList;

public class OZSAPDataFactory extends SAPDataFactory {

    /**
     * Runs RFC_FUNCTION_SEARCH with the given pattern, or * when funcName is null or empty, and
     * returns the first column of each row of the function's first table parameter as a list of
     * strings.
     */
    public List getFunctions(OZDataModule dm, String dsName, String funcName) throws Exception{
        
        OZDataStore ds = dm.getDataStore(dsName);
        if(!(ds instanceof OZSAPDataStore)) {
            throw new Exception("Illegal data store. It's not an SAP store");
        }
    
        OZSAPDataStore sap_ds = (OZSAPDataStore)ds;
        try{
            sap_ds.init();
            
            JCoDestination jco_destination = ((OZSAPConnection)sap_ds.getConnection()).getConnection();
            
            JCoFunction function = createFunction("RFC_FUNCTION_SEARCH", jco_destination);
            
            function.getImportParameterList().setValue("FUNCNAME", OZStringUtil.isNullOrEmpty(funcName)?"*":funcName);
            
            function.execute(jco_destination);
            
            List list = new Vector();
            
            // Takes the name of the first table parameter from the iterator and fetches that
            // table, so the result depends on that parameter coming first.
            JCoTable jco_table = function.getTableParameterList().getTable(function.getTableParameterList().getFieldIterator().nextField().getName());

            int row_count = jco_table.getNumRows();
                                                                    
            for (int i = 0; i < row_count; i++){

                // setRow moves the table cursor; getString(0) then reads the first column of that
                // row.
                jco_table.setRow(i);

                list.add(jco_table.getString(0));
            }
            return list;
        }
        finally{
            // Frees the store on every exit, including when the search or execute throws.
            sap_ds.free();
        }

    }

    /**
     * Reports table parameters with the OZSAPDATASET marker.
     */
    public void getFunctionParameters(OZDataModule dm, String dsName, String funcName, OZAttributeList paramFields[], Hashtable paramNames[]) throws Exception{
        
        getFunctionParameters(dm, dsName, funcName, paramFields, paramNames, false);
    }

    /**
     * Same as getFunctionParameters but marks table parameters as OZSAPTABLESET.
     */
    public void getFunctionParametersEx(OZDataModule dm, String dsName, String funcName, OZAttributeList paramFields[], Hashtable paramNames[]) throws Exception{

        getFunctionParameters(dm, dsName, funcName, paramFields, paramNames, true);
    }

    /**
     * Fills element 0 of both out arrays, so each must have length at least one. paramFields[0]
     * gets import names with their JCo type strings, table names with a dataset marker, export
     * structures as OZSAPDATASET and one SimpleFieldSet entry when any export is scalar;
     * paramNames[0] maps each of those dataset names to its column fields. Tables and export
     * structures named RETURN are left out.
     */
    public void getFunctionParameters(OZDataModule dm, String dsName, String funcName, OZAttributeList paramFields[], Hashtable paramNames[], boolean isAll) throws Exception{
        
        OZDataStore ds = dm.getDataStore(dsName);
        if(!(ds instanceof OZSAPDataStore)) throw new Exception("Illegal data store. It's not SAP store");

        paramFields[0] = new OZAttributeList();
        Vector dataset = new Vector();
        paramNames[0] = new Hashtable();
        String arr[][] = null;
            
        OZSAPDataStore sap_ds = (OZSAPDataStore)ds;
        try{
            sap_ds.init();
            
            JCoFunction function = createFunction(funcName, ((OZSAPConnection)sap_ds.getConnection()).getConnection());

            JCoParameterList importlist = function.getImportParameterList();
            JCoFieldIterator fieldcursor = null;
            
            if(importlist != null) {
                // Two columns per import field, name then JCo type string, copied into
                // paramFields[0] in declaration order.
                arr = new String[importlist.getFieldCount()][2];
                fieldcursor = importlist.getFieldIterator();
                
                int i = 0;
                while(fieldcursor.hasNextField()) {

                    JCoField field = fieldcursor.nextField();
                    arr[i][0] = field.getName();
                    arr[i++][1] = field.getTypeAsString();

                }

                for(int j=0; j<arr.length; j++) {
                    paramFields[0].put(arr[j][0], arr[j][1]);
                }
            }

            // get all the tables used in this function
            JCoParameterList tablelist = function.getTableParameterList();
            JCoParameterList exportlist = function.getExportParameterList();

            
            if(tablelist != null) {
                fieldcursor = tablelist.getFieldIterator();
            }

            // When there are no table parameters, fieldcursor still holds the import iterator,
            // which the loop above has already run to its end.
            while (fieldcursor != null && fieldcursor.hasNextField() && tablelist != null) {

                JCoField field  = fieldcursor.nextField();
                if(!field.getName().equals("RETURN")){//忽略SAP中的RETURN参数
                    String text = field.getName();
                    if(isAll){
                        paramFields[0].put(text, "OZSAPTABLESET");
                    } else{
                        paramFields[0].put(text, "OZSAPDATASET");
                    }

                    // Column fields come from the table's metadata through extract, in metadata
                    // order.
                    paramNames[0].put(text, extract(field.getTable().getMetaData()));
                }
            }
            // re-initialize fieldcursor again
            int objectCount = 0;
            if(exportlist != null) {
                fieldcursor = exportlist.getFieldIterator();
            }
 
            while (fieldcursor != null && fieldcursor.hasNextField() && exportlist != null) {

                JCoField field = fieldcursor.nextField();
                if(field.isStructure()){
                    if(!field.getName().equals("RETURN")){//忽略SAP中的RETURN参数
                        String text = field.getName();
                        paramFields[0].put(text, "OZSAPDATASET");
                        paramNames[0].put(text, extract(field.getStructure().getMetaData()));
                    }
                }
                else{
                    // Example: exports A (scalar), S (structure), B (scalar) give SimpleFieldSet
                    // once, S as its own dataset, and SimpleFieldSet columns A and B.
                    if(objectCount==0){
                        paramFields[0].put("SimpleFieldSet", "OZSAPDATASET");
                        objectCount++;
                    }

                    OZBasicDataField df = new OZBasicDataField();
                    df.setFieldName(field.getName());
                    df.setFieldType(convertToSqlType(field.getType()));
                    dataset.add(df);
                }
            }
 
            if(objectCount != 0){//If SimpleFieldSet
                // Stored only when at least one scalar export was seen, so paramNames[0] never
                // holds an empty SimpleFieldSet array.
                paramNames[0].put("SimpleFieldSet", (OZBasicDataField[])dataset.toArray(new OZBasicDataField[0]));
            }
        }
        finally{
            sap_ds.free();
        }
    }

    /**
     * Collects the columns of the parameter named tableName: first an import table or structure
     * whose name matches exactly, then a table parameter whose name matches ignoring case and is
     * not RETURN. Both matches add to the same list, and an empty list comes back when nothing
     * matches. tableName must not be null when the function has import parameters, since equals is
     * called on it.
     */
    public OZAttributeList getTableParameters(OZDataModule dm, String dsName, String funcName, String tableName) throws Exception{

        OZAttributeList tbfields = new OZAttributeList();

        OZDataStore ds = dm.getDataStore(dsName);
        if(!(ds instanceof OZSAPDataStore)) throw new Exception("Illegal data store. It's not SAP store");
            
        OZSAPDataStore sap_ds = (OZSAPDataStore)ds;
        try{
            sap_ds.init();
            
            JCoFunction function = createFunction(funcName, ((OZSAPConnection)sap_ds.getConnection()).getConnection());
                
            JCoFieldIterator importlist = function.getImportParameterList() == null ? null : function.getImportParameterList().getFieldIterator();

            while(importlist != null && importlist.hasNextField()){//search the table type parameters needed
                JCoField importfield = importlist.nextField();
                // Skips fields that are not a matching table; a matching structure is read here
                // and ends the import search.
                if(!importfield.isTable() || !tableName.equals(importfield.getName())){
                    if(importfield.isStructure() && tableName.equals(importfield.getName())){
                        JCoStructure structure = function.getImportParameterList().getStructure(tableName);
                        if(structure!=null){
                            JCoFieldIterator fcursor = structure.getFieldIterator();
                            while(fcursor.hasNextField()){
                                JCoField jcofield = fcursor.nextField();
                                tbfields.put(jcofield.getName(), jcofield.getTypeAsString());
                            }
                        }
                        break;
                    }
                    else continue;
                }

                // Reached only for an import table with the exact name; the loop ends after it
                // whether or not the table is returned.
                JCoTable table = function.getImportParameterList().getTable(tableName);
                if(table != null) {
                    JCoFieldIterator cursor = table.getFieldIterator();
                    while(cursor.hasNextField()) {
                        JCoField field = cursor.nextField();
                        tbfields.put(field.getName(), field.getTypeAsString());
                    }
                }
                break;
            }
                
            // fields of the matching table parameter, skipping RETURN
            JCoParameterList tablelist = function.getTableParameterList();
            JCoFieldIterator fieldcursor = null;
    
            if(tablelist != null) {
                fieldcursor = tablelist.getFieldIterator();
            }
    
            while (fieldcursor != null && fieldcursor.hasNextField() && tablelist != null) {
                JCoField field  = fieldcursor.nextField();
                // Unlike the import search, this match ignores case and excludes RETURN.
                if(!field.getName().equals("RETURN") && field.getName().equalsIgnoreCase(tableName)){
                    JCoMetaData metadata = field.getTable().getMetaData();
                    for (int i = 0;i < metadata.getFieldCount();i++) {
                        tbfields.put(metadata.getName(i), metadata.getTypeAsString(i));
                    }
                    break;
                }
            }
        }
        finally{
            sap_ds.free();
        }
        return tbfields;
    }
    
    //specific method for SAP
    private JCoFunction createFunction(String funcName, JCoDestination destination) throws Exception{
            
        // Looks the function up in the destination's repository by its upper-cased name; a missing
        // template or any repository error is rethrown with a fixed prefix, for example Problem
        // retrieving JCO.Function object. No function ZTEST in the repository.
        try {
            // retrieve this function
            JCoFunctionTemplate template = destination.getRepository().getFunctionTemplate(funcName.toUpperCase());
            if(template == null) throw new Exception("No function " + funcName.toUpperCase() + " in the repository.");
            return template.getFunction();
        }catch(Exception e) {
            throw new Exception("Problem retrieving JCO.Function object. " + e.getMessage());
        }
    }

    //specific method for SAP
    private OZBasicDataField[] extract(JCoMetaData data) {
        // Builds one field per metadata column, keeping column order, with its name and mapped SQL
        // type; zero columns give an empty array.
        OZBasicDataField fields[] = new OZBasicDataField[data.getFieldCount()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = new OZBasicDataField();
            fields[i].setFieldName(data.getName(i));
            fields[i].setFieldType(convertToSqlType(data.getType(i)));
        }
        return fields;
    }
    
    /**
     * Maps JCo field types to java.sql.Types codes for report fields; BCD and both decimal-float
     * kinds become DECIMAL, and STRING and any type not listed become VARCHAR.
     */
    private int convertToSqlType(int type){
        
        switch(type){
            case com.sap.conn.jco.JCoMetaData.TYPE_CHAR:
                return java.sql.Types.CHAR;
            case com.sap.conn.jco.JCoMetaData.TYPE_DATE:
                return java.sql.Types.DATE;
            case com.sap.conn.jco.JCoMetaData.TYPE_BCD:
            case com.sap.conn.jco.JCoMetaData.TYPE_DECF16:
            case com.sap.conn.jco.JCoMetaData.TYPE_DECF34:
                return java.sql.Types.DECIMAL;
            case com.sap.conn.jco.JCoMetaData.TYPE_TIME:
                return java.sql.Types.TIME;
            case com.sap.conn.jco.JCoMetaData.TYPE_BYTE:
                return java.sql.Types.BINARY;
            case com.sap.conn.jco.JCoMetaData.TYPE_NUM:
                return java.sql.Types.NUMERIC;
            case com.sap.conn.jco.JCoMetaData.TYPE_FLOAT://浮点类型
                return java.sql.Types.FLOAT;
            case com.sap.conn.jco.JCoMetaData.TYPE_INT:
                return java.sql.Types.INTEGER;
            case com.sap.conn.jco.JCoMetaData.TYPE_INT2:
                return java.sql.Types.SMALLINT;
            case com.sap.conn.jco.JCoMetaData.TYPE_INT1:
                return java.sql.Types.TINYINT;
            case com.sap.conn.jco.JCoMetaData.TYPE_STRING://Java String类型
                return java.sql.Types.VARCHAR;
            case com.sap.conn.jco.JCoMetaData.TYPE_XSTRING:
                return java.sql.Types.VARBINARY;
            default:
                return java.sql.Types.VARCHAR;
        }
    }
}
