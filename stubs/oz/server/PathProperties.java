// Stand-in for the report server's path settings: null until the start names the settings file.
package oz.server;

public class PathProperties {

    private static PathProperties instance;
    private final String sapClientConfigureFileName;

    private PathProperties(String sapClientConfigureFileName) {
        this.sapClientConfigureFileName = sapClientConfigureFileName;
    }

    /** Called by the start once it knows the SAP client settings file. */
    public static void init(String sapClientConfigureFileName) {
        instance = new PathProperties(sapClientConfigureFileName);
    }

    public static PathProperties getInstance() {
        return instance;
    }

    public String getSAPClientConfigureFileName() {
        return sapClientConfigureFileName;
    }
}
