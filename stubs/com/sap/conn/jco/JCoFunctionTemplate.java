// Stand-in for SAP's Java connector (JCo), with an SAP system on this machine (see README).
// The parameter layouts of one function module; a null layout is a list the module lacks.
package com.sap.conn.jco;

public class JCoFunctionTemplate {

    final String name;
    final JCoMetaData imports, exports, tables;

    JCoFunctionTemplate(String name, JCoMetaData imports, JCoMetaData exports, JCoMetaData tables) {
        this.name = name;
        this.imports = imports;
        this.exports = exports;
        this.tables = tables;
    }

    public JCoFunction getFunction() {
        return new JCoFunction(this);
    }
}
