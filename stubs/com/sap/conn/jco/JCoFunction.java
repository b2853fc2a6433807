// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// One call of a function module: fresh parameter lists, run on the SAP system by execute.
package com.sap.conn.jco;

public class JCoFunction {

    final String name;
    private final JCoParameterList imports, exports, tables;

    JCoFunction(JCoFunctionTemplate template) {
        name = template.name;
        imports = list(template.imports);
        exports = list(template.exports);
        tables = list(template.tables);
    }

    private static JCoParameterList list(JCoMetaData layout) {
        return layout == null ? null : new JCoParameterList(layout);
    }

    public JCoParameterList getImportParameterList() {
        return imports;
    }

    public JCoParameterList getExportParameterList() {
        return exports;
    }

    public JCoParameterList getTableParameterList() {
        return tables;
    }

    public void execute(JCoDestination destination) throws JCoException {
        destination.ping();
        SapSystem.run(this, destination);
    }
}
