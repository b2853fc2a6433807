/*
 * Holds the settings for one SAP client connection and moves them between forms: read and write
 * exchange them as a keyed attribute list over the framework's data streams, save prints them as
 * "alias.key=value" lines, and _print dumps them for display. getConnectionType derives a type
 * number from which fields are non-empty. Both write and save store "TYPE" plus that number into
 * m_type when the type is empty, and both save and _print copy m_sid into m_alias when the alias
 * is empty. Calling them changes the object's state.
 */
package oz.sap.jco;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Serializable;

import oz.framework.cp.io.OZDataInputStream;
import oz.framework.cp.io.OZDataOutputStream;
import oz.framework.sap.ISAPClientInfo;
import oz.util.OZAttributeList;

/**
 * SAP에 접속할때 필요한 접속정보를 담은 VO
 * 예) sample.ini에 저장한다면...
 * 
 * <BR>
 * <BLOCKQUOTE>
 * <B>SAPCONNINFO_ID.area1=oz</B><BR>
 * <B>SAPCONNINFO_ID.area2=zo</B><BR>
 * <BR> <BR>
 * <B>oz.client=800</B> <BR>
 * <B>oz.user=Developer</B> <BR>
 * <B>oz.password=PASSWORD</B> <BR>
 * <B>oz.language=KO</B> <BR>
 * <B>oz.host=192.168.1.61</B> <BR>
 * <B>oz.sysno=13</B> <BR>
 * <B>oz.r3name=DEV</B>       <BR>
 * <B>oz.group=DEV</B>       <BR>
 * <BR> <BR>
 * <B>zo.gwhost=sapgw.example</B> <BR>
 * <B>zo.gwserv=3302</B> <BR>
 * <B>zo.tphost=sapgw.example</B>  <BR>
 * <B>zo.tpname=TPNAME                                                               </B>  <BR>
 * <B>zo.sysno=0</B> <BR>
 * <BR> <BR>
 * <B>asdf.gwhost=sapgw.example</B> <BR>
 * <B>asdf.gwserv=3302</B> <BR>
 * <BR> <BR>
 * <B>ev.gwhost=sapgw.example</B> <BR>
 * <B>ev.gwserv=3302</B> <BR>
 * </BLOCKQUOTE>
 * <BR>
 */
public class SAPClientInfo implements Serializable, ISAPClientInfo {
	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	static final long serialVersionUID = 4353921262927782503L;
	
	
	// sapsid
	private String m_sid = "";
	
	
	// type
	private String m_type = "";
	
	
	// client
	private String m_client = "";
	// user
	private String m_user = "";
	// password
	private String m_pwd = "";
	// language
	private String m_lang = "";
	
	
	// TYPE1 INFO
	private String m_host = "";
	// sysno
	private String m_sysNo = "";
	
	// TYPE2 INFO
	// r3name
	private String m_r3name = "";
	// group
	private String m_group = "";
	
	// TYPE3 INFO
	// gwhost
	private String m_gwhost = "";
	// gwserv
	private String m_gwserv = "";
	
	// TYPE4 INFO
	// tpname
	private String m_tpname = "";
	
	// TYPE5 INFO
	// tphost
	private String m_tphost = "";
	
	// INITCNT
	private int m_initCnt = 1;
	// MAXCNT
	private int m_maxCnt = 5;
	
	/**
	 * Default 10*60*1000 = 600000; read keeps whatever value is current when "timeout" is missing
	 * or not a number.
	 */
	private long m_timeout = 10*60*1000;
	/**
	 * Like m_timeout, read leaves this unchanged when "timeoutcheckperiod" cannot be parsed.
	 */
	private long m_checkPeriod = 1000;
	private boolean m_trace = false;
	
	private boolean m_doConnectionCheck = false;
	
	/**
	 * Stays empty until _print or save copies m_sid into it, and then prefixes every line save
	 * writes.
	 */
	private String m_alias = "";
	
	/**
	 * Passed through read, write and save as one opaque string.
	 */
	private String m_props = "";


	public String getSAPSID() { return m_sid; }
	
	public String getType() { return m_type; }
	
	public String getClient() { return m_client; }
	public String getUser() { return m_user; }
	public String getPWD() { return m_pwd; }
	public String getLanguage() { return m_lang; }
	
	// TYPE1
	public String getHost() { return m_host; }
	public String getSystemNO() { return m_sysNo; }
	
	// TYPE2
	public String getR3Name() { return m_r3name; }
	public String getGroup() { return m_group; }
	
	// TYPE3
	public String getGWHost() { return m_gwhost; }
	public String getGWServ() { return m_gwserv; }
	
	// TYPE4
	public String getTPName() { return m_tpname; }
	
	// TYPE5
	public String getTPHost() { return m_tphost; }
	
	/**
	 * read resets these to 1 and 5 when their keys are missing or not integers, unlike timeout and
	 * check period, which keep their current values.
	 */
	public int getInitCnt() { return m_initCnt; }
	public int getMaxCnt() { return m_maxCnt; }

	public long getTimeout() { return m_timeout; }
	
	public long getCheckPeriod() { return m_checkPeriod; }
	public boolean isTrace() { return m_trace; }
	
	public boolean isDoConnecionCheck() { return m_doConnectionCheck; }

	public String getAlias() { return m_alias; }
	
	public String getProps() { return m_props; }
	
	
	
	/**
	 * Setters store the value as given. getConnectionType calls length() on these strings, so they
	 * must be non-null before write or save derive a type.
	 */
	public void setSAPSID(String ozSid) {
		m_sid = ozSid;
	}
	public void setType(String ozType) {
		m_type = ozType;
	}

	public void setClient(String client) {
		m_client = client;
	}
	
	
	public void setUser(String user) {
		m_user = user;
	}
	
	
	public void setPWD(String pwd) {
		m_pwd = pwd;
	}
	
	
	public void setLanguage(String lang) {
		m_lang = lang;
	}
	
	
	// type1
	public void setHost(String host) {
		m_host = host;
	}
	
	
	// type1
	public void setSystemNO(String sysNO) {
		m_sysNo = sysNO;
	}
	
	
	// type2
	public void setR3Name(String r3name) {
		m_r3name = r3name;
	}
	
	
	// type2
	public void setGroup(String group) {
		m_group = group;
	}
	
	
	// type3
	public void setGWHost(String gwhost) {
		m_gwhost = gwhost;
	}
	
	
	// type3
	public void setGWServ(String gwserv) {
		m_gwserv = gwserv;
	}
	
	
	// type4
	public void setTPName(String tpname) {
		m_tpname = tpname;
	}
	
	
	// type5
	public void setTPHost(String tphost) {
		m_tphost = tphost;
	}
	
	
	
	public void setInitCnt(int initCnt) {
		m_initCnt = initCnt;
	}
	
	
	public void setMaxCnt(int maxCnt) {
		m_maxCnt = maxCnt;
	}
	
	
	public void setTimeout(long timeout) {
		m_timeout = timeout;
	}
	
	
	public void setCheckPeriod(long period) {
		m_checkPeriod = period;
	}
	
	
	public void setTrace(boolean trace) {
		m_trace = trace;
	}
	
	
	public void setDoConnectionCheck(boolean doConnCheck) {
		m_doConnectionCheck = doConnCheck;
	}

	
	public void setAlias(String alias) {
		m_alias = alias;
	}
	
	public void setProps(String props) {
		m_props = props;
	}


	/**
	 * Every string field ends up non-null and trimmed because each lookup goes through get. Absent
	 * keys become empty strings rather than keeping the field's previous value.
	 */
	public void read(OZDataInputStream in) throws IOException {
		OZAttributeList list = new OZAttributeList();
		list.read(in);
		
		m_sid = get(list, "SAP_SID");
		
		m_type = get(list, "type");
		
		m_client = get(list, "client");
		m_user = get(list, "user");
		m_pwd = get(list, "password");
		m_lang = get(list, "language");
		
		m_host = get(list, "host");
		m_sysNo = get(list, "sysno");
		m_r3name = get(list, "r3name");
		m_group = get(list, "group");
		m_gwhost = get(list, "gwhost");
		m_gwserv = get(list, "gwserv");
		m_tpname = get(list, "tpname");
		m_tphost = get(list, "tphost");
		
		// Example: with no "initcnt" key, get returns "", parseInt throws NumberFormatException,
		// and the count falls back to 1.
		try { m_initCnt = Integer.parseInt(get(list, "initcnt")); } catch (Throwable e) { m_initCnt = 1; }
		try { m_maxCnt = Integer.parseInt(get(list, "maxcnt")); } catch (Throwable e) { m_maxCnt = 5; }
		try { m_timeout = Long.parseLong(get(list, "timeout")); } catch (Throwable e) { }
		try { m_checkPeriod = Long.parseLong(get(list, "timeoutcheckperiod")); } catch (Throwable e) { }
		// Boolean.valueOf does not throw. Any text other than "true", ignoring case, yields false,
		// so a missing "istrace" key clears the flag.
		try { m_trace = Boolean.valueOf(get(list, "istrace")); } catch (Throwable e) { }
		
		try { m_doConnectionCheck = Boolean.valueOf(get(list, "doConnectionCheck")); } catch (Throwable e) { }
		
		// a non-empty "sid" overrides "SAP_SID"
		if(!get(list, "sid").equalsIgnoreCase("")) {
			m_sid = get(list, "sid");
		}
		
		m_props = get(list, "props");
	}
	
	
	/**
	 * Mirrors read key for key, so an object written here and read back has the same field values.
	 */
	public void write(OZDataOutputStream out) throws IOException {
		
		OZAttributeList list = new OZAttributeList();
		
		
		list.put("SAP_SID", m_sid);
		
		// Example: with every field empty, getConnectionType returns -1 and the stored type
		// becomes "TYPE-1". The assignment persists on this object after the call.
		if(m_type == null || "".equals(m_type)) {
			m_type = "TYPE" + getConnectionType(this);
		}
		list.put("type", m_type);
		
		list.put("client", m_client);
		list.put("user", m_user);
		list.put("password", m_pwd);
		list.put("language", m_lang);
		
		list.put("host", m_host);
		list.put("sysno", m_sysNo);
		list.put("r3name", m_r3name);
		list.put("group", m_group);
		list.put("gwhost", m_gwhost);
		list.put("gwserv", m_gwserv);
		list.put("tpname", m_tpname);
		list.put("tphost", m_tphost);
		// Numbers and booleans go out as their decimal or "true"/"false" text, which is the form
		// read's parse calls accept.
		list.put("initcnt", ""+m_initCnt);
		list.put("maxcnt", ""+m_maxCnt);
		list.put("timeout", ""+m_timeout);
		list.put("timeoutcheckperiod", ""+m_checkPeriod);
		list.put("istrace", ""+m_trace);
		
		list.put("doConnectionCheck", ""+m_doConnectionCheck);
		
		// The same m_sid goes under both "SAP_SID" and "sid", so read's override of SAP_SID by sid
		// restores the identical value.
		list.put("sid", m_sid);
		
		list.put("props", m_props);
		
		
		list.write(out);
	}


	private String get(OZAttributeList list, String aid) {
		String v = list.get(aid);
		// Example: a stored " 800 " comes back as "800", and a missing key gives "".
		return v == null ? "" : v.trim();
	}
	
	
	public void _print(PrintStream out) {
		// Falls back to the SID so the header line has a name, and the alias stays set afterwards.
		if(OZStringUtil.isNullOrEmpty(m_alias)) {
			m_alias = m_sid;
		}
		
		out.println("-----------------------------------------------------------");
		out.println("[ "+m_alias+":"+m_type+" ]");
		out.println("client    : "+m_client);
		out.println("user  : "+m_user);
		// Shows eight asterisks for any non-empty password and nothing otherwise, so the real
		// value is never printed.
		out.println("password  : "+(OZStringUtil.isNullOrEmpty(m_pwd) ? "" : "********"));
		out.println("language  : "+m_lang);
		out.println("host  : "+m_host);
		out.println("sysno  : "+m_sysNo);
		out.println("r3name  : "+m_r3name);
		out.println("group  : "+m_group);
		
		out.println("gwhost  : "+m_gwhost);
		out.println("gwserv  : "+m_gwserv);
		out.println("tpname  : "+m_tpname);
		out.println("tphost  : "+m_tphost);
		
		out.println("initcnt   : "+m_initCnt);
		out.println("maxcnt   : "+m_maxCnt);
		out.println("timeout   : "+m_timeout);
		out.println("timeoutcheckperiod   : "+m_checkPeriod);
		out.println("istrace   : "+m_trace);
		
		out.println("doConnectionCheck   : "+m_doConnectionCheck);
		
		out.println("sid   : "+m_sid);
		
		out.println("props   : "+m_props);
		
		out.println("-----------------------------------------------------------");
	}
	
	
	public static String getKEY(
			String client, 
			String user, 
			String password, 
			String language, 
			String host, 
			String sysno, 
			String r3name, 
			String group, 
			String gwhost, 
			String gwserv, 
			String tpname, 
			String tphost) {
				
		// Joins the twelve values in a fixed order with eleven ":" separators, so equal inputs
		// always give equal keys. String concatenation turns a null argument into the text "null".
		StringBuffer buff = new StringBuffer();
		buff.append(client+":");
		buff.append(user+":");
		buff.append(password+":");
		buff.append(language+":");
		buff.append(host+":");
		buff.append(sysno+":");
		buff.append(r3name+":");
		buff.append(group+":");
		buff.append(gwhost+":");
		buff.append(gwserv+":");
		buff.append(tpname+":");
		buff.append(tphost);
		return buff.toString();
	}
	
	/** Determines the connection type (1-5) from the filled fields, or -1 if none matches. */
	public static int getConnectionType(SAPClientInfo info) {
		int r = -1;
		
		// Checks the dialog fields first: client, user, password, language and host must all be
		// non-empty before sysno or r3name/group are considered. Otherwise only the gateway branch
		// can match.
		if(info.getClient().length()!=0 && info.getUser().length()!=0 &&
		   info.getPWD().length()!=0 && info.getLanguage().length()!=0 &&
		   info.getHost().length()!=0) {
			// sysno wins over r3name/group. The sample "oz" entry has host, sysno, r3name and
			// group but no gateway fields, so it is type 1.
			if(info.getSystemNO().length()!=0) {
				if(info.getGWHost().length()!=0 && info.getGWServ().length()!=0) {
					r = 3;
				} else {
					r = 1;
				}
			} else if(info.getR3Name().length()!=0 && info.getGroup().length()!=0) {
				r = 2;
			}
		} else if(info.getGWHost().length()!=0 && info.getGWServ().length()!=0 && info.getTPName().length()!=0) {
			if(info.getTPHost().length()!=0) {
				r = 5;
			} else {
				r = 4;
			}
		}
		
		return r;
	}
	

	public void save(PrintWriter out) {
		// Same alias and type fallbacks as _print and write, applied before any output, because
		// the prefix and header depend on them.
		if(OZStringUtil.isNullOrEmpty(m_alias)) {
			m_alias = m_sid;
		}
		
		if(m_type == null || "".equals(m_type)) {
			m_type = "TYPE" + getConnectionType(this);
		}
		
		// Example: alias "oz" gives lines like "oz.client=800". An empty alias and SID give the
		// prefix ".".
		String prefix = m_alias + ".";
		
		out.println();
		out.println("#");
		out.println("#  "+m_alias+" :  " + m_type);
		out.println("#");
		// Types are compared ignoring case, so the "TYPE3" stored by write matches "type3" here. A
		// type such as "TYPE-1" matches no branch and writes only the common lines below.
		if("type1".equalsIgnoreCase(m_type)) {
			out.println(prefix+"client"+"="+getClient());
			out.println(prefix+"user"+"="+getUser());
			out.println(prefix+"password"+"="+getPWD());
			out.println(prefix+"language"+"="+getLanguage());
			out.println(prefix+"host"+"="+getHost());
			out.println(prefix+"sysno"+"="+getSystemNO());
			
		} else if("type2".equalsIgnoreCase(m_type)) {
			out.println(prefix+"client"+"="+getClient());
			out.println(prefix+"user"+"="+getUser());
			out.println(prefix+"password"+"="+getPWD());
			out.println(prefix+"language"+"="+getLanguage());
			out.println(prefix+"host"+"="+getHost());
			out.println(prefix+"r3name"+"="+getR3Name());
			out.println(prefix+"group"+"="+getGroup());
			
		} else if("type3".equalsIgnoreCase(m_type)) {
			out.println(prefix+"client"+"="+getClient());
			out.println(prefix+"user"+"="+getUser());
			out.println(prefix+"password"+"="+getPWD());
			out.println(prefix+"language"+"="+getLanguage());
			out.println(prefix+"host"+"="+getHost());
			out.println(prefix+"sysno"+"="+getSystemNO());
			out.println(prefix+"gwhost"+"="+getGWHost());
			out.println(prefix+"gwserv"+"="+getGWServ());
			
		} else if("type4".equalsIgnoreCase(m_type)) {
			out.println(prefix+"gwhost"+"="+getGWHost());
			out.println(prefix+"gwserv"+"="+getGWServ());
			out.println(prefix+"tpname"+"="+getTPName());
		} else if("type5".equalsIgnoreCase(m_type)) {
			out.println(prefix+"gwhost"+"="+getGWHost());
			out.println(prefix+"gwserv"+"="+getGWServ());
			out.println(prefix+"tpname"+"="+getTPName());
			out.println(prefix+"tphost"+"="+getTPHost());
		}
		
		// Written for every type, including unmatched ones, after the type-specific lines.
		out.println(prefix+"initcnt"+"="+getInitCnt());
		out.println(prefix+"maxcnt"+"="+getMaxCnt());
		out.println(prefix+"timeout"+"="+getTimeout());
		out.println(prefix+"timeoutcheckperiod"+"="+getCheckPeriod());
		out.println(prefix+"istrace"+"="+isTrace());
		
		out.println(prefix+"doConnectionCheck"+"="+isDoConnecionCheck());
		
		out.println(prefix+"sid"+"="+getSAPSID());
		
		
		out.println(prefix+"props" + "   : " + getProps());
		out.println();
	}
}
