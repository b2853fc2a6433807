// Stand-in for the report server's base of SAP client managers: gives subclasses the logger cat.
package oz.framework.sap;

import com.forcs.log4oz.OZLog;

import oz.framework.log.OZLogManager;
import oz.version.OZSERVERFRAMEWORKVER;

public abstract class SAPClientManager {

    protected static final OZLog cat = OZLogManager.getLogger(OZSERVERFRAMEWORKVER.getLogVer() + ".SAPClientManager");
}
