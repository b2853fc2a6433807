// Stand-in for the report server's log manager: hands out named loggers.
package oz.framework.log;

import com.forcs.log4oz.OZLog;

public class OZLogManager {

    public static OZLog getLogger(String name) {
        return new OZLog(name);
    }
}
