// Stand-in for the report server: its start does the host's part, nothing more. It loads this
// plug-in with one SAP client settings file and runs one command through it (see README).
package oz.server;

import com.sap.conn.jco.JCoDestination;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeSet;

import oz.dm.meta.OZBasicDataField;
import oz.dm.meta.OZDataModule;
import oz.dm.meta.OZSAPDataStore;
import oz.framework.sap.SAPResultSet;
import oz.sap.jco.OZSAPClientManager;
import oz.sap.jco.OZSAPConnection;
import oz.sap.jco.OZSAPDataFactory;
import oz.sap.jco.OZSAPException;
import oz.sap.jco.OZSAPJCO;
import oz.sap.jco.SAPClientInfo;
import oz.util.OZAttributeList;
import oz.util.SortProperties;

public class OZServer {

    public static boolean isBareStandAlone = false;

    public static void main(String[] args) {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s %3$s: %5$s%6$s%n");
        }
        int first = 0;
        if (args.length > 0 && args[0].equals("-standalone")) {
            isBareStandAlone = true;
            first = 1;
        }
        if (args.length < first + 2) {
            System.err.println("usage: OZServer [-standalone] SETTINGS COMMAND ARGS...");
            System.exit(2);
        }
        PathProperties.init(args[first]);
        OZSAPClientManager manager = null;
        int status = 0;
        try {
            manager = new OZSAPClientManager();
            run(manager, args[first], args[first + 1], Arrays.copyOfRange(args, first + 2, args.length));
        } catch (Throwable e) {
            System.err.println("error: " + e.getMessage()
                    + (e instanceof OZSAPException ? " (code " + ((OZSAPException) e).getErrorCode() + ")" : ""));
            status = 1;
        } finally {
            if (manager != null) {
                manager.release();
            }
        }
        System.exit(status);
    }

    private static void run(OZSAPClientManager manager, String settings, String command, String[] a) throws Throwable {
        switch (command) {
        case "aliases":
            Hashtable aliases = manager.getAliasList();
            for (Object alias : new TreeSet<Object>(aliases.keySet())) {
                ((SAPClientInfo) aliases.get(alias))._print(System.out);
            }
            return;
        case "types":
            Hashtable types = manager.getPropertyList();
            for (Object type : new TreeSet<Object>(types.keySet())) {
                System.out.println(type + ": " + String.join(", ", (String[]) types.get(type)));
            }
            return;
        case "add":
            manager.addClientPool(a[0], a[1], attributes(a, 2));
            System.out.println("added " + a[0]);
            return;
        case "modify":
            manager.modifyClientPool(a[0], a[1], a[2], attributes(a, 3));
            System.out.println("modified " + a[0] + " as " + a[1]);
            return;
        case "remove":
            manager.removeClientPool(a[0]);
            System.out.println("removed " + a[0]);
            return;
        case "sid":
            String r3name = a.length > 7 ? a[6] : "";
            String group = a.length > 7 ? a[7] : "";
            System.out.println("SID: " + manager.getSID(a[0], a[1], a[2], a[3], a[4], a[5], r3name, group));
            JCoDestination destination = a.length > 7 ? manager.getSAPClient(a[0], a[1], a[2], a[3], a[4], r3name, group)
                    : manager.getSAPClient(a[0], a[1], a[2], a[3], a[4], a[5]);
            System.out.println("destination: " + destination.getDestinationName());
            return;
        default:
        }
        OZDataModule module = new OZDataModule();
        OZSAPDataStore store = store(manager, settings, a[0]);
        module.addDataStore(a[0], store);
        OZSAPDataFactory factory = new OZSAPDataFactory();
        switch (command) {
        case "functions":
            for (Object function : factory.getFunctions(module, a[0], a.length > 1 ? a[1] : null)) {
                System.out.println(function);
            }
            return;
        case "params":
            OZAttributeList[] params = new OZAttributeList[1];
            Hashtable[] datasets = new Hashtable[1];
            if (a.length > 2 && a[2].equals("all")) {
                factory.getFunctionParametersEx(module, a[0], a[1], params, datasets);
            } else {
                factory.getFunctionParameters(module, a[0], a[1], params, datasets);
            }
            print(params[0]);
            for (Object dataset : new TreeSet<Object>(datasets[0].keySet())) {
                System.out.println(dataset + ":");
                for (OZBasicDataField field : (OZBasicDataField[]) datasets[0].get(dataset)) {
                    System.out.println("  " + field.getFieldName() + " " + JDBCType.valueOf(field.getFieldType()).getName());
                }
            }
            return;
        case "fields":
            print(factory.getTableParameters(module, a[0], a[1], a[2]));
            return;
        case "run":
            List<String[]> imports = new ArrayList<String[]>();
            List<String[]> tables = new ArrayList<String[]>();
            for (int i = 3; i < a.length; i++) {
                boolean table = a[i].startsWith("TABLE:");
                String pair = table ? a[i].substring("TABLE:".length()) : a[i];
                int equals = pair.indexOf('=');
                if (equals < 0) {
                    throw new IllegalArgumentException("NAME=VALUE expected: " + a[i]);
                }
                (table ? tables : imports).add(new String[] { pair.substring(0, equals), pair.substring(equals + 1) });
            }
            store.init();
            try {
                OZSAPJCO jco = new OZSAPJCO();
                String[][] importParams = imports.toArray(new String[0][]);
                SAPResultSet set = tables.isEmpty() ? jco.getResultSet(store, a[2], a[1], importParams, "run", a[2])
                        : jco.getResultSet(store, a[2], a[1], importParams, tables.toArray(new String[0][]), "run", a[2]);
                for (String name : store.getResultSets().keySet()) {
                    System.out.println("registered " + name);
                }
                if (set == null) {
                    throw new IllegalArgumentException("No result set named " + a[2]);
                }
                System.out.println(a[2] + ":");
                print(set, "  ");
            } finally {
                store.free();
            }
            return;
        default:
            throw new IllegalArgumentException("Unknown command " + command);
        }
    }

    /** A store for explicit values client,user,password,language,host,sysno[,group], else for an alias. */
    private static OZSAPDataStore store(OZSAPClientManager manager, String settings, String store) throws Exception {
        String[] values = store.split(",", -1);
        if (values.length >= 6) {
            return new OZSAPDataStore(manager, new OZSAPConnection(), values[0], values[1], values[2], values[3],
                    values[4], values[5], values.length > 6 ? values[6] : null);
        }
        if (isBareStandAlone) {
            SortProperties properties = new SortProperties();
            try (InputStream in = new FileInputStream(settings)) {
                properties.load(in);
            }
            manager.loadProperties(properties, store);
        }
        return new OZSAPDataStore(manager, new OZSAPConnection(), store);
    }

    private static OZAttributeList attributes(String[] a, int from) {
        OZAttributeList list = new OZAttributeList();
        for (int i = from; i < a.length; i++) {
            int equals = a[i].indexOf('=');
            list.put(a[i].substring(0, equals), a[i].substring(equals + 1));
        }
        return list;
    }

    private static void print(OZAttributeList list) {
        for (int i = 0; i < list.length(); i++) {
            System.out.println(list.getKey(i) + ": " + list.getValue(i));
        }
    }

    private static void print(SAPResultSet set, String indent) throws Exception {
        ResultSetMetaData meta = set.getMetaData();
        StringJoiner columns = new StringJoiner(", ", indent + set.getName() + ": ", "");
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            columns.add(meta.getColumnName(i) + " " + meta.getColumnTypeName(i));
        }
        System.out.println(columns);
        while (set.next()) {
            StringJoiner row = new StringJoiner(" | ", indent + "  ", "");
            for (int i = 0; i < meta.getColumnCount(); i++) {
                row.add(set.getString(i));
            }
            System.out.println(row);
        }
        for (SAPResultSet detail : set.getDetailResultSets()) {
            print(detail, indent + "    ");
        }
    }
}
