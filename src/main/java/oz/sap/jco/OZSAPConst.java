/*
 * Holds the property key names used to configure SAP destinations and a helper that recovers the
 * destination ID from a full property key. Keys are expected to be an ID, one separator character
 * and then one of the suffixes below.
 */
package oz.sap.jco;

public class OZSAPConst {

    public static final String P_SID = "SAP_SID";
    /**
     * getSID has no branch for this suffix, so a key ending in type yields null.
     */
    public static final String P_TYPE = "type";
    public static final String P_CLIENT = "client";
    public static final String P_USER = "user";
    public static final String P_PWD = "password";
    public static final String P_LANG = "language";
    public static final String P_HOST = "host";
    public static final String P_SYSNO = "sysno";
    public static final String P_R3NAME = "r3name";
    public static final String P_GROUP = "group";
    public static final String P_GWHOST = "gwhost";
    public static final String P_GWSERVER = "gwserv";
    public static final String P_TPNAME = "tpname";
    public static final String P_TPHOST = "tphost";
    public static final String P_INIT_CNT = "initcnt";
    public static final String P_MAX_CNT = "maxcnt";
    public static final String P_TIMEOUT = "timeout";
    public static final String P_TIMEOUT_CHECK_PERIOD = "timeoutcheckperiod";
    public static final String P_TRACE = "istrace";
    public static final String P_DOCONNECTION_CHECK = "doConnectionCheck";
    /**
     * Ends in encrypted, not user, so getSID reaches its own branch for it rather than the user
     * one; the same holds for the encrypted password key.
     */
    public static final String P_ENCRYPTED_USER = "user_encrypted";
    public static final String P_ENCRYPTED_PASSWORD = "password_encrypted";
    public static final String P_NETWEAVER_SID = "sid";
    public static final String P_PROPS = "props";

    // Strips a known property suffix and the separator before it, leaving the SID.
    public static String getSID(String key){

        // Requires a non-null key, since endsWith on null throws NullPointerException, and at
        // least one character before the suffix: a key that is exactly client gives
        // substring(0,-1) and throws StringIndexOutOfBoundsException. Example: ERP.client has the
        // suffix at index 4, so substring(0,3) returns ERP.
        if(key.endsWith("client")) {
            return key.substring(0,key.lastIndexOf("client") - 1);
        }
        else if(key.endsWith("user")) {
            return key.substring(0,key.lastIndexOf("user") - 1);
        }
        else if(key.endsWith("password")) {
            return key.substring(0,key.lastIndexOf("password") - 1);
        }
        else if(key.endsWith("language")) {
            return key.substring(0,key.lastIndexOf("language") - 1);
        }
        else if(key.endsWith("gwhost")) {
            return key.substring(0,key.lastIndexOf("gwhost") - 1);
        }
        else if(key.endsWith("tphost")) {
            return key.substring(0,key.lastIndexOf("tphost") - 1);
        }
        else if(key.endsWith("host")) {
            return key.substring(0,key.lastIndexOf("host") - 1);
        }
        else if(key.endsWith("sysno")) {
            return key.substring(0,key.lastIndexOf("sysno") - 1);
        }
        else if(key.endsWith("r3name")) {
            return key.substring(0,key.lastIndexOf("r3name") - 1);
        }
        else if(key.endsWith("group")) {
            return key.substring(0,key.lastIndexOf("group") - 1);
        }
        else if(key.endsWith("gwserv")) {
            return key.substring(0,key.lastIndexOf("gwserv") - 1);
        }
        else if(key.endsWith("tpname")) {
            return key.substring(0,key.lastIndexOf("tpname") - 1);
        }
        else if(key.endsWith("initcnt")) {
            return key.substring(0,key.lastIndexOf("initcnt") - 1);
        }
        else if(key.endsWith("maxcnt")) {
            return key.substring(0,key.lastIndexOf("maxcnt") - 1);
        }
        else if(key.endsWith("timeoutcheckperiod")) {
            return key.substring(0,key.lastIndexOf("timeoutcheckperiod") - 1);
        }
        else if(key.endsWith("timeout")) {
            return key.substring(0,key.lastIndexOf("timeout") - 1);
        }
        else if(key.endsWith("istrace")) {
            return key.substring(0,key.lastIndexOf("istrace") - 1);
        }
        else if(key.endsWith("user_encrypted")) {
            return key.substring(0,key.lastIndexOf("user_encrypted") - 1);
        }
        else if(key.endsWith("password_encrypted")) {
            return key.substring(0,key.lastIndexOf("password_encrypted") - 1);
        }
        else if(key.endsWith("doConnectionCheck")) {
            return key.substring(0,key.lastIndexOf("doConnectionCheck") - 1);
        }
        else if(key.endsWith("sid")) {
            return key.substring(0,key.lastIndexOf("sid") - 1);
        }
        else if(key.endsWith("props")) {
            return key.substring(0,key.lastIndexOf("props") - 1);
        }
        // Returned for keys with no known suffix, such as ones ending in type, or SAP_SID, whose
        // upper-case ending does not match sid.
        return null;
    }
}
