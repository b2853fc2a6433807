/*
 * Exercises the SAP connector plug-in end to end. It loads, adds, modifies, renames, removes and
 * releases aliases, sends an alias over the admin data streams, and opens pooled and explicit
 * connections. It also finds pools by connection values, runs remote functions into named result
 * sets, and describes functions and their parameters. Each test calls start first, which writes
 * the settings file and replaces the manager. Several tests then call restart, so that rereading
 * the file proves their changes were written back. The fixture's after-each hook releases whatever
 * manager is left.
 */
package oz.sap.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Date;
import java.util.Base64;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import oz.dm.meta.OZBasicDataField;
import oz.dm.meta.OZSAPDataStore;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.sap.SAPResultSet;
import oz.server.OZServer;
import oz.util.OZAttributeList;
import oz.util.SortProperties;

/** One test per job of the plug-in. */
class JobsTest extends SapFixture {

    /**
     * JSON rows for the ORDER import table of Z_READ. The runs below expect one ITEMS row per
     * entry, with AMOUNT 3.00 and 4, which match QTY times PRICE for each row.
     */
    private static final String ORDER = "[{\"MATNR\":\"M-01\",\"QTY\":\"2\",\"PRICE\":\"1.50\"},"
            + "{\"MATNR\":\"M-02\",\"QTY\":\"1\",\"PRICE\":\"4\"}]";

    /**
     * Reads the arguments as alternating key and value. For example, ("client", "100", "user",
     * "u") gives two entries. An odd count makes the last pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static OZAttributeList attributes(String... pairs) {
        OZAttributeList list = new OZAttributeList();
        for (int i = 0; i < pairs.length; i += 2) {
            list.put(pairs[i], pairs[i + 1]);
        }
        return list;
    }

    /**
     * Runs one function on a fresh store for alias DEV and returns the store's result sets, keyed
     * "FUNCTION:PARAMETER". The finally block frees the store, and so its pooled connection, even
     * when the call throws. The callers read the returned sets after that free.
     */
    private Map<String, SAPResultSet> run(String function, String[][] imports, String[][] tables) throws Throwable {
        OZSAPDataStore store = store("DEV");
        store.init();
        try {
            // Each row of imports and tables is a pair of parameter name and JSON value.
            new OZSAPJCO().getResultSet(store, "", function, imports, tables, "test", "");
            return store.getResultSets();
        } finally {
            store.free();
        }
    }

    @Test
    void loadsEveryAliasAtStartUp() throws Exception {
        // T5 supplies its user Base64-encoded under user_encrypted; the check on T5 below expects
        // it decoded back to ALICE.
        String enc = Base64.getEncoder().encodeToString("ALICE".getBytes());
        // The five aliases are built to fall into connection types 1 to 5 in turn. DEV has host
        // and sysno, QAS has r3name and group, and T3 adds gateway host and service to a direct
        // login. T4 has only gateway and tpname, and T5 adds tphost and an encrypted user.
        start(DEV + QAS + "T3.client=1\nT3.user=u\nT3.password=p\nT3.language=EN\nT3.host=localhost\nT3.sysno=00\n"
                + "T3.gwhost=localhost\nT3.gwserv=3300\nT4.gwhost=localhost\nT4.gwserv=3300\nT4.tpname=TP\n"
                + "T5.gwhost=localhost\nT5.gwserv=3300\nT5.tpname=TP\nT5.tphost=localhost\nT5.user_encrypted=" + enc + "\n");
        String[] aliases = { "DEV", "QAS", "T3", "T4", "T5" };
        // aliases[type - 1] pairs each alias with the type expected for it, so the array order
        // must follow the types.
        for (int type = 1; type <= 5; type++) {
            assertEquals(type, SAPClientInfo.getConnectionType(info(aliases[type - 1])));
            assertEquals(aliases[type - 1], manager.getSAPClient(aliases[type - 1]).getDestinationName());
        }
        assertEquals("ALICE", info("T5").getUser());
        // The DEV connection values passed here resolve back to the DEV alias.
        assertEquals("DEV", manager.getSID("800", "DEVELOPER", "secret", "EN", "localhost", "00", "", ""));

        // A settings path with no file behind it makes the next manager start fail with error code
        // 16001001.
        settings = dir.resolve("missing.properties");
        OZSAPException missing = assertThrows(OZSAPException.class, this::restart);
        assertEquals(16001001, missing.getErrorCode());
        // restart has already released the old manager before the constructor threw. Clearing the
        // field stops the after-each hook from releasing it a second time.
        manager = null;
    }

    @Test
    void addsAnAliasUsableAtOnceAndWrittenBack() throws Exception {
        start(DEV);
        // The new alias can be found by its connection values at once, without a restart.
        manager.addClientPool("PRD", "TYPE1", attributes("client", "100", "user", "PRODUSER", "password", "pw",
                "language", "DE", "host", "localhost", "sysno", "01"));
        assertEquals("PRD", manager.getSID("100", "PRODUSER", "pw", "DE", "localhost", "01", "", ""));
        // An alias with only two keys is still accepted, and adding it leaves DEV reachable.
        manager.addClientPool("B7", "TYPE1", attributes("client", "1", "user", "u"));
        assertEquals("DEV", manager.getSAPClient("DEV").getDestinationName());

        // Rereading the file proves that PRD was written back and that DEV's values survived the
        // rewrite.
        restart();
        assertEquals("01", info("PRD").getSystemNO());
        assertEquals("localhost", info("DEV").getHost());
        assertEquals("00", info("DEV").getSystemNO());
    }

    @Test
    void modifiesAndRenamesAnAlias() throws Exception {
        start(DEV + QAS);
        // Renaming QAS onto an existing alias name throws IOException and leaves QAS in place.
        assertThrows(IOException.class, () -> manager.modifyClientPool("QAS", "DEV", "TYPE1", attributes()));
        assertNotNull(info("QAS"));
        manager.modifyClientPool("DEV", "DEV2", "TYPE1", attributes("client", "200", "user", "U", "password", "P",
                "language", "EN", "host", "localhost", "sysno", "02"));
        // The old name is gone from JCo at once, so looking it up as a destination throws.
        assertThrows(JCoException.class, () -> JCoDestinationManager.getDestination("DEV"));
        restart();
        assertNull(info("DEV"));
        assertEquals("200", info("DEV2").getClient());
        assertEquals("02", info("DEV2").getSystemNO());
    }

    @Test
    void removesAnAliasAndKeepsTheOthers() throws Exception {
        start(DEV + QAS);
        // Removal touches only DEV: QAS still resolves, and asking for DEV throws OZSAPException.
        manager.removeClientPool("DEV");
        assertEquals("QAS", manager.getSAPClient("QAS").getDestinationName());
        assertThrows(OZSAPException.class, () -> manager.getSAPClient("DEV"));
        restart();
        assertNull(info("DEV"));
        assertNotNull(info("QAS"));
    }

    @Test
    void listsAliasesAndTheKeysOfEachType() throws Exception {
        start(QAS);
        // Maps each of the five connection types to an array of the setting keys it uses.
        Hashtable types = manager.getPropertyList();
        assertEquals(5, types.size());
        assertTrue(List.of((String[]) types.get("TYPE2")).containsAll(List.of("r3name", "group", "host")));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        ((SAPClientInfo) manager.getAliasList().get("QAS"))._print(new PrintStream(text));
        assertTrue(text.toString().contains("r3name  : QAS"));
        assertTrue(text.toString().contains("password  : ********"));
    }

    @Test
    void sendsAnAliasOverTheAdminStream() throws Exception {
        // props, maxcnt and istrace are extra settings that must survive the write and read round
        // trip, as must the clear password.
        start(QAS + "QAS.props=jco.client.trace=1\nQAS.maxcnt=9\nQAS.istrace=true\n");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        info("QAS").write(new OZDataOutputStream(bytes));
        // The copy starts empty, so every value checked below came from the stream.
        SAPClientInfo copy = new SAPClientInfo();
        copy.read(new OZDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("TYPE2", copy.getType());
        assertEquals("QAS", copy.getSAPSID());
        assertEquals("PUBLIC", copy.getGroup());
        assertEquals("secret", copy.getPWD());
        assertEquals(9, copy.getMaxCnt());
        assertTrue(copy.isTrace());
        assertEquals("jco.client.trace=1", copy.getProps());
    }

    @Test
    void opensAndReleasesAPooledConnection() throws Exception {
        start(DEV);
        OZSAPDataStore store = store("DEV");
        store.init();
        // init takes a connection from the pool, so the used count is 1 while the store holds it.
        // free drops the count to 0 and clears the store's destination.
        JCoDestination destination = ((OZSAPConnection) store.getConnection()).getConnection();
        assertEquals("DEV", destination.getDestinationName());
        assertEquals(1, destination.getMonitor().getUsedConnectionCount());
        store.free();
        assertEquals(0, destination.getMonitor().getUsedConnectionCount());
        assertNull(((OZSAPConnection) store.getConnection()).getConnection());
    }

    @Test
    void opensConnectionsFromExplicitValues() throws Exception {
        // An empty settings file loads no aliases, so the connections come only from the values
        // passed to each store.
        start("");
        // The last argument, a null group here and "GRP" below, decides whether the destination is
        // named GRP.
        OZSAPDataStore plain = new OZSAPDataStore(manager, new OZSAPConnection(), "800", "ME", "pw", "EN", "localhost", "00", null);
        plain.init();
        JCoDestination destination = ((OZSAPConnection) plain.getConnection()).getConnection();
        assertEquals("localhost", destination.getApplicationServerHost());
        assertTrue(destination.getAttributes().contains("client=800, user=ME"));
        plain.free();

        OZSAPDataStore grouped = new OZSAPDataStore(manager, new OZSAPConnection(), "800", "ME", "pw", "EN", "localhost", "00", "GRP");
        grouped.init();
        destination = ((OZSAPConnection) grouped.getConnection()).getConnection();
        assertEquals("GRP", destination.getDestinationName());
        assertTrue(destination.getAttributes().contains("host=localhost, client=800, user=ME"));
        grouped.free();
    }

    @Test
    void opensABareStandaloneConnection() throws Exception {
        // In bare standalone mode the manager loads no aliases at start. Aliases arrive only
        // through loadProperties. The after-each hook resets this static flag.
        OZServer.isBareStandAlone = true;
        start(DEV + QAS);
        assertTrue(manager.getAliasList().isEmpty());
        SortProperties properties = new SortProperties();
        try (InputStream in = Files.newInputStream(settings)) {
            properties.load(in);
        }
        // Given the "dev" argument, loading both settings leaves a single alias, and a store for
        // DEV can then open.
        manager.loadProperties(properties, "dev");
        assertEquals(1, manager.getAliasList().size());
        OZSAPDataStore store = store("DEV");
        store.init();
        // In this mode the destination is named by the key built from the connection values, not
        // by the alias.
        assertEquals(SAPClientInfo.getKEY("800", "DEVELOPER", "secret", "EN", "localhost", "00", "", "", "", "", "", ""),
                ((OZSAPConnection) store.getConnection()).getConnection().getDestinationName());
        store.free();
    }

    @Test
    void findsAPoolByConnectionValues() throws Exception {
        start(DEV + QAS);
        assertEquals("DEV", manager.getSID("800", "DEVELOPER", "secret", "EN", "localhost", "00", "", ""));
        // Six values find DEV by its sysno. Passing QAS's r3name and group as the last two values
        // finds QAS.
        assertEquals("DEV", manager.getSAPClient("800", "DEVELOPER", "secret", "EN", "localhost", "00").getDestinationName());
        assertEquals("QAS", manager.getSAPClient("800", "TESTER", "secret", "EN", "localhost", "QAS", "PUBLIC").getDestinationName());
        // A wrong password matches no pool and fails with error 10105004.
        OZSAPException unknown = assertThrows(OZSAPException.class,
                () -> manager.getSAPClient("800", "TESTER", "other", "EN", "localhost", "00"));
        assertEquals(10105004, unknown.getErrorCode());
    }

    @Test
    void runsAFunctionWithImportsAndAnImportTable() throws Throwable {
        start(DEV);
        // Exactly two sets come back, ITEMS then TOTALS. The assertion depends on the map
        // iterating in that order.
        Map<String, SAPResultSet> sets = run("Z_READ", new String[][] { { "CUSTOMER", "C100" }, { "ORDER", ORDER } }, new String[0][0]);
        assertEquals(List.of("Z_READ:ITEMS", "Z_READ:TOTALS"), List.copyOf(sets.keySet()));

        SAPResultSet items = sets.get("Z_READ:ITEMS");
        assertTrue(items.next());
        assertEquals("3.00", items.getString("AMOUNT"));
        assertTrue(items.next());
        assertEquals("4", items.getString("AMOUNT"));
        assertFalse(items.next());
        assertEquals(4, items.getMetaData().getColumnCount());
        // Each ITEMS row carries a detail set for its nested SERIALS table. The first row has at
        // least two serial rows, and the second has exactly one.
        List<SAPResultSet> serials = items.getDetailResultSets();
        assertEquals(2, serials.size());
        // next() is called twice before getString(0), so "M-01-2" is the value on the second
        // serial row.
        assertTrue(serials.get(0).next() && serials.get(0).next());
        assertEquals("M-01-2", serials.get(0).getString(0));
        assertTrue(serials.get(1).next() && !serials.get(1).next());

        SAPResultSet totals = sets.get("Z_READ:TOTALS");
        // TOTALS has one row: COUNT is 2, one for each ORDER row, and its first detail set is
        // named MATERIALS.
        totals.first();
        assertEquals("2", totals.getString("COUNT"));
        assertEquals("MATERIALS", totals.getDetailResultSets().get(0).getName());
    }

    @Test
    void runsAFunctionWithAStructureAndTableInput() throws Throwable {
        start(DEV);
        Map<String, SAPResultSet> sets = run("STFC_STRUCTURE",
                new String[][] { { "IMPORTSTRUCT", "[{\"RFCCHAR1\":\"A\",\"RFCINT4\":42}]" } },
                new String[][] { { "RFCTABLE", "[{\"RFCCHAR1\":\"X\"},{\"RFCCHAR1\":\"Y\"}]" } });
        // The three sets are the changing table, the export structure ECHOSTRUCT, and
        // SimpleFieldSet, which holds scalar exports such as RESPTEXT.
        assertEquals(List.of("STFC_STRUCTURE:RFCTABLE", "STFC_STRUCTURE:ECHOSTRUCT", "STFC_STRUCTURE:SimpleFieldSet"),
                List.copyOf(sets.keySet()));
        SAPResultSet table = sets.get("STFC_STRUCTURE:RFCTABLE");
        StringBuilder chars = new StringBuilder();
        while (table.next()) {
            chars.append(table.getString("RFCCHAR1"));
        }
        // The table returns X and Y as sent, then A, the RFCCHAR1 of the import structure. That
        // makes 3 rows, the count that RESPTEXT reports.
        assertEquals("XYA", chars.toString());
        SAPResultSet echo = sets.get("STFC_STRUCTURE:ECHOSTRUCT");
        echo.first();
        assertEquals("42", echo.getString("RFCINT4"));
        SAPResultSet simple = sets.get("STFC_STRUCTURE:SimpleFieldSet");
        simple.first();
        assertEquals("Destination DEV: 3 rows in RFCTABLE", simple.getString("RESPTEXT"));
        // A table row that names a field the table lacks makes the run throw.
        assertThrows(Exception.class, () -> run("STFC_STRUCTURE", new String[0][0],
                new String[][] { { "RFCTABLE", "[{\"NO_SUCH_FIELD\":\"X\"}]" } }));
    }

    @Test
    void readsAResultSet() throws Throwable {
        start(DEV);
        SAPResultSet set = run("STFC_STRUCTURE",
                new String[][] { { "IMPORTSTRUCT", "[{\"RFCDATE\":\"20261217\",\"RFCTIME\":\"101530\"}]" } },
                new String[][] { { "RFCTABLE", "[{\"RFCDATA1\":\"first\"}]" } }).get("STFC_STRUCTURE:RFCTABLE");
        // Metadata column 10 is RFCDATE, while getString(9) below reads the same column. Metadata
        // indexes therefore run one above the row getters.
        assertEquals("DATE", set.getMetaData().getColumnTypeName(10));
        assertEquals("RFCDATE", set.getMetaData().getColumnName(10));
        assertTrue(set.next());
        // The first row leaves RFCDATE unset, and it reads back as a Date whose time is -1 rather
        // than null.
        assertEquals(-1, set.getDate("RFCDATE").getTime());
        assertTrue(set.next());
        // The date 20261217 sent in the import structure reads back as 2026-12-17.
        assertEquals("2026-12-17", set.getString(9));
        assertEquals(Date.valueOf("2026-12-17"), set.getDate("RFCDATE"));
        assertFalse(set.next());
        set.first();
        assertEquals("first", set.getString("RFCDATA1"));
        // An unknown column name reads as null instead of throwing.
        assertNull(set.getString("NO_SUCH_COLUMN"));
        // Without ORDER, Z_READ returns an empty ITEMS set, so first() returns false.
        assertFalse(run("Z_READ", new String[][] { { "CUSTOMER", "C1" } }, new String[0][0]).get("Z_READ:ITEMS").first());
    }

    @Test
    void searchesFunctionNames() throws Exception {
        start(DEV);
        OZSAPDataFactory factory = new OZSAPDataFactory();
        // A null pattern lists every function in name order, and "STFC*" keeps only the names with
        // that prefix.
        assertEquals(List.of("RFC_FUNCTION_SEARCH", "STFC_STRUCTURE", "Z_READ"), factory.getFunctions(module("DEV", store("DEV")), "DEV", null));
        assertEquals(List.of("STFC_STRUCTURE"), factory.getFunctions(module("DEV", store("DEV")), "DEV", "STFC*"));
    }

    @Test
    void describesAFunctionsParameters() throws Exception {
        start(DEV);
        OZAttributeList[] params = new OZAttributeList[1];
        Hashtable[] datasets = new Hashtable[1];
        // params and datasets are one-element out arrays. params[0] maps each parameter name to
        // its kind, and datasets[0] maps each result parameter to its fields.
        new OZSAPDataFactory().getFunctionParameters(module("DEV", store("DEV")), "DEV", "Z_READ", params, datasets);
        assertEquals("TABLE", params[0].get("ORDER"));
        assertEquals("OZSAPDATASET", params[0].get("ITEMS"));
        assertEquals("OZSAPDATASET", params[0].get("TOTALS"));
        // RETURN has no entry in the parameter list.
        assertNull(params[0].get("RETURN"));
        OZBasicDataField[] items = (OZBasicDataField[]) datasets[0].get("ITEMS");
        // The fourth field of ITEMS is AMOUNT, reported with java.sql.Types.DECIMAL.
        assertEquals("AMOUNT", items[3].getFieldName());
        assertEquals(java.sql.Types.DECIMAL, items[3].getFieldType());

        // For STFC_STRUCTURE the Ex call reports RFCTABLE as OZSAPTABLESET and adds
        // SimpleFieldSet, whose first field is RESPTEXT.
        new OZSAPDataFactory().getFunctionParametersEx(module("DEV", store("DEV")), "DEV", "STFC_STRUCTURE", params, datasets);
        assertEquals("OZSAPTABLESET", params[0].get("RFCTABLE"));
        assertEquals("OZSAPDATASET", params[0].get("SimpleFieldSet"));
        assertEquals("RESPTEXT", ((OZBasicDataField[]) datasets[0].get("SimpleFieldSet"))[0].getFieldName());
    }

    @Test
    void listsTheFieldsOfOneParameter() throws Exception {
        start(DEV);
        OZSAPDataFactory factory = new OZSAPDataFactory();
        // ORDER has three fields, and each maps to its JCo type name, such as BCD for PRICE.
        OZAttributeList order = factory.getTableParameters(module("DEV", store("DEV")), "DEV", "Z_READ", "ORDER");
        assertEquals(3, order.length());
        assertEquals("BCD", order.get("PRICE"));
        // Lower-case "items" still finds ITEMS. Key index 4, the fifth field, is the nested
        // SERIALS table.
        OZAttributeList items = factory.getTableParameters(module("DEV", store("DEV")), "DEV", "Z_READ", "items");
        assertEquals("SERIALS", items.getKey(4));
        // Import structures are described the same way as tables.
        assertEquals("DATE", factory.getTableParameters(module("DEV", store("DEV")), "DEV", "STFC_STRUCTURE", "IMPORTSTRUCT").get("RFCDATE"));
    }

    @Test
    void releasesEveryPoolAtShutdown() throws Exception {
        start(DEV + QAS);
        // release empties the alias list and has JCo forget every destination, so both lookups
        // throw.
        manager.release();
        assertTrue(manager.getAliasList().isEmpty());
        assertThrows(JCoException.class, () -> JCoDestinationManager.getDestination("DEV"));
        assertThrows(JCoException.class, () -> JCoDestinationManager.getDestination("QAS"));
    }
}
