// Stand-in for the report server's version class: the fixed prefix of logger names.
package oz.version;

public class OZSERVERFRAMEWORKVER {

    public static String getLogVer() {
        return "oz";
    }
}
