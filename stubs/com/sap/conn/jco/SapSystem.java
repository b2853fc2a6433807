// Stand-in for an SAP system (not part of JCo): the function modules that the JCo stand-in runs,
// each computing its output from its input.
package com.sap.conn.jco;

import static com.sap.conn.jco.JCoMetaData.*;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class SapSystem {

    private record Module(String group, String text, JCoMetaData imports, JCoMetaData exports, JCoMetaData tables) {
    }

    private static final JCoMetaData RFCTEST = new JCoMetaData("RFCTEST").add("RFCFLOAT", TYPE_FLOAT)
            .add("RFCCHAR1", TYPE_CHAR).add("RFCINT2", TYPE_INT2).add("RFCINT1", TYPE_INT1).add("RFCICHAR4", TYPE_CHAR)
            .add("RFCINT4", TYPE_INT).add("RFCHEX3", TYPE_BYTE).add("RFCCHAR2", TYPE_CHAR).add("RFCTIME", TYPE_TIME)
            .add("RFCDATE", TYPE_DATE).add("RFCDATA1", TYPE_CHAR).add("RFCDATA2", TYPE_CHAR);

    /** The modules by name, in name order. */
    private static final Map<String, Module> MODULES = new TreeMap<String, Module>(Map.of(
            "RFC_FUNCTION_SEARCH", new Module("SRFC", "Search function modules by name",
                    new JCoMetaData("IMPORTING").add("FUNCNAME", TYPE_CHAR), null,
                    new JCoMetaData("TABLES").add("FUNCTIONS", TYPE_TABLE, new JCoMetaData("RFCFUNC")
                            .add("FUNCNAME", TYPE_CHAR).add("GROUPNAME", TYPE_CHAR).add("STEXT", TYPE_CHAR))),
            "STFC_STRUCTURE", new Module("STFC", "Echo a structure and append it to a table",
                    new JCoMetaData("IMPORTING").add("IMPORTSTRUCT", TYPE_STRUCTURE, RFCTEST),
                    new JCoMetaData("EXPORTING").add("ECHOSTRUCT", TYPE_STRUCTURE, RFCTEST).add("RESPTEXT", TYPE_CHAR),
                    new JCoMetaData("TABLES").add("RFCTABLE", TYPE_TABLE, RFCTEST)),
            "Z_READ", new Module("ZREAD", "Read the items of a customer's order",
                    new JCoMetaData("IMPORTING").add("CUSTOMER", TYPE_CHAR).add("ORDER", TYPE_TABLE,
                            new JCoMetaData("ORDER").add("MATNR", TYPE_CHAR).add("QTY", TYPE_BCD).add("PRICE", TYPE_BCD)),
                    new JCoMetaData("EXPORTING")
                            .add("TOTALS", TYPE_STRUCTURE, new JCoMetaData("TOTALS").add("CUSTOMER", TYPE_CHAR)
                                    .add("COUNT", TYPE_INT).add("AMOUNT", TYPE_BCD)
                                    .add("MATERIALS", TYPE_TABLE, new JCoMetaData("MATERIALS").add("MATNR", TYPE_CHAR)))
                            .add("RETURN", TYPE_STRUCTURE,
                                    new JCoMetaData("RETURN").add("TYPE", TYPE_CHAR).add("MESSAGE", TYPE_CHAR)),
                    new JCoMetaData("TABLES").add("ITEMS", TYPE_TABLE, new JCoMetaData("ITEMS").add("POSNR", TYPE_NUM)
                            .add("MATNR", TYPE_CHAR).add("QTY", TYPE_BCD).add("AMOUNT", TYPE_BCD)
                            .add("SERIALS", TYPE_TABLE, new JCoMetaData("SERIALS").add("SERIAL", TYPE_CHAR))))));

    static JCoFunctionTemplate getFunctionTemplate(String name) {
        Module module = MODULES.get(name);
        return module == null ? null : new JCoFunctionTemplate(name, module.imports(), module.exports(), module.tables());
    }

    static void run(JCoFunction function, JCoDestination destination) {
        JCoParameterList imports = function.getImportParameterList();
        JCoParameterList exports = function.getExportParameterList();
        JCoParameterList tables = function.getTableParameterList();
        switch (function.name) {
        case "RFC_FUNCTION_SEARCH":
            search(imports.getString("FUNCNAME"), tables.getTable("FUNCTIONS"));
            break;
        case "STFC_STRUCTURE":
            echo(imports.getStructure("IMPORTSTRUCT"), exports, tables.getTable("RFCTABLE"), destination);
            break;
        default:
            read(imports, exports, tables.getTable("ITEMS"));
        }
    }

    /** One row per module whose name matches; '*' matches any run of characters. */
    private static void search(String pattern, JCoTable functions) {
        // The search covers only the three modules in MODULES, whereas a real SAP system searches
        // its whole function library.
        String regex = Arrays.stream(pattern.split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        for (Map.Entry<String, Module> module : MODULES.entrySet()) {
            if (module.getKey().matches(regex)) {
                functions.appendRow();
                functions.setValue("FUNCNAME", module.getKey());
                functions.setValue("GROUPNAME", module.getValue().group());
                functions.setValue("STEXT", module.getValue().text());
            }
        }
    }

    /** Echoes the structure, and appends its values to the rows passed in. */
    private static void echo(JCoStructure input, JCoParameterList exports, JCoTable table, JCoDestination destination) {
        exports.setValue("ECHOSTRUCT", input);
        table.appendRow();
        for (int i = 0; i < RFCTEST.getFieldCount(); i++) {
            table.setValue(RFCTEST.getName(i), input.getValue(RFCTEST.getName(i)));
        }
        // RESPTEXT here names the destination and the row count, whereas the real STFC_STRUCTURE
        // returns text describing the SAP system.
        exports.setValue("RESPTEXT", "Destination " + destination.getDestinationName() + ": " + table.getNumRows()
                + " rows in RFCTABLE");
    }

    /** One item per order row, with its amount and one serial per whole unit; then the totals. */
    private static void read(JCoParameterList imports, JCoParameterList exports, JCoTable items) {
        JCoTable order = imports.getTable("ORDER");
        JCoStructure totals = exports.getStructure("TOTALS");
        String customer = imports.getString("CUSTOMER");
        Set<String> materials = new LinkedHashSet<String>();
        BigDecimal sum = BigDecimal.ZERO;
        for (int i = 0; i < order.getNumRows(); i++) {
            order.setRow(i);
            String matnr = order.getString("MATNR");
            BigDecimal qty = new BigDecimal(order.getString("QTY"));
            BigDecimal amount = qty.multiply(new BigDecimal(order.getString("PRICE")));
            items.appendRow();
            items.setValue("POSNR", String.format("%06d", 10 * (i + 1)));
            items.setValue("MATNR", matnr);
            items.setValue("QTY", qty);
            items.setValue("AMOUNT", amount);
            JCoTable serials = items.getTable("SERIALS");
            for (int unit = 1; unit <= qty.intValue(); unit++) {
                serials.appendRow();
                serials.setValue("SERIAL", matnr + "-" + unit);
            }
            materials.add(matnr);
            sum = sum.add(amount);
        }
        totals.setValue("CUSTOMER", customer);
        totals.setValue("COUNT", order.getNumRows());
        totals.setValue("AMOUNT", sum);
        JCoTable materialTable = totals.getTable("MATERIALS");
        for (String matnr : materials) {
            materialTable.appendRow();
            materialTable.setValue("MATNR", matnr);
        }
        JCoStructure result = exports.getStructure("RETURN");
        boolean empty = order.getNumRows() == 0;
        result.setValue("TYPE", empty ? "E" : "S");
        result.setValue("MESSAGE", empty ? "No order rows for customer " + customer
                : order.getNumRows() + " items read for customer " + customer);
    }
}
