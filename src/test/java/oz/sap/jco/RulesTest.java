/*
 * Checks the rules beneath the jobs, mostly by calling helpers directly. It covers how
 * SAPClientInfo picks a connection type and builds its lookup key, and how OZSAPConst takes the
 * alias out of a settings key. It covers how suffixes are applied, including fallbacks for bad
 * numbers and Base64 passwords, and how stream-read aliases get defaults. It also covers literal
 * splitting, how the destination provider keeps and replaces destinations, how a failing
 * connection check rebuilds the pool, and how OZSAPResultSet parses dates and timestamps. Tests
 * that need a running manager start one through the fixture.
 */
package oz.sap.jco;

import static org.junit.jupiter.api.Assertions.*;

import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoException;
import com.sap.conn.jco.JCoMetaData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import oz.dm.meta.OZSAPDataStore;
import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.util.OZAttributeList;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest extends SapFixture {

    /**
     * Fixes the login values and takes only the values that set the type. gwserv is given the
     * gwhost argument, so the two are always both empty or both set.
     */
    private static SAPClientInfo client(String sysno, String r3name, String group, String gwhost, String tpname, String tphost) {
        SAPClientInfo info = new SAPClientInfo();
        info.setClient("800");
        info.setUser("U");
        info.setPWD("P");
        info.setLanguage("EN");
        info.setHost("h");
        info.setSystemNO(sysno);
        info.setR3Name(r3name);
        info.setGroup(group);
        info.setGWHost(gwhost);
        info.setGWServ(gwhost);
        info.setTPName(tpname);
        info.setTPHost(tphost);
        return info;
    }

    /**
     * Destination properties holding a single application-server host.
     */
    private static Properties host(String host) {
        Properties properties = new Properties();
        properties.setProperty("jco.client.ashost", host);
        return properties;
    }

    @Test
    void detectsTheConnectionTypeAndBuildsTheKey() {
        // Type 1 when sysno is set, even with r3name and group; type 2 when sysno is empty and
        // r3name is set; type 3 when sysno is joined by a gateway. A gateway with tpname and
        // tphost gives -1 while a password is set, 5 once the password is cleared, and 4 once
        // tphost is cleared too.
        assertEquals(1, SAPClientInfo.getConnectionType(client("00", "R3", "G", "", "", "")));
        assertEquals(2, SAPClientInfo.getConnectionType(client("", "R3", "G", "", "", "")));
        assertEquals(3, SAPClientInfo.getConnectionType(client("00", "", "", "gw", "", "")));
        SAPClientInfo gateway = client("", "", "", "gw", "TP", "tp");
        assertEquals(-1, SAPClientInfo.getConnectionType(gateway));
        gateway.setPWD("");
        assertEquals(5, SAPClientInfo.getConnectionType(gateway));
        gateway.setTPHost("");
        assertEquals(4, SAPClientInfo.getConnectionType(gateway));
        // The key joins all twelve values with colons and writes null as "null".
        assertEquals("1:2:3:4:5:6:7:8:9:10:11:null",
                SAPClientInfo.getKEY("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", null));
    }

    @Test
    void takesTheSidFromAKeyBySuffix() {
        // The alias is the text before the known suffix, dots included: "A.B.gwhost" gives "A.B".
        // An unknown suffix gives null, and a key with no dot throws.
        assertEquals("PRD", OZSAPConst.getSID("PRD.client"));
        assertEquals("A.B", OZSAPConst.getSID("A.B.gwhost"));
        assertEquals("X", OZSAPConst.getSID("X.timeoutcheckperiod"));
        assertEquals("X", OZSAPConst.getSID("X.password_encrypted"));
        assertEquals("X", OZSAPConst.getSID("X.props"));
        assertNull(OZSAPConst.getSID("X.unknown"));
        assertThrows(StringIndexOutOfBoundsException.class, () -> OZSAPConst.getSID("client"));
    }

    @Test
    void appliesEachSettingByItsSuffix() throws Exception {
        String password = Base64.getEncoder().encodeToString("pw2".getBytes());
        // maxcnt=many is not a number and falls back to 5, and istrace accepts TRUE. With
        // password_encrypted listed after password, getPWD returns the decoded pw2.
        start("X.client=1\nX.user=u\nX.password=p\nX.language=EN\nX.host=h\nX.gwhost=g\nX.tphost=t\nX.timeout=5\n"
                + "X.timeoutcheckperiod=7\nX.maxcnt=many\nX.initcnt=3\nX.istrace=TRUE\nX.password_encrypted=" + password + "\n");
        SAPClientInfo x = info("X");
        assertEquals("h", x.getHost());
        assertEquals("g", x.getGWHost());
        assertEquals("t", x.getTPHost());
        assertEquals(5, x.getTimeout());
        assertEquals(7, x.getCheckPeriod());
        assertEquals(5, x.getMaxCnt());
        assertEquals(3, x.getInitCnt());
        assertTrue(x.isTrace());
        assertEquals("pw2", x.getPWD());
    }

    @Test
    void appliesPropsToTheDestinationAndKeepsThemOnSave() throws Exception {
        // props holds semicolon-separated JCo properties laid over the alias's own values, so the
        // destination's user becomes OTHER. Removing QAS rewrites the file, and DEV's props must
        // survive that rewrite.
        start(DEV + QAS + "DEV.props=jco.client.user=OTHER;jco.client.lang=DE\n");
        assertTrue(manager.getSAPClient("DEV").getAttributes().contains("user=OTHER"));
        manager.removeClientPool("QAS");
        restart();
        assertEquals("jco.client.user=OTHER;jco.client.lang=DE", info("DEV").getProps());
    }

    @Test
    void splitsOnALiteralSeparator() {
        // The separator is literal, not a regex, so "." splits on the dot. "a::b::" keeps one
        // trailing empty part.
        assertArrayEquals(new String[] { "a", "b", "" }, OZStringUtil.split("a::b::", "::"));
        assertArrayEquals(new String[] { "a", "b" }, OZStringUtil.split("a.b", "."));
        // Empty input gives one empty part with "::" but none with ";". Null input or an empty
        // separator gives an empty array.
        assertArrayEquals(new String[] { "" }, OZStringUtil.split("", "::"));
        assertEquals(0, OZStringUtil.split("", ";").length);
        assertEquals(0, OZStringUtil.split(null, ";").length);
        assertEquals(0, OZStringUtil.split("a", "").length);
    }

    @Test
    void readsDefaultsForMissingValues() throws Exception {
        // Builds the stream an alias is read from. With both SAP_SID and sid present, sid wins,
        // and maxcnt "x" falls back to 5. The absent keys behave differently: initcnt becomes 1
        // over the earlier 4, timeout keeps 42, doConnectionCheck resets to false, and host reads
        // as "".
        OZAttributeList list = new OZAttributeList();
        list.put("SAP_SID", "OLD");
        list.put("sid", "NEW");
        list.put("maxcnt", "x");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        list.write(new OZDataOutputStream(bytes));
        SAPClientInfo info = new SAPClientInfo();
        info.setMaxCnt(9);
        info.setInitCnt(4);
        info.setTimeout(42);
        info.setDoConnectionCheck(true);
        info.read(new OZDataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("NEW", info.getSAPSID());
        assertEquals(5, info.getMaxCnt());
        assertEquals(1, info.getInitCnt());
        assertEquals(42, info.getTimeout());
        assertFalse(info.isDoConnecionCheck());
        assertEquals("", info.getHost());

        // Writing sets the type from the values present. With no connection values it is -1, hence
        // "TYPE-1".
        info.write(new OZDataOutputStream(new ByteArrayOutputStream()));
        assertEquals("TYPE-1", info.getType());
    }

    @Test
    void providerKeepsAndChangesDestinations() throws Exception {
        start(DEV);
        OZDestinationDataProvider provider = OZDestinationDataProvider.getInstance();
        // Neither a second add under the same name nor a property set on the returned Properties
        // changes the host the destination reports.
        provider.addDestination("T1", host("localhost"));
        provider.addDestination("T1", host("other"));
        provider.getDestinationProperties("T1").setProperty("jco.client.ashost", "changed");
        assertEquals("localhost", JCoDestinationManager.getDestination("T1").getApplicationServerHost());

        // Changing the properties replaces the destination, and JCo then reports the new host.
        // Passing null removes it, so the lookup throws.
        provider.changePropertiesForABAP_AS(host("sap.invalid"), "T1");
        assertEquals("sap.invalid", JCoDestinationManager.getDestination("T1").getApplicationServerHost());

        provider.changePropertiesForABAP_AS(null, "T1");
        assertFalse(provider.hasDestionation("T1"));
        assertThrows(JCoException.class, () -> JCoDestinationManager.getDestination("T1"));
    }

    @Test
    void connectionCheckRebuildsThePoolOnce() throws Exception {
        start(DEV);
        // Points DEV's live destination at a host that does not resolve. Because DEV has
        // doConnectionCheck, init's ping fails and the pool is rebuilt from the alias settings,
        // which name localhost.
        OZDestinationDataProvider.getInstance().changePropertiesForABAP_AS(host("sap.invalid"), "DEV");
        OZSAPDataStore store = store("DEV");
        store.init();
        assertEquals("localhost", ((OZSAPConnection) store.getConnection()).getConnection().getApplicationServerHost());
        store.free();

        // Here the alias itself names the bad host, so the rebuild fails as well. init throws the
        // ping error, and the alias no longer matches by its values.
        start(DEV.replace("localhost", "sap.invalid"));
        Exception failed = assertThrows(Exception.class, () -> store("DEV").init());
        assertTrue(failed.getMessage().startsWith("SAP reconnection is ping error."));
        assertNull(manager.getSID("800", "DEVELOPER", "secret", "EN", "sap.invalid", "00", "", ""));
    }

    @Test
    void parsesDatesAndTimestamps() throws Exception {
        // One row per cell: TS holds the full text as TYPE_CHAR, and D holds the part before the
        // first space as TYPE_DATE.
        String[] cells = { "2026-12-17 10:15:30.5", "0000-00-00 00:00:00", "2026-12-17 10:15:30", "2026-12-17 10:15:30.",
                "2026-12-17 10:15:30.1234567890", "2026-12-17", "2026-1x-17 10:15:30", "" };
        String[][] values = new String[cells.length][];
        for (int i = 0; i < cells.length; i++) {
            values[i] = new String[] { cells[i], cells[i].split(" ")[0] };
        }
        OZSAPResultSet set = new OZSAPResultSet("T", values, new String[] { "TS", "D" },
                new int[] { JCoMetaData.TYPE_CHAR, JCoMetaData.TYPE_DATE });
        set.next();
        assertEquals(Timestamp.valueOf("2026-12-17 10:15:30.5"), set.getTimestamp("TS"));
        // The fraction ".5" reads as 500000000 nanoseconds.
        assertEquals(500000000, set.getTimestamp("TS").getNanos());
        set.next();
        // An all-zero value reads as time -1, not as null.
        assertEquals(-1, set.getTimestamp("TS").getTime());
        assertEquals(-1, set.getDate("D").getTime());
        set.next();
        assertEquals(Timestamp.valueOf("2026-12-17 10:15:30"), set.getTimestamp("TS"));
        // Rows 3 to 6 hold a trailing dot, a ten-digit fraction, a bare date and a non-digit
        // month, and each must throw SQLException. The cell text is the failure message.
        for (int bad = 3; bad < 7; bad++) {
            set.next();
            assertThrows(SQLException.class, () -> set.getTimestamp("TS"), cells[bad]);
        }
        // The loop ends on row 6, whose date "2026-1x-17" fails as well.
        assertThrows(SQLException.class, () -> set.getDate("D"));
        set.next();
        // An empty cell reads as null in both columns.
        assertNull(set.getTimestamp("TS"));
        assertNull(set.getDate("D"));
    }
}
