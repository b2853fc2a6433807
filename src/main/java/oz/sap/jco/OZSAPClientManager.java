/*
 * Keeps SAP connection settings per alias and turns each entry into a pooled JCo destination
 * served by the shared OZDestinationDataProvider. The constructor reads a properties file, fills
 * m_clients through loadProperties and setSAPInfo, then starts every pool with createClientPool,
 * which pings the destination and records a lookup key in m_sidHash. Callers fetch destinations by
 * SID or by connection fields. The add, modify and remove methods change m_clients, rebuild or
 * drop the pool, and rewrite the file through save. Every pool change goes through removePool,
 * which unregisters the provider, so registering it again must follow.
 */
package oz.sap.jco;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.ext.Environment;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import oz.framework.db.Auth;
import oz.framework.sap.SAPClientManager;
import oz.server.OZServer;
import oz.server.PathProperties;
import oz.util.OZAttributeList;
import oz.util.SortProperties;

/**
 * The logger cat used throughout comes from SAPClientManager.
 */
public class OZSAPClientManager extends SAPClientManager {
	/**
	 * Keys are aliases: the SID parsed from each property name at load time, or the alias passed
	 * to addClientPool and modifyClientPool. Values are mutable SAPClientInfo entries that
	 * getAliasList also hands out.
	 */
	private Hashtable m_clients = new Hashtable(); // SAPClientInfo by SID
	/**
	 * Filled only by createClientPool after a successful ping, and cleared per SID by removePool,
	 * so a lookup by connection fields finds nothing for a pool that failed to start.
	 */
	private Hashtable m_sidHash = new Hashtable(); // key : SAPClientInfo.getKEY(...), value : SAP SID
	/**
	 * The value "./" means no configuration file was read; save() checks for exactly this value
	 * and then writes nothing.
	 */
	private String configureFilePath = "./";
	/**
	 * One provider instance holds the properties of every destination and is registered or
	 * unregistered with the JCo Environment as pools change.
	 */
	private OZDestinationDataProvider ozProvider = null;

	/**
	 * Reads the file, loads its entries and starts all pools in that order; any failure aborts
	 * construction with an OZSAPException.
	 */
	public OZSAPClientManager() throws Exception {
		try {
			SortProperties sortprops = new SortProperties();
			// In bare standalone mode, or when PathProperties has no instance, no file is read:
			// sortprops stays empty, m_clients starts empty and the path keeps "./".
			if (!OZServer.isBareStandAlone) {
				PathProperties pathProps = PathProperties.getInstance();
				if (pathProps != null) {
					configureFilePath = pathProps.getSAPClientConfigureFileName();
					try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(configureFilePath))) {
						sortprops.load(in);
					}
				}
			}
			// The provider must be set before loadProperties and createClientPool, since starting
			// a pool hands its properties to it.
			ozProvider = OZDestinationDataProvider.getInstance();
			loadProperties(sortprops);
			createClientPool();
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException, so it must be caught first to
			// get its own code; anything else, including an OZSAPException from loading, is
			// wrapped under the generic code.
			throw new OZSAPException(16001001, "Can't find property file; " + e.getMessage(), e);
		} catch (IOException e) {
			throw new OZSAPException(16001002, "Failed read the property file; " + e.getMessage(), e);
		} catch (Throwable e) {
			throw new OZSAPException(16001000, "Unknown error occured. " + e.getMessage(), e);
		}
	}

	/**
	 * The whole file is overwritten with every entry in m_clients, in Hashtable order. When no
	 * configuration file was read, there is none to rewrite and the entries stay in memory only.
	 */
	private synchronized void save() throws IOException {
		if ("./".equals(configureFilePath))
			return;
		cat.info("Start save properties...");
		FileOutputStream fos = null;
		try {
			// Append is false, so the file is truncated and entries removed from m_clients
			// disappear from it.
			fos = new FileOutputStream(configureFilePath, false);
			PrintWriter out = new PrintWriter(new OutputStreamWriter(fos));
			out.println("###");
			out.println("###    Configuraion of SAP Connection Manager");
			out.println("###    Last Modified : " + new Date());
			out.println("###");

			String key = null;
			for (Enumeration et = m_clients.keys(); et.hasMoreElements();) {
				key = (String) et.nextElement();
				SAPClientInfo info = (SAPClientInfo) m_clients.get(key);
				out.println();
				// Each SAPClientInfo writes its own lines, with a blank line before and after it.
				info.save(out);
				out.println();
			}
			out.println("###    End.");
			// Only fos is closed below, so the writer must be flushed here or its buffered text is
			// lost.
			out.flush();
			cat.info("End save properties.");
		} finally {
			// Close failures are swallowed so they cannot replace an exception thrown while
			// writing.
			try {
				if (fos != null)
					fos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Hands connectProperties to the provider under key, then registers the provider with JCo. JCo
	 * accepts only one registered provider, so when one is already registered the
	 * IllegalStateException is logged as a warning and the method returns normally.
	 */
	private void registerDestinationData(String key, Properties connectProperties) throws OZSAPException {
		ozProvider.changePropertiesForABAP_AS(connectProperties, key);
		try {
			Environment.registerDestinationDataProvider(ozProvider);
		} catch (IllegalStateException providerAlreadyRegisteredException) {
			cat.warn("SAP Register " + providerAlreadyRegisteredException.getMessage());
		}
	}

	/**
	 * Builds an application-server destination without pool settings. Its name is the string
	 * getKEY builds from the six fields, with the other six passed as empty strings. Any failure
	 * is logged with its cause and rethrown as code 10105001 without the cause.
	 */
	public JCoDestination createClient(String client, String jcoUser, String jcoPasswd, String lang, String jcoAshost,
			String jcoSysnr) throws OZSAPException {
		try {
			Properties connectProperties = new Properties();

			connectProperties.setProperty("jco.client.client", client);
			connectProperties.setProperty("jco.client.user", jcoUser);
			connectProperties.setProperty("jco.client.passwd", jcoPasswd);
			connectProperties.setProperty("jco.client.lang", lang);
			connectProperties.setProperty("jco.client.ashost", jcoAshost);
			connectProperties.setProperty("jco.client.sysnr", jcoSysnr);

			String key = SAPClientInfo.getKEY(client, jcoUser, jcoPasswd, lang, jcoAshost, jcoSysnr, "", "", "", "",
					"", "");
			registerDestinationData(key, connectProperties);

			return JCoDestinationManager.getDestination(key);

		} catch (Exception e) {
			cat.error("Fail to connect to SAP", e);
			throw new OZSAPException(10105001, "Fail to connect to SAP");
		}
	}

	/**
	 * Same as the overload above, but the destination is named by sid, so it shares its name with
	 * the pool createClientPool registers for that SID.
	 */
	public JCoDestination createClient(String client, String jcoUser, String jcoPasswd, String lang, String jcoAshost,
			String jcoSysnr, String sid) throws OZSAPException {
		try {
			Properties connectProperties = new Properties();
			connectProperties.setProperty("jco.client.client", client);
			connectProperties.setProperty("jco.client.user", jcoUser);
			connectProperties.setProperty("jco.client.passwd", jcoPasswd);
			connectProperties.setProperty("jco.client.lang", lang);
			connectProperties.setProperty("jco.client.ashost", jcoAshost);
			connectProperties.setProperty("jco.client.sysnr", jcoSysnr);

			registerDestinationData(sid, connectProperties);

			return JCoDestinationManager.getDestination(sid);
		} catch (Exception e) {
			cat.error("Fail to connect to SAP", e);
			throw new OZSAPException(10105001, "Fail to connect to SAP");
		}
	}

	/**
	 * Asks JCo for the destination the registered provider knows under sid. A null sid, which the
	 * lookup overloads pass when m_sidHash has no match, fails with code 10105004 before JCo is
	 * called.
	 */
	public JCoDestination getSAPClient(String sid) throws OZSAPException {
		if (sid == null)
			throw new OZSAPException(10105004, "SID is null");

		try {
			return JCoDestinationManager.getDestination(sid);
		} catch (Exception e) {
			cat.error("Fail to get SAP Client from pool", e);
			throw new OZSAPException(10105001, "Fail to get SAP Client from pool");
		}
	}

	/**
	 * Finds the SID stored by createClientPool. The lookup only hits if getKEY, given these
	 * arguments with the other fields empty, yields the string stored for that entry.
	 */
	public JCoDestination getSAPClient(String client, String user, String password, String language, String gwhost,
			String gwserv) throws OZSAPException {
		String key = SAPClientInfo.getKEY(client, user, password, language, gwhost, gwserv, "", "", "", "", "", "");
		return getSAPClient((String) m_sidHash.get(key));
	}

	/**
	 * Message-server variant: the system number position is empty, and mshost and group fill the
	 * seventh and eighth key positions. A miss ends in the null-SID error of getSAPClient(String).
	 */
	public JCoDestination getSAPClient(String client, String user, String password, String language, String gwhost,
			String mshost, String group) throws OZSAPException {
		String key = SAPClientInfo.getKEY(client, user, password, language, gwhost, "", mshost, group, "", "", "", "");
		return getSAPClient((String) m_sidHash.get(key));
	}

	/**
	 * Returns null when no started pool matches. Unlike the getSAPClient overloads, it passes all
	 * eight fields to getKEY.
	 */
	public String getSID(String client, String user, String password, String language, String gwhost, String gwserv,
			String mshost, String group) {
		String key = SAPClientInfo.getKEY(client, user, password, language, gwhost, gwserv, mshost, group, "", "", "",
				"");
		return (String) m_sidHash.get(key);
	}

	public void loadProperties(SortProperties properties) throws Exception {
		loadProperties(properties, null);
	}

	/**
	 * Walks property names in the order SortProperties returns them. OZSAPConst.getSID extracts
	 * the SID from each name, and names without one are logged and skipped. The method only fills
	 * m_clients; pools are started separately by createClientPool.
	 */
	public void loadProperties(SortProperties properties, String filterSid) throws Exception {
		String sid = null;
		Vector vec = properties.propertyNames();
		for (int i = 0; i < vec.size(); i++) {
			String key = (String) vec.elementAt(i);

			sid = OZSAPConst.getSID(key);
			if (sid == null) {
				cat.debug("Unknown Properties '" + key + "=" + properties.getProperty(key) + "'");
				continue;
			} else if (null != filterSid) {
				if (!filterSid.equalsIgnoreCase(sid))
					continue;
			}

			// Settings of a known SID merge into its existing info, so reloading overwrites single
			// settings and keeps the rest.
			SAPClientInfo info = (SAPClientInfo) m_clients.get(sid);
			if (info == null) {
				info = new SAPClientInfo();
				info.setSAPSID(sid);
				info.setAlias(sid);
				m_clients.put(sid, info);
			}

			// The entry is created before this check, so a SID whose values are all empty still
			// gets an info holding its defaults.
			String value = properties.getProperty(key, "");
			if (value.length() == 0) {
				continue;
			}

			setSAPInfo(info, key, value);
		}
	}

	/**
	 * Builds a destination from a stored entry without pool settings, named by the getKEY string
	 * of the fields its connection type uses, not by the SID. Type 1 uses an application server
	 * and type 2 a message server with R3 name and group. Type 3 adds a gateway to type 1, type 4
	 * uses gateway host, service and tpname, and type 5 adds tphost. Every failure, including the
	 * default case, comes back as an OZSAPException carrying the cause's message.
	 */
	public JCoDestination createClient(String alias) throws OZSAPException {
		SAPClientInfo info = (SAPClientInfo) m_clients.get(alias);
		if (null == info) {
			throw new OZSAPException("Cannot find such alias");
		}

		try {
			switch (SAPClientInfo.getConnectionType(info)) {
			case 1: {
				Properties connectProperties = new Properties();
				connectProperties.setProperty("jco.client.client", info.getClient());
				connectProperties.setProperty("jco.client.user", info.getUser());
				connectProperties.setProperty("jco.client.passwd", info.getPWD());
				connectProperties.setProperty("jco.client.lang", info.getLanguage());
				connectProperties.setProperty("jco.client.ashost", info.getHost());
				connectProperties.setProperty("jco.client.sysnr", info.getSystemNO());
				// Extra settings from props are applied after the fixed fields, so a props entry
				// with the same key overrides them.
				setProperties(connectProperties, info.getProps());

				String key = SAPClientInfo.getKEY(info.getClient(), info.getUser(), info.getPWD(), info.getLanguage(),
						info.getHost(), info.getSystemNO(), "", "", "", "", "", "");
				registerDestinationData(key, connectProperties);
				return JCoDestinationManager.getDestination(key);
			}
			case 2: {
				Properties connectProperties = new Properties();
				connectProperties.setProperty("jco.client.client", info.getClient());
				connectProperties.setProperty("jco.client.user", info.getUser());
				connectProperties.setProperty("jco.client.passwd", info.getPWD());
				connectProperties.setProperty("jco.client.lang", info.getLanguage());
				// The single host field serves as the message-server host for this type.
				connectProperties.setProperty("jco.client.mshost", info.getHost());
				connectProperties.setProperty("jco.client.r3name", info.getR3Name());
				connectProperties.setProperty("jco.client.group", info.getGroup());
				setProperties(connectProperties, info.getProps());

				String key = SAPClientInfo.getKEY(info.getClient(), info.getUser(), info.getPWD(), info.getLanguage(),
						info.getHost(), "", info.getR3Name(), info.getGroup(), "", "", "", "");
				registerDestinationData(key, connectProperties);
				return JCoDestinationManager.getDestination(key);
			}
			case 3: {
				Properties connectProperties = new Properties();
				connectProperties.setProperty("jco.client.client", info.getClient());
				connectProperties.setProperty("jco.client.user", info.getUser());
				connectProperties.setProperty("jco.client.passwd", info.getPWD());
				connectProperties.setProperty("jco.client.lang", info.getLanguage());
				connectProperties.setProperty("jco.client.ashost", info.getHost());
				connectProperties.setProperty("jco.client.sysnr", info.getSystemNO());
				connectProperties.setProperty("jco.client.gwhost", info.getGWHost());
				connectProperties.setProperty("jco.client.gwserv", info.getGWServ());
				setProperties(connectProperties, info.getProps());

				String key = SAPClientInfo.getKEY(info.getClient(), info.getUser(), info.getPWD(), info.getLanguage(),
						info.getHost(), info.getSystemNO(), "", "", info.getGWHost(), info.getGWServ(), "", "");
				registerDestinationData(key, connectProperties);
				return JCoDestinationManager.getDestination(key);
			}
			case 4: {
				Properties connectProperties = new Properties();
				connectProperties.setProperty("jco.client.gwhost", info.getGWHost());
				connectProperties.setProperty("jco.client.gwserv", info.getGWServ());
				connectProperties.setProperty("jco.client.tpname", info.getTPName());
				setProperties(connectProperties, info.getProps());

				String key = SAPClientInfo.getKEY("", "", "", "", "", "", "", "", info.getGWHost(), info.getGWServ(),
						info.getTPName(), "");
				registerDestinationData(key, connectProperties);
				return JCoDestinationManager.getDestination(key);
			}
			case 5: {
				Properties connectProperties = new Properties();
				connectProperties.setProperty("jco.client.gwhost", info.getGWHost());
				connectProperties.setProperty("jco.client.gwserv", info.getGWServ());
				connectProperties.setProperty("jco.client.tpname", info.getTPName());
				connectProperties.setProperty("jco.client.tphost", info.getTPHost());
				setProperties(connectProperties, info.getProps());

				String key = SAPClientInfo.getKEY("", "", "", "", "", "", "", "", info.getGWHost(), info.getGWServ(),
						info.getTPName(), info.getTPHost());
				registerDestinationData(key, connectProperties);
				return JCoDestinationManager.getDestination(key);
			}
			default:
				throw new OZSAPException("[" + info.getSAPSID() + "] need more arguments");
			}
		} catch (Exception e) {
			throw new OZSAPException(e.getMessage(), e);
		}
	}

	/**
	 * Parses "k1=v1;k2=v2" into two properties, k1 to v1 and k2 to v2; null or empty props add
	 * nothing. Entries are put in order, so a later duplicate key wins.
	 */
	private void setProperties(Properties connectProperties, String props) {
		if (OZStringUtil.isNullOrEmpty(props))
			return;
		final String SPLIT1 = ";";
		final String SPLIT2 = "=";
		String[] entries = OZStringUtil.split(props, SPLIT1);
		for (int inx = 0; inx < entries.length; inx++) {
			String[] pair = OZStringUtil.split(entries[inx], SPLIT2);
			connectProperties.put(pair[0], pair[1]);
		}
	}

	/**
	 * An unknown alias gives false.
	 */
	public boolean isDoConnectionCheck(String alias) {
		SAPClientInfo info = (SAPClientInfo) m_clients.get(alias);
		if (info == null)
			return false;

		return info.isDoConnecionCheck();
	}

	/**
	 * Starts the pool of every alias. createClientPool(String) logs each failure itself, so one
	 * bad entry does not stop the others.
	 */
	private void createClientPool() throws OZSAPException {
		String key = null;
		for (Enumeration et = m_clients.keys(); et.hasMoreElements();) {
			key = (String) et.nextElement();
			createClientPool(key);
		}
	}

	/**
	 * An existing alias is refused before anything changes. The entry is stored and its settings
	 * applied before the pool starts. Settings with null or empty values are skipped and keep the
	 * defaults of a new SAPClientInfo.
	 */
	public void addClientPool(String alias, String connectionType, OZAttributeList property) throws IOException {
		SAPClientInfo info = (SAPClientInfo) m_clients.get(alias);
		if (info != null) {
			throw new IOException("[" + alias + "] alias name is exits.");
		}

		info = new SAPClientInfo();
		info.setSAPSID(alias);
		info.setAlias(alias);
		m_clients.put(alias, info);

		info.setType(connectionType);
		String key = null;
		String value = null;
		int size = property.length();
		for (int inx = 0; inx < size; inx++) {
			key = property.getKey(inx);
			value = property.getValue(inx);
			if (value == null || value.length() == 0) {
				continue;
			}

			setSAPInfo(info, key, value);
		}

		// createClientPool logs its own failures, so an entry whose pool fails to start is still
		// kept and written by save.
		try {
			createClientPool(alias);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		// Rewrites the whole file, or does nothing when no configuration file was read.
		save();
	}

	/**
	 * A targetAlias held by another entry is refused before anything changes. The old alias and
	 * its pool are then removed, so targetAlias may equal alias. The new entry starts from
	 * defaults; settings not passed in are not carried over.
	 */
	public void modifyClientPool(String alias, String targetAlias, String connectionType, OZAttributeList property)
			throws IOException {
		if (OZStringUtil.isNullOrEmpty(alias)) {
			throw new IOException("SID is null");
		}
		if (OZStringUtil.isNullOrEmpty(targetAlias)) {
			throw new IOException("Target SID is null");
		}
		SAPClientInfo info = (SAPClientInfo) m_clients.get(alias);
		if (info == null) {
			throw new IOException("[" + alias + "] alias name is not exits.");
		}
		if (!alias.equals(targetAlias) && m_clients.get(targetAlias) != null) {
			throw new IOException("[" + targetAlias + "] alias name is exits.");
		}
		// The old pool goes before the map entry, because removePool needs the old info's SID to
		// clear m_sidHash and the provider's data.
		removePool(info);
		m_clients.remove(alias);

		info = new SAPClientInfo();
		info.setSAPSID(targetAlias);
		info.setAlias(targetAlias);
		info.setType(connectionType);
		m_clients.put(targetAlias, info);

		String key = null;
		String value = null;
		int size = property.length();
		for (int inx = 0; inx < size; inx++) {
			key = property.getKey(inx);
			value = property.getValue(inx);
			if (value == null || value.length() == 0) {
				continue;
			}

			setSAPInfo(info, key, value);
		}

		try {
			// As in addClientPool, a pool that fails to start is only logged, and the new entry is
			// still saved.
			createClientPool(targetAlias);
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
		save();

	}

	/**
	 * Removes the pool and registers the provider again, since removePool unregistered it and the
	 * remaining aliases still need it to resolve. It then drops the entry and rewrites the file.
	 */
	public void removeClientPool(String alias) throws IOException {
		if (OZStringUtil.isNullOrEmpty(alias)) {
			throw new IOException("SID is null");
		}
		SAPClientInfo info = (SAPClientInfo) m_clients.get(alias);
		if (info == null) {
			throw new IOException("[" + alias + "] alias name is not exits.");
		}

		removePool(info);
		Environment.registerDestinationDataProvider(ozProvider);
		m_clients.remove(alias);
		save();
	}

	/**
	 * Matches keys by suffix, so full property names and bare setting names both work. Order
	 * matters: "gwhost" and "tphost" are tested before "host" because they also end with it. Any
	 * other key ending in "host", such as "mshost", sets the host field. Keys with no known suffix
	 * are ignored.
	 */
	private void setSAPInfo(SAPClientInfo info, String key, String value) {
		if (key.endsWith("client")) {
			info.setClient(value);
		} else if (key.endsWith("user")) {
			info.setUser(value);
		} else if (key.endsWith("password")) {
			info.setPWD(value);
		} else if (key.endsWith("language")) {
			info.setLanguage(value);
		} else if (key.endsWith("tpname")) {
			info.setTPName(value);
		} else if (key.endsWith("gwhost")) {
			info.setGWHost(value);
		} else if (key.endsWith("gwserv")) {
			info.setGWServ(value);
		} else if (key.endsWith("tphost")) {
			info.setTPHost(value);
		} else if (key.endsWith("host")) {
			info.setHost(value);
		} else if (key.endsWith("r3name")) {
			info.setR3Name(value);
		} else if (key.endsWith("group")) {
			info.setGroup(value);
		} else if (key.endsWith("sysno")) {
			info.setSystemNO(value);
		} else if (key.endsWith("maxcnt")) {
			// Text that is not an integer keeps the default 5, and the finally block stores the
			// result in every case: "10" gives 10, "ten" gives 5.
			int maxCnt = 5;
			try {
				maxCnt = Integer.parseInt(value);
			} catch (Exception e) {
			} finally {
				info.setMaxCnt(maxCnt);
			}
		} else if (key.endsWith("initcnt")) {
			// The default is 1 when the value does not parse.
			int initCnt = 1;
			try {
				initCnt = Integer.parseInt(value);
			} catch (Exception e) {
			} finally {
				info.setInitCnt(initCnt);
			}
		} else if (key.endsWith("timeout")) {
			// The default is 600000 when the value does not parse as a long.
			long timeout = 600000L;
			try {
				timeout = Long.parseLong(value);
			} catch (Exception e) {
			} finally {
				info.setTimeout(timeout);
			}
		} else if (key.endsWith("timeoutcheckperiod")) {
			// "timeoutcheckperiod" does not end with "timeout", so it reaches this branch; the
			// default is 1000.
			long timeoutCheckPeriod = 1000L;
			try {
				timeoutCheckPeriod = Long.parseLong(value);
			} catch (Exception e) {
			} finally {
				info.setCheckPeriod(timeoutCheckPeriod);
			}
		} else if (key.endsWith("istrace")) {
			// Boolean.valueOf(String) does not throw: only "true" in any case gives true, so "yes"
			// or "1" store false.
			boolean isTrace = false;
			try {
				isTrace = Boolean.valueOf(value);
			} catch (Exception e) {
			} finally {
				info.setTrace(isTrace);
			}

		} else if (key.endsWith("doConnectionCheck")) {
			boolean doConnectionCheck = false;
			try {
				doConnectionCheck = Boolean.valueOf(value);
			} catch (Exception e) {
			} finally {
				info.setDoConnectionCheck(doConnectionCheck);
			}
		} else if (key.endsWith("user_encrypted") && !OZStringUtil.isNullOrEmpty(value)) {
			info.setUser(Auth.denc(value)[1]);

		} else if (key.endsWith("password_encrypted") && !OZStringUtil.isNullOrEmpty(value)) {
			info.setPWD(Auth.denc(value)[1]);
		} else if (key.endsWith("sid")) {
			info.setSAPSID(value);
		} else if (key.endsWith("props")) {
			info.setProps(value);
		}
	}
	
	/**
	 * Copies the map, so callers can add or remove keys without touching m_clients. The values are
	 * the same SAPClientInfo objects, so changes to them are shared.
	 */
	public Hashtable getAliasList() {
		String key = null;
		Hashtable result = new Hashtable();
		for (Enumeration et = m_clients.keys(); et.hasMoreElements();) {
			key = (String) et.nextElement();
			result.put(key, m_clients.get(key));
		}
		return result;
	}

	/**
	 * Rebuilds one alias's pool. removePool clears old lookup keys and provider data, the
	 * properties for the connection type are built, and the destination is registered, pinged and
	 * indexed. An unknown sid matches no key, and nothing happens.
	 */
	public void createClientPool(String sid) throws OZSAPException {
		String key = null;
		SAPClientInfo info = null;

		for (Enumeration et = m_clients.keys(); et.hasMoreElements();) {
			key = (String) et.nextElement();
			if (key.equals(sid)) {
				info = (SAPClientInfo) m_clients.get(key);
				try {
					removePool(info);

					Properties connectProperties = new Properties();
					// Each type sets only the fields its connection needs. For any other type, the
					// IllegalArgumentException lands in the catch below and is only logged.
					switch (SAPClientInfo.getConnectionType(info)) {
					case 1:
						connectProperties.setProperty("jco.client.client", info.getClient());
						connectProperties.setProperty("jco.client.user", info.getUser());
						connectProperties.setProperty("jco.client.passwd", info.getPWD());
						connectProperties.setProperty("jco.client.lang", info.getLanguage());
						connectProperties.setProperty("jco.client.ashost", info.getHost());
						connectProperties.setProperty("jco.client.sysnr", info.getSystemNO());
						break;
					case 2:
						connectProperties.setProperty("jco.client.client", info.getClient());
						connectProperties.setProperty("jco.client.user", info.getUser());
						connectProperties.setProperty("jco.client.passwd", info.getPWD());
						connectProperties.setProperty("jco.client.lang", info.getLanguage());
						connectProperties.setProperty("jco.client.mshost", info.getHost());
						connectProperties.setProperty("jco.client.r3name", info.getR3Name());
						connectProperties.setProperty("jco.client.group", info.getGroup());
						break;
					case 3:
						connectProperties.setProperty("jco.client.client", info.getClient());
						connectProperties.setProperty("jco.client.user", info.getUser());
						connectProperties.setProperty("jco.client.passwd", info.getPWD());
						connectProperties.setProperty("jco.client.lang", info.getLanguage());
						connectProperties.setProperty("jco.client.ashost", info.getHost());
						connectProperties.setProperty("jco.client.sysnr", info.getSystemNO());
						connectProperties.setProperty("jco.client.gwhost", info.getGWHost());
						connectProperties.setProperty("jco.client.gwserv", info.getGWServ());
						break;
					case 4:
						connectProperties.setProperty("jco.client.gwhost", info.getGWHost());
						connectProperties.setProperty("jco.client.gwserv", info.getGWServ());
						connectProperties.setProperty("jco.client.tpname", info.getTPName());
						break;
					case 5:
						connectProperties.setProperty("jco.client.gwhost", info.getGWHost());
						connectProperties.setProperty("jco.client.gwserv", info.getGWServ());
						connectProperties.setProperty("jco.client.tpname", info.getTPName());
						connectProperties.setProperty("jco.client.tphost", info.getTPHost());
						break;
					default:
						throw new IllegalArgumentException("[" + info.getSAPSID() + "] need more arguments");
					}

					// Pool settings are set after props, so they override pool keys given in
					// props. For example, initcnt 1 and maxcnt 5 give pool_capacity "1" and
					// peak_limit "5".
					setProperties(connectProperties, info.getProps());
					connectProperties.setProperty("jco.destination.pool_capacity", info.getInitCnt() + "");
					connectProperties.setProperty("jco.destination.peak_limit", info.getMaxCnt() + "");
					connectProperties.setProperty("jco.destination.expiration_time", info.getTimeout() + "");
					connectProperties.setProperty("jco.destination.expiration_check_period",
							info.getCheckPeriod() + "");
					connectProperties.setProperty("jco.client.trace", info.isTrace() + "");

					// Registered under the SAP SID, which equals the alias unless a "sid" setting
					// replaced it; getSAPClient(String) looks up this name.
					registerDestinationData(info.getSAPSID(), connectProperties);
					JCoDestination dest = JCoDestinationManager.getDestination(info.getSAPSID());
					// The ping connects now, so bad settings fail here and the entry gets no
					// m_sidHash key.
					dest.ping();
					cat.info("SID :" + info.getSAPSID() + ", Attributes:" + dest.getAttributes() + " init count="
							+ info.getInitCnt() + ", max count=" + info.getMaxCnt());
					cat.info("JCO_MSHOST : " + dest.getMessageServerHost());
					cat.info("JCO_ASHOST : " + dest.getApplicationServerHost());

					key = SAPClientInfo.getKEY(info.getClient(), info.getUser(), info.getPWD(), info.getLanguage(),
							info.getHost(), info.getSystemNO(), info.getR3Name(), info.getGroup(), info.getGWHost(),
							info.getGWServ(), info.getTPName(), info.getTPHost());

					// The key covers all twelve fields, so it maps every field combination of this
					// entry back to its SID.
					m_sidHash.put(key, info.getSAPSID());

				} catch (Throwable t) {
					cat.error("error:" + t.getMessage(), t);
					// removePool unregistered the provider. Registering it again keeps the other
					// aliases connecting when this pool failed before registerDestinationData.
					try {
						Environment.registerDestinationDataProvider(ozProvider);
					} catch (IllegalStateException providerAlreadyRegisteredException) {
						cat.debug("SAP Register " + providerAlreadyRegisteredException.getMessage());
					}
				}
			}
		}
	}

	/**
	 * The SID's lookup entries and data are cleared first, then the provider is unregistered. A
	 * missing provider (IllegalStateException) or a null value only gets logged, so callers carry
	 * on.
	 */
	private void removePool(SAPClientInfo info) {
		try {
			try {
				// Removing through the values view deletes from m_sidHash every lookup key that
				// maps to this SID.
				m_sidHash.values().removeIf(sid -> sid.equals(info.getSAPSID()));
				ozProvider.changePropertiesForABAP_AS(null, info.getSAPSID());
				Environment.unregisterDestinationDataProvider(ozProvider);
			} catch (IllegalStateException illegalStateException) {
				cat.warn("unregister warnning." + illegalStateException.getMessage());
			} catch (NullPointerException nee) {
				cat.debug("remove is null.");
			}
		} catch (Throwable th) {
			cat.error("SAP Remove pool error :" + th.getMessage(), th);
		}
	}

	/**
	 * Removes every pool and then empties m_clients, without rewriting the file. When there was at
	 * least one entry, the provider is left unregistered by the last removePool.
	 */
	public void release() {
		String key = null;
		SAPClientInfo info = null;
		for (Enumeration et = m_clients.keys(); et.hasMoreElements();) {
			key = (String) et.nextElement();
			info = (SAPClientInfo) m_clients.get(key);
			try {
				removePool(info);
				cat.debug("removed SAP Client Pool :" + info.getSAPSID());
			} catch (Throwable th) {
				cat.error("msg", th);
			}
		}

		if (m_clients != null)
			m_clients.clear();
	}

	/**
	 * Lists the setting names for each connection type; each name is a suffix that setSAPInfo
	 * recognizes. "props" and the encrypted forms are accepted by setSAPInfo but appear in none of
	 * the lists. A new table is built on every call.
	 */
	public Hashtable getPropertyList() {
		Hashtable list = new Hashtable();
		String[] type1 = {"client", "user", "password", "language", "host", "sysno", "maxcnt", "initcnt", "timeout",
				"timeoutcheckperiod", "istrace", "doConnectionCheck", "sid" };
		String[] type2 = {"client", "user", "password", "language", "host", "r3name", "group", "maxcnt", "initcnt",
				"timeout", "timeoutcheckperiod", "istrace", "doConnectionCheck", "sid" };
		String[] type3 = {"client", "user", "password", "language", "host", "sysno", "gwhost", "gwserv", "maxcnt",
				"initcnt", "timeout", "timeoutcheckperiod", "istrace", "doConnectionCheck", "sid" };
		String[] type4 = {"gwhost", "gwserv", "tpname", "maxcnt", "initcnt", "timeout", "timeoutcheckperiod",
				"istrace", "doConnectionCheck", "sid" };
		String[] type5 = {"gwhost", "gwserv", "tpname", "tphost", "maxcnt", "initcnt", "timeout",
				"timeoutcheckperiod", "istrace", "doConnectionCheck", "sid" };
		list.put("TYPE1", type1);
		list.put("TYPE2", type2);
		list.put("TYPE3", type3);
		list.put("TYPE4", type4);
		list.put("TYPE5", type5);
		return list;
	}
}
